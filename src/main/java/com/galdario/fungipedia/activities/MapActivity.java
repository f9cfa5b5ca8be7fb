/*
 * Shows a hybrid map in one of four modes, read from the launching intent and switched at runtime:
 * locating the user to return or save a position, listing stored spots as markers filtered by a
 * chosen distance range, and showing a saved parking position. Location fixes drive everything:
 * each one updates the coordinate labels, centers the camera until `positioned` becomes true,
 * refreshes marker visibility and the distance shown in the detail panel. Guiding registers
 * accelerometer and magnetometer listeners whose filtered heading rotates the camera and redraws a
 * line from the user toward the top of the screen. The fields `mode`, `positioned`, `animating`,
 * `guiding`, `location` and `currentMarker` are shared by nearly every method. `initView` must run
 * after `googleMap` is set, and `onResume`/`onPause` pair listener registration with
 * `startGuiding`/`stopGuiding`.
 */
package com.galdario.fungipedia.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.dialogs.GPSDialog;
import com.galdario.fungipedia.dialogs.ListDialog;
import com.galdario.fungipedia.dialogs.SelectDialog;
import com.galdario.fungipedia.dialogs.WarningDialog;
import com.galdario.fungipedia.entities.DialogListItem;
import com.galdario.fungipedia.entities.Setal;
import com.galdario.fungipedia.managers.ImagesManager;
import com.galdario.fungipedia.managers.SetalesManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own listener for location, camera, marker, map-tap, range-dialog and sensor
 * callbacks, so each callback reads and writes the same activity fields instead of passing state
 * around.
 */
public class MapActivity extends AppCompatActivity
        implements GoogleMap.OnMyLocationChangeListener, GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, SelectDialog.OnSelectItemListener, GoogleMap.OnMapClickListener,
        SensorEventListener {

    /**
     * Item id given to the range menu entry, checked in `onOptionsItemSelected`.
     */
    private static final int ACTION_RANGE = 1;
    /**
     * Request code for `SetalActivity`; when it returns, `onActivityResult` redraws the selected
     * marker's panels.
     */
    private static final int REQUEST_SETAL = 1;

    public static final int MODE_LOCATE = 1;
    public static final int MODE_ZONES = 2;
    public static final int MODE_ESPECIE = 3;
    public static final int MODE_PARKING = 4;

    public static final String PARAMETER_MODE = "mode";
    public static final String PARAMETER_ESPECIE_ID = "idEspecie";
    public static final String PARAMETER_ESPECIE_NAME = "nameEspecie";

    public static final String RESULT_LATITUDE = "latitude";
    public static final String RESULT_LONGITUDE = "longitude";
    public static final String RESULT_ACCURACY = "accuracy";

    /**
     * Keys in the default shared preferences for the saved parking position; the pair (0, 0)
     * stands for "no parking saved".
     */
    private static final String PARKING_LATITUDE = "latitude";
    private static final String PARKING_LONGITUDE = "longitude";

    /**
     * Current display mode, one of the MODE_* values; it can change at runtime between MODE_LOCATE
     * and MODE_PARKING, after which `initView` must be called.
     */
    private int mode;
    private int especieId;
    private String especieName;
    private ActionBar actionBar;
    private GoogleMap googleMap;
    /**
     * Maps each marker drawn on the map to the spot it represents; rebuilt by `loadSetals(List)`
     * and null until then, so code that reads it checks for null or runs only after a list was
     * loaded.
     */
    private Map<Marker, Setal> markers = null;
    /**
     * Selected marker: a spot marker chosen by tap, or the parking marker; the view and guide
     * buttons are enabled only when it is non-null.
     */
    private Marker currentMarker = null;
    private LinearLayout gallery = null;
    private ImageView fullImage = null;
    /**
     * Gallery thumbnail whose image is currently enlarged in `fullImage`; it shows a placeholder
     * until the enlarged image is closed, and null means nothing is enlarged.
     */
    private ImageView thumbnailImage = null;
    private MenuItem rangeMenu;
    private String zone = null;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * True while compass guiding is on; `onResume` restarts the sensors only if it is still true,
     * because `stopGuiding` leaves it unchanged.
     */
    private Boolean guiding = false;
    /**
     * Latest sensor readings; reset to null on each start and stop so a heading is computed only
     * after both sensors have reported again.
     */
    private float[] accelerometerValues;
    private float[] magnetometerValues;
    private Polyline polyline = null;
    /**
     * Scratch arrays reused on every sensor event to avoid allocating per reading.
     */
    float[] rotationMatrix = new float[9];
    float[] orientation = new float[3];
    /**
     * Camera bearing in degrees, smoothed by `lowPass`; it may go past ±180 while unwrapped, which
     * the camera accepts.
     */
    private float bearing = 0f;
    /**
     * Camera target used by `updateCamera` and `guideClick`, kept apart from `location` so the
     * camera can center on something other than the user.
     */
    private double latitude = 0f;
    private double longitude = 0f;
    /**
     * Earliest wall-clock time, in milliseconds, at which the next sensor-driven camera update may
     * run.
     */
    private long nextBearingUpdate;
    private float zoom = 14f;
    /**
     * False until the camera has been centered once for the current view; while false, location
     * fixes and `updateCamera` re-center, and sensor events are ignored.
     */
    private Boolean positioned = false;
    /**
     * True while an animated camera move is running; `updateCamera` returns early so moves don't
     * cancel each other.
     */
    private Boolean animating = false;
    /**
     * Remembers that the activity was opened in parking mode, even after `mode` switches to
     * MODE_LOCATE to capture a new spot.
     */
    private Boolean modeParking;
    /**
     * Chosen range in meters, compared with `distanceTo` results; MAX_VALUE means none has been
     * chosen yet. Being static, it and `rangeText` persist across instances in the same process,
     * so a later map skips the range dialog.
     */
    private static Integer rangeValue = Integer.MAX_VALUE;
    private static String rangeText;
    /**
     * Most recent fix from the map's my-location layer; null until the first one arrives.
     */
    private Location location = null;
    private LocationManager manager = null;

    /**
     * Reads the mode and species from the intent, sets up the map and builds the first view. If
     * Google Play services is missing, every panel is hidden and `googleMap` stays null, which the
     * lifecycle callbacks check for.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // Default result, so any exit other than a capture reports cancellation.
        setResult(RESULT_CANCELED);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Recoge los parámetros
        mode = getIntent().getIntExtra(PARAMETER_MODE, MODE_LOCATE);
        especieId = getIntent().getIntExtra(PARAMETER_ESPECIE_ID, 0);
        especieName = getIntent().getStringExtra(PARAMETER_ESPECIE_NAME);

        //Si el modo es estado de parking y no existe posición, cambia a MODE_LOCATE
        modeParking = mode == MODE_PARKING;
        // Parking mode with nothing saved starts in locate mode, but `modeParking` stays true, so
        // the capture button saves a parking spot instead of returning a result.
        if (modeParking && !hasParking()) {
            mode = MODE_LOCATE;
        }

        //Inicializa el toolbar
        setToolbar();

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            showViews(false, false, false, false);
        } else {

            manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Asks the GPS provider to drop its aiding data before the fix used here is obtained.
            manager.sendExtraCommand(LocationManager.GPS_PROVIDER, "delete_aiding_data", null);

            // Only offers the GPS dialog; the map is still built, so the activity works once the
            // provider is turned on.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                GPSDialog gpsDialog = new GPSDialog();
                gpsDialog.show(getSupportFragmentManager(), "GPS");
            }

            gallery = ((LinearLayout) findViewById(R.id.gallery_items));
            fullImage = (ImageView) findViewById(R.id.image);

            //Recoge de la vista el elemento mapa
            SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            googleMap = map.getMap();

            //Configura la opciones del mapa
            googleMap.setMyLocationEnabled(true);
            // The built-in location button and zoom controls are hidden, and rotation gestures are
            // disabled because bearing is set by the code, by guiding, or reset to 0.
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            // Starting view at a fixed point and zoom 5, shown until the first location fix
            // re-centers the camera.
            googleMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(new LatLng(40.416667, -3.750000), 5));

            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

            initView();
        }
    }

    /**
     * Installs the toolbar as the action bar and shows the up arrow, which `onOptionsItemSelected`
     * handles as `android.R.id.home`.
     */
    private void setToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.actionBar = getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Rebuilds the screen for the current mode. Clearing the map removes every marker and the
     * polyline, so the polyline reference is dropped and `positioned` is reset so the next fix or
     * `updateCamera` re-centers.
     */
    private void initView() {

        googleMap.clear();
        polyline = null;
        positioned = false;

        hideDetail();

        switch (mode) {

            case MODE_LOCATE:

                zoom = 14.0f;
                // The same locate screen has a different title when it was reached from the
                // parking flow.
                setTitle(modeParking ? R.string.activity_map_locate_parking : R.string.activity_map_locate);
                showViews(true, true, false, false);
                break;

            case MODE_ESPECIE:

                setTitle(R.string.activity_map_search);
                showViews(true, false, true, false);
                // In the two search modes, markers are loaded only once a range exists; otherwise
                // the range dialog opens first, and its callback loads them.
                enableActions();
                //If no filters show range filter
                if (rangeValue == Integer.MAX_VALUE) {
                    showRangeSelect();
                } else {
                    loadSetals(especieId, zone);
                }
                break;

            case MODE_ZONES:
                setTitle(R.string.activity_map_search);
                showViews(true, false, true, false);
                enableActions();
                //If no filters show range filter
                if (rangeValue == Integer.MAX_VALUE) {
                    showRangeSelect();
                } else {
                    loadSetals(zone);
                }
                break;

            case MODE_PARKING:
                setTitle(R.string.activity_map_parking);
                showViews(true, false, false, true);
                // Adds the parking marker and detail, and sets the zoom from the distance to it if
                // a fix is already known.
                loadParking();
                break;

            default:
                break;
        }

    }

    /**
     * Sets the visibility of the four bottom panels in the fixed order position, capture, actions,
     * parking actions; false means GONE, so hidden panels take no space.
     */
    private void showViews(final Boolean position, final Boolean capture, final Boolean actions,
                           final Boolean actionsParking) {
        findViewById(R.id.position).setVisibility(position ? View.VISIBLE : View.GONE);
        findViewById(R.id.capture).setVisibility(capture ? View.VISIBLE : View.GONE);
        findViewById(R.id.actions).setVisibility(actions ? View.VISIBLE : View.GONE);
        findViewById(R.id.actionsParking)
                .setVisibility(actionsParking ? View.VISIBLE : View.GONE);
    }

    /**
     * Listeners are registered only while visible, and marker taps only in the two search modes,
     * where `markers` exists for `showMarker` to read.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (googleMap != null) {
            googleMap.setOnMyLocationChangeListener(this);
            googleMap.setOnCameraChangeListener(this);
            googleMap.setOnMapClickListener(this);
            if (mode == MODE_ESPECIE || mode == MODE_ZONES) {
                googleMap.setOnMarkerClickListener(this);
            }
            startGuiding();
        }
    }

    /**
     * `stopGuiding` runs even when not guiding, because it also restores the gesture settings for
     * the current mode.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (googleMap != null) {
            googleMap.setOnMyLocationChangeListener(null);
            googleMap.setOnCameraChangeListener(null);
            googleMap.setOnMapClickListener(null);
            if (mode == MODE_ESPECIE || mode == MODE_ZONES) {
                googleMap.setOnMarkerClickListener(null);
            }
            stopGuiding();
        }
    }

    /**
     * Back inside the parking flow's locate step returns to the parking view if a spot is saved;
     * otherwise the activity closes with the cancelled result set in `onCreate`.
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {

        boolean handler = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (modeParking && mode == MODE_LOCATE) {
                mode = MODE_PARKING;
                if (googleMap != null && hasParking()) {
                    initView();
                    updateCamera();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            } else {
                finish();
            }

        } else {
            handler = super.onKeyUp(keyCode, event);
        }

        return (handler);
    }

    /**
     * Adds the range item only in the two search modes, so `rangeMenu` stays null in the others.
     * Its title is empty until a range has been chosen.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        switch (mode) {
            case MODE_ESPECIE:
            case MODE_ZONES:
                final String title = rangeValue != Integer.MAX_VALUE ? rangeText : "";
                rangeMenu = menu.add(Menu.NONE, ACTION_RANGE, Menu.NONE, title);
                MenuItemCompat.setShowAsAction(rangeMenu, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
                break;
        }

        return true;
    }

    /**
     * Up mirrors the back key, but it also sets RESULT_CANCELED explicitly before finishing.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean handler = true;

        final int id = item.getItemId();

        if (id == android.R.id.home) {

            if (modeParking && mode == MODE_LOCATE) {
                mode = MODE_PARKING;
                if (googleMap != null && hasParking()) {
                    initView();
                    updateCamera();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }

        } else if (id == ACTION_RANGE) {
            showRangeSelect();
        } else {
            handler = super.onOptionsItemSelected(item);
        }

        return (handler);
    }

    /**
     * The result code and data are ignored; returning from `SetalActivity` only redraws the
     * gallery and detail of the selected marker.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_SETAL) {
            showMarker();
        }
    }

    /**
     * Runs on every location fix from the map layer. It stores the fix, centers the camera while
     * not yet positioned, refreshes the labels, and then updates either the capture button or the
     * markers and distance, depending on the mode.
     */
    @Override
    public void onMyLocationChange(final Location change) {

        location = change;

        if (!positioned) {
            latitude = change.getLatitude();
            longitude = change.getLongitude();
            updateCamera();
        }

        // The accuracy is truncated to whole meters, so 50.9 m becomes 50 and falls in the "low"
        // band below rather than the disabled one.
        final Integer accuracy = (int) location.getAccuracy();

        final TextView tvLatitude = (TextView) findViewById(R.id.latitude);
        tvLatitude.setText(convertToDMS(location.getLatitude(), true));

        final TextView tvLongitude = (TextView) findViewById(R.id.longitude);
        tvLongitude.setText(convertToDMS(location.getLongitude(), false));

        final TextView tvAccuracy = (TextView) findViewById(R.id.accuracy);
        tvAccuracy.setText(getResources().getString(R.string.meters, accuracy));

        switch (mode) {

            case MODE_LOCATE:
            case MODE_PARKING:

                Button button = (Button) findViewById(R.id.capture);

                // Bands by accuracy: more than 50 m disables capture (red); 26–50 is low (orange);
                // 16–25 is medium (yellow); 15 m or less is high (white). For example, 20 m gives
                // medium.
                if (accuracy > 50) {
                    button.setEnabled(false);
                    button.setText(R.string.capture_disable);
                    tvAccuracy.setTextColor(0xFFFF0000);
                } else if (accuracy > 25) {
                    button.setEnabled(true);
                    button.setText(R.string.capture_low);
                    tvAccuracy.setTextColor(0xFFED9A24);
                } else if (accuracy > 15) {
                    button.setEnabled(true);
                    button.setText(R.string.capture_medium);
                    tvAccuracy.setTextColor(0xFFFFFF00);
                } else {
                    button.setEnabled(true);
                    button.setText(R.string.capture_high);
                    tvAccuracy.setTextColor(0xFFFFFFFF);
                }

                if (mode == MODE_PARKING) {
                    // The parking view keeps the accuracy text white whatever the band, and
                    // refreshes the distance to the parking spot.
                    tvAccuracy.setTextColor(0xFFFFFFFF);
                    updateDetail();
                }
                break;

            case MODE_ESPECIE:
            case MODE_ZONES:
                updateSetals();
                updateDetail();
                break;
        }
    }

    //Camera changed => Redraw polyline
    @Override
    public void onCameraChange(final CameraPosition camera) {
        // The line runs from the user to the screen's top edge, so it must be recomputed whenever
        // the camera moves.
        if (guiding) {
            updatePolyline();
        }
    }

    /**
     * In the parking flow, the current fix is saved as the parking spot and the parking view is
     * rebuilt. Otherwise the fix is returned to the caller with RESULT_OK. Either way `location`
     * must be non-null; the capture button is enabled only by a fix.
     */
    public void captureClick(final View view) {

        if (modeParking) {
            mode = MODE_PARKING;
            saveParkingPosition();
            initView();
            updateCamera();
        } else {
            final Intent intent = new Intent();
            intent.putExtra(RESULT_LATITUDE, location.getLatitude());
            intent.putExtra(RESULT_LONGITUDE, location.getLongitude());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Opens the zone list; choosing a zone reloads the markers for it, re-centers through
     * `updateCamera`, and clears the selection and the polyline reference that the map clear
     * dropped.
     */
    public void zonesClick(final View view) {

        ListDialog dialog = ListDialog.newInstance(ListDialog.LIST_ZONES, null);
        dialog.show(getSupportFragmentManager(), "list");
        dialog.mListener = new ListDialog.ListDialogListener() {

            @Override
            public void onItemSelected(DialogListItem item) {
                if (MapActivity.this.mode == MapActivity.MODE_ZONES) {
                    loadSetals(item.getText());
                } else {
                    loadSetals(especieId, item.getText());
                }
                MapActivity.this.positioned = false;
                MapActivity.this.updateCamera();
                MapActivity.this.currentMarker = null;
                MapActivity.this.enableActions();
                MapActivity.this.polyline = null;
            }
        };
    }

    /**
     * Moves the camera according to state. Once positioned, it keeps the user's zoom and either
     * follows the fix while guiding or keeps the user's bearing. Before that, parking computes a
     * zoom from the distance, and the search modes hand off to `zoomSetals` entirely.
     */
    private void updateCamera() {

        if (animating) {
            return;
        }

        if (positioned) {
            CameraPosition position = googleMap.getCameraPosition();
            zoom = position.zoom;
            if (guiding) {
                // Needs `location` non-null; guiding is started only from buttons that are enabled
                // after a fix.
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else {
                bearing = position.bearing;
            }
        } else {
            switch (mode) {
                case MODE_PARKING:
                    zoomParking();
                    break;

                case MODE_ESPECIE:
                case MODE_ZONES:
                    zoomSetals();
                    return;

                default:
                    break;
            }
        }

        CameraPosition position = new CameraPosition.Builder().target(new LatLng(latitude, longitude))
                .bearing(bearing).zoom(zoom).build();

        CameraUpdate camera = CameraUpdateFactory.newCameraPosition(position);

        // While guiding, sensor events call this about every 50 ms, so the move is instant; an
        // animation would set `animating` and make later calls return early.
        if (guiding) {
            googleMap.moveCamera(camera);
        } else {
            animating = true;
            googleMap.animateCamera(camera, new GoogleMap.CancelableCallback() {

                @Override
                public void onFinish() {
                    animating = false;
                    // `positioned` becomes true only when the animation completes; a cancelled
                    // animation leaves it false, so the next fix tries again.
                    positioned = true;
                }

                @Override
                public void onCancel() {
                    animating = false;
                }
            });
        }
    }

    /**
     * The zones button is disabled while guiding or when no spots are stored; the view and guide
     * buttons need a selected marker.
     */
    private void enableActions() {
        SetalesManager manager = new SetalesManager(this);
        findViewById(R.id.zones).setEnabled(!guiding && !manager.noSetales());
        findViewById(R.id.viewSetal).setEnabled(currentMarker != null);
        findViewById(R.id.guideSetal).setEnabled(currentMarker != null);
    }

    /**
     * Treats the stored pair (0, 0) as "none", which is also what `getParkingPosition` returns
     * when nothing was saved.
     */
    public Boolean hasParking() {
        LatLng position = getParkingPosition();
        return !(position.latitude == 0 && position.longitude == 0);
    }

    public LatLng getParkingPosition() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Coordinates are stored as floats; near 40° a float step is about 3.8e-6°, roughly 0.4 m
        // of latitude, so the saved spot is rounded to that scale.
        final double latitude = prefs.getFloat(PARKING_LATITUDE, 0);
        final double longitude = prefs.getFloat(PARKING_LONGITUDE, 0);
        return new LatLng(latitude, longitude);
    }

    /**
     * Writes synchronously with `commit`, so `hasParking` sees the new spot right away in
     * `captureClick`. It needs a non-null `location`.
     */
    public void saveParkingPosition() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(PARKING_LATITUDE, (float) location.getLatitude());
        editor.putFloat(PARKING_LONGITUDE, (float) location.getLongitude());
        editor.commit();
        Toast.makeText(this, getString(R.string.parking_position_saved), Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds the parking marker and makes it the selection, so `updateDetail` measures the distance
     * to it. A throwaway `Setal` carries the label and position into the shared detail panel.
     */
    private void loadParking() {

        final LatLng position = getParkingPosition();

        currentMarker = googleMap.addMarker(
                new MarkerOptions().position(position).title(getString(R.string.activity_map_parking))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.parking_marker)));

        final Setal setal = new Setal();
        setal.setName(getString(R.string.parking_distance));
        setal.setLatitude(position.latitude);
        setal.setLongitude(position.longitude);
        loadDetail(setal);

        zoomParking();
    }

    /**
     * Switches to the locate step to capture a new parking spot; `modeParking` stays true, so
     * capture saves rather than returns.
     */
    public void captureParkingClick(final View view) {
        mode = MODE_LOCATE;
        initView();
        updateCamera();
    }

    /**
     * Guiding needs a magnetometer; without one, only a warning is shown.
     */
    public void guideParking(final View view) {
        final SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            guideClick();
        } else {
            WarningDialog dialog = WarningDialog.newInstance(getString(R.string.warning_no_sensor));
            dialog.show(getSupportFragmentManager(), "warning");
        }
    }

    /**
     * Does nothing until a fix exists; it then enables the parking buttons and picks a zoom one
     * level wider than the distance needs, capped at 17. For example, 1000 m on a 360 dp screen
     * gives 14 from `calculateZoomLevel`, then 13.
     */
    private void zoomParking() {
        if (location != null) {

            findViewById(R.id.guideParking).setEnabled(true);
            findViewById(R.id.captureParking).setEnabled(!guiding);

            LatLng position = getParkingPosition();
            Location parking = new Location("");
            parking.setLatitude(position.latitude);
            parking.setLongitude(position.longitude);
            int distance = (int) location.distanceTo(parking);
            zoom = calculateZoomLevel(distance) - 1;

            if (zoom > 17.0f) {
                zoom = 17.0f;
            }
        }
    }

    /**
     * Has no effect unless `guiding` is true. Sensors are looked up once, and stale readings are
     * cleared so the first heading uses fresh values from both. Scrolling is disabled so the user
     * cannot pan away from the followed position.
     */
    private void startGuiding() {
        if (guiding) {
            if (sensorManager == null) {
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            }
            accelerometerValues = null;
            magnetometerValues = null;
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
        }
    }

    /**
     * Unregisters both sensors with one call. The gestures are reset per mode: the locate screen
     * keeps scrolling off, and the others restore scrolling and zooming.
     */
    private void stopGuiding() {
        if (guiding) {
            sensorManager.unregisterListener(this);
            accelerometerValues = null;
            magnetometerValues = null;
        }

        switch (mode) {
            case MODE_LOCATE:
                googleMap.getUiSettings().setScrollGesturesEnabled(false);
                break;

            case MODE_ESPECIE:
            case MODE_ZONES:
            case MODE_PARKING:
                googleMap.getUiSettings().setScrollGesturesEnabled(true);
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
                break;
        }
    }

    /**
     * Toggles guiding and swaps the button's label and icon. In the search modes it uses
     * `rangeMenu` and `currentMarker`, which are non-null there because the button is enabled only
     * with a selection.
     */
    private void guideClick() {

        final TextView button = (TextView) findViewById(modeParking ? R.id.guideParking : R.id.guideSetal);

        if (guiding) {

            stopGuiding();

            if (mode == MODE_PARKING) {
                findViewById(R.id.captureParking).setEnabled(true);
            } else {
                rangeMenu.setVisible(true);
                // On stop in the search modes, the camera returns north-up onto the selected spot
                // and its info window is reopened. In parking, it stays on the last target, which
                // guiding kept on the user.
                latitude = currentMarker.getPosition().latitude;
                longitude = currentMarker.getPosition().longitude;
                currentMarker.showInfoWindow();
            }

            bearing = 0f;
            guiding = false;

            CameraPosition position = new CameraPosition.Builder().target(new LatLng(latitude, longitude))
                    .bearing(bearing).zoom(zoom).build();

            CameraUpdate camera = CameraUpdateFactory.newCameraPosition(position);
            googleMap.moveCamera(camera);

            if (polyline != null) {
                polyline.setVisible(false);
            }

            button.setText(R.string.guideSetalStart);
            button.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(this, R.drawable.action_guide_start), null, null);

        } else {
            guiding = true;
            startGuiding();

            button.setText(R.string.guideSetalStop);
            button.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(this, R.drawable.action_guide_stop), null, null);

            if (mode == MODE_PARKING) {
                findViewById(R.id.captureParking).setEnabled(false);
            } else {
                rangeMenu.setVisible(false);

                // An enlarged gallery image is closed before guiding and its thumbnail restored,
                // decoded at the same 78×58 dp size as in `loadGallery`.
                if (thumbnailImage != null) {
                    final String tag = (String) fullImage.getTag();
                    fullImage.setTag(null);
                    fullImage.setVisibility(View.GONE);
                    fullImage.setImageBitmap(null);

                    float density = getResources().getDisplayMetrics().density;
                    final int width = (int) (78 * density);
                    final int height = (int) (58 * density);
                    Bitmap bm = ImagesManager.decodeSampledBitmapFromUri(tag, width, height);
                    thumbnailImage.setImageBitmap(bm);
                    thumbnailImage = null;
                }
            }
        }
        // While guiding, `updateSetals` hides every marker except the selected one; after
        // stopping, it applies the range filter again.
        if (mode != MODE_PARKING) {
            updateSetals();
            enableActions();
        }
    }

    /**
     * Sensor accuracy changes are only logged; they don't affect the heading.
     */
    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        switch (accuracy) {
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                Log.d("fungipedia", sensor.getName() + ": precisión nula");
                break;

            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                Log.d("fungipedia", sensor.getName() + ": precisión baja");
                break;

            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                Log.d("fungipedia", sensor.getName() + ": precisión media");
                break;

            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                Log.d("fungipedia", sensor.getName() + ": precisión alta");
                break;
        }
    }

    /**
     * Combines the latest accelerometer and magnetometer readings into an azimuth, smooths it into
     * `bearing`, and at most once every 50 ms moves the camera. Readings before the camera is
     * positioned are dropped.
     */
    @Override
    public void onSensorChanged(final SensorEvent event) {

        if (!positioned) {
            return;
        }

        if (event.sensor == accelerometer) {
            if (accelerometerValues == null) {
                accelerometerValues = new float[3];
            }
            // Values are copied out of the event rather than keeping its array.
            System.arraycopy(event.values, 0, accelerometerValues, 0, event.values.length);
        } else if (event.sensor == magnetometer) {
            if (magnetometerValues == null) {
                magnetometerValues = new float[3];
            }
            System.arraycopy(event.values, 0, magnetometerValues, 0, event.values.length);
        }

        if (accelerometerValues != null && magnetometerValues != null) {
            SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues);
            SensorManager.getOrientation(rotationMatrix, orientation);
            // `getOrientation` gives the azimuth in radians in [-π, π], so this is in [-180, 180].
            float bearingTemp = (float) Math.toDegrees(orientation[0]);

            //Si el valor anterior era negativo y el actual es positivo, suma 360
            if (bearingTemp > 90f && bearing < 0f) {
                // Unwraps across ±180 so the filter takes the short way: a previous bearing of
                // -170 with a new reading of 170 becomes 190, and `lowPass(170, 190)` gives 186
                // instead of sweeping back through 0.
                bearing = bearing + 360f;
            } else if (bearingTemp < -90f && bearing > 0f) {
                //Si el valor anterior era positivo y el actual es negativo, resta 360
                bearing = bearing - 360f;
            }

            bearing = lowPass(bearingTemp, bearing);

            if (System.currentTimeMillis() > nextBearingUpdate) {
                updateCamera();
                nextBearingUpdate = System.currentTimeMillis() + 50;
            }
        }
    }

    /**
     * Converts the user's position to screen coordinates, moves it to the top edge (y = 0) and
     * back to a LatLng. This draws a line straight up the screen, which with the camera rotated
     * points along the current heading. The existing polyline is reused when it survives.
     */
    private void updatePolyline() {
        Projection projection = googleMap.getProjection();
        LatLng source = new LatLng(location.getLatitude(), location.getLongitude());
        Point point = projection.toScreenLocation(source);
        point.y = 0;
        LatLng destination = projection.fromScreenLocation(point);

        if (polyline == null) {
            PolylineOptions polylineOptions = new PolylineOptions().add(source).add(destination);
            polyline = googleMap.addPolyline(polylineOptions);
            // Semi-transparent black, 5 dp wide.
            polyline.setColor(0x99000000);
            polyline.setWidth(5 * getResources().getDisplayMetrics().density);
        } else {
            polyline.setVisible(true);
            List<LatLng> points = new ArrayList<>();
            points.add(source);
            points.add(destination);
            polyline.setPoints(points);
        }
    }

    /**
     * Opens the range dialog with the resource ids of its title, values, icons and texts arrays;
     * the choice comes back through `onItemSelected`, and cancelling it through
     * `onDialogCanceled`.
     */
    private void showRangeSelect() {
        SelectDialog dialog = new SelectDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.range));
        bundle.putInt("values", R.array.range_values);
        bundle.putInt("icons", R.array.range_icons);
        bundle.putInt("texts", R.array.range_texts);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "Mapa");
    }

    //Handler range select
    @Override
    public void onItemSelected(final int action, final DialogListItem item) {
        // The item's value is parsed as meters; the `action` argument is ignored.
        rangeValue = Integer.parseInt(item.getValue());
        rangeText = item.getText();
        rangeMenu.setTitle(item.getText());
        if (mode == MODE_ESPECIE) {
            loadSetals(especieId, zone);
        } else if (mode == MODE_ZONES) {
            loadSetals(zone);
        }
        // The reload cleared the map, its markers and its polyline, so the selection and the
        // polyline reference are dropped.
        polyline = null;
        currentMarker = null;
        enableActions();
    }

    /**
     * Leaves only if no range was ever chosen, because without one every marker stays hidden. Once
     * a range exists, cancelling just keeps it.
     */
    @Override
    public void onDialogCanceled() {
        if (rangeValue == Integer.MAX_VALUE) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Returning false keeps the map's default marker-click behavior of opening the info window and
     * moving to the marker.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        currentMarker = marker;
        showMarker();
        return (false);
    }

    /**
     * Shows the gallery and detail of the selected spot, or hides both when nothing is selected.
     * Any enlarged image is hidden first, since the gallery is rebuilt.
     */
    private void showMarker() {

        if (currentMarker == null) {
            hideGallery();
            hideDetail();
        } else {
            final Setal setal = markers.get(currentMarker);
            fullImage.setVisibility(View.GONE);
            loadGallery(setal.getId());
            loadDetail(setal);
        }

        enableActions();
    }

    /**
     * The parking view shows only the label and distance; spot views show the name with the
     * species, plus the zone and comments.
     */
    private void loadDetail(final Setal setal) {

        if (setal == null) {
            hideDetail();
        } else {

            findViewById(R.id.detail).setVisibility(View.VISIBLE);

            final TextView tvSetal = (TextView) findViewById(R.id.setal);
            final TextView tvZone = (TextView) findViewById(R.id.zone);
            final TextView tvComments = (TextView) findViewById(R.id.comments);

            if (mode == MODE_PARKING) {
                tvSetal.setText(setal.getName());
                tvZone.setVisibility(View.GONE);
                tvComments.setVisibility(View.GONE);
            } else {
                tvSetal.setText(String.format("%s | %s", setal.getName(), setal.getEspecieName()));
                tvZone.setText(setal.getZone());
                tvComments.setText(setal.getComments());
            }

            updateDetail();
        }
    }

    private void hideDetail() {
        findViewById(R.id.detail).setVisibility(View.GONE);
    }

    /**
     * Shows "- m" until a fix exists; otherwise it shows the straight-line distance from the fix
     * to the selected marker.
     */
    private void updateDetail() {
        if (currentMarker != null) {
            final TextView tvDistance = (TextView) findViewById(R.id.distance);
            if (location == null) {
                tvDistance.setText("- m");
            } else {
                final Location setal = new Location("any string");
                setal.setLatitude(currentMarker.getPosition().latitude);
                setal.setLongitude(currentMarker.getPosition().longitude);
                int distance = (int) location.distanceTo(setal);
                tvDistance.setText(distanceToString(distance));
            }
        }
    }

    /**
     * Needs a selected marker that is in `markers`; the view button is enabled only then.
     */
    public void viewClick(final View view) {
        final Setal setal = markers.get(currentMarker);
        final Intent setalIntent = new Intent(this, SetalActivity.class);
        setalIntent.putExtra("setalId", setal.getId());
        startActivityForResult(setalIntent, REQUEST_SETAL);
    }

    /**
     * Same sensor check as `guideParking`, for the spot guide button.
     */
    public void guideClick(final View view) {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            guideClick();
        } else {
            WarningDialog dialog = WarningDialog.newInstance(getString(R.string.warning_no_sensor));
            dialog.show(getSupportFragmentManager(), "warning");
        }
    }

    /**
     * A tap on the map clears the selection. This is skipped while guiding, in the parking flow,
     * and while the selected marker's info window is showing.
     */
    @Override
    public void onMapClick(final LatLng latLng) {
        if (!guiding && !modeParking && (currentMarker == null || !currentMarker.isInfoWindowShown())) {
            currentMarker = null;
            hideGallery();
            hideDetail();
            enableActions();
        }
    }

    /**
     * Loads every stored spot in the zone; the zone becomes the subtitle, so a null zone clears
     * it.
     */
    private void loadSetals(final String zone) {
        this.zone = zone;
        actionBar.setSubtitle(zone);
        SetalesManager manager = new SetalesManager(getApplicationContext());
        loadSetals(manager.getSetales(zone));
    }

    /**
     * Loads the species' spots, optionally limited to a zone. The subtitle is the species name,
     * followed by " | zone" when a zone is given.
     */
    private void loadSetals(final Integer idEspecie, final String zone) {
        this.zone = zone;
        actionBar.setSubtitle(especieName + ((zone == null) ? "" : " | " + zone));
        List<Setal> setales = SetalesManager.getSetales(this, idEspecie, zone);
        loadSetals(setales);
    }

    /**
     * Replaces all markers: clearing the map removes the old markers and the polyline, and
     * `markers` is rebuilt so every key is a marker now on the map. Panels are hidden because the
     * old selection no longer exists.
     */
    private void loadSetals(final List<Setal> setales) {

        googleMap.clear();
        markers = new HashMap<>();

        for (Setal setal : setales) {
            final Marker marker = googleMap.addMarker(
                    new MarkerOptions().position(setal.getPosition()).title(setal.getName()));
            markers.put(marker, setal);
        }

        hideGallery();
        hideDetail();

        updateSetals();
        zoomSetals();
    }

    //Update setals visible
    private void updateSetals() {
        // Shows a marker only when a range is set, a fix is known and the spot is strictly inside
        // the range. With a 1000 m range, 999 m is shown and 1000 m is hidden. Without a fix, the
        // distance stays at MAX_VALUE, so all markers are hidden.
        if (markers != null) {
            for (Marker marker : markers.keySet()) {
                Integer distance = Integer.MAX_VALUE;
                if (location != null) {
                    Location setalPosition = new Location("any string");
                    setalPosition.setLatitude(marker.getPosition().latitude);
                    setalPosition.setLongitude(marker.getPosition().longitude);
                    distance = (int) location.distanceTo(setalPosition);
                }
                if (guiding || rangeValue == Integer.MAX_VALUE || distance >= rangeValue) {
                    marker.setVisible(false);
                } else {
                    marker.setVisible(true);
                }
            }

            if (guiding) {
                // While guiding, only the spot being guided to stays visible; a selection is
                // required to start guiding.
                currentMarker.setVisible(true);
            }
        }
    }

    /**
     * Centers on the user at the zoom that fits the chosen range and marks the camera positioned.
     * Without a fix or loaded markers, nothing changes, and the next fix retries through
     * `updateCamera`.
     */
    private void zoomSetals() {
        if (location != null && markers != null) {

            zoom = calculateZoomLevel(rangeValue);
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            CameraPosition position = new CameraPosition.Builder().target(new LatLng(latitude, longitude))
                    .bearing(bearing).zoom(zoom).build();
            CameraUpdate camera = CameraUpdateFactory.newCameraPosition(position);

            googleMap.moveCamera(camera);
            positioned = true;
        }
    }

    /**
     * Rebuilds the thumbnail strip for a spot, or hides it when there are no images. Each
     * thumbnail is decoded at 78×58 dp and tagged with its image path. The tag is how a tap finds
     * which image to enlarge or restore.
     */
    private void loadGallery(final Integer setalId) {

        ArrayList<String> images = ImagesManager.getSetalGallery(setalId);

        if (images.size() == 0) {
            hideGallery();
        } else {

            Boolean first = true;

            BitmapDrawable topCarrete = (BitmapDrawable) findViewById(R.id.topCarrete).getBackground();
            // The two strip backgrounds repeat vertically.
            topCarrete.setTileModeY(Shader.TileMode.REPEAT);

            BitmapDrawable bottomCarrete = (BitmapDrawable) findViewById(R.id.bottomCarrete).getBackground();
            bottomCarrete.setTileModeY(Shader.TileMode.REPEAT);

            gallery.removeAllViews();
            findViewById(R.id.gallery_scroll).setVisibility(View.VISIBLE);

            float density = getResources().getDisplayMetrics().density;
            final int width = (int) (78 * density);
            final int height = (int) (58 * density);

            for (final String image : images) {

                Bitmap bm = ImagesManager.decodeSampledBitmapFromUri(image, width, height);

                ImageView img = new ImageView(getApplicationContext());
                img.setLayoutParams(new ViewGroup.LayoutParams(width, height));

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(img.getLayoutParams());
                // Thumbnails after the first get a 2 dp left gap.
                lp.setMargins(first ? 0 : (int) (2 * density), 0, 0, 0);
                img.setLayoutParams(lp);

                img.setScaleType(ImageView.ScaleType.CENTER_CROP);

                img.setImageBitmap(bm);
                img.setTag(image);

                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        final String tag = (String) view.getTag();
                        final String current = (String) fullImage.getTag();

                        // Tapping the enlarged image's thumbnail again closes the large view and
                        // restores that thumbnail. Tapping another restores the previous thumbnail
                        // first, then enlarges the new image and shows a placeholder in its place.
                        if (tag.equals(current)) {
                            fullImage.setTag(null);
                            fullImage.setVisibility(View.GONE);
                            fullImage.setImageBitmap(null);

                            Bitmap bm = ImagesManager.decodeSampledBitmapFromUri(tag, width, height);
                            thumbnailImage.setImageBitmap(bm);
                            thumbnailImage = null;
                        } else {
                            if (thumbnailImage != null) {
                                Bitmap bm = ImagesManager.decodeSampledBitmapFromUri(current, width, height);
                                thumbnailImage.setImageBitmap(bm);
                            }

                            fullImage.setTag(tag);
                            fullImage.setVisibility(View.VISIBLE);

                            // Decoding is posted so it runs after the just-shown view has been
                            // laid out and `getWidth`/`getHeight` report its real size.
                            fullImage.post(new Runnable() {

                                @Override
                                public void run() {
                                    Bitmap bm = ImagesManager.decodeSampledBitmapFromUri(tag,
                                            fullImage.getWidth(), fullImage.getHeight());
                                    fullImage.setImageBitmap(bm);
                                }
                            });

                            thumbnailImage = (ImageView) view;
                            thumbnailImage.setImageResource(R.drawable.mapa);
                        }
                    }
                });

                gallery.addView(img);
                first = false;
            }
        }
    }

    private void hideGallery() {
        findViewById(R.id.gallery_scroll).setVisibility(View.GONE);
        gallery.removeAllViews();
    }

    /**
     * Formats degrees, minutes and seconds with a hemisphere letter; the sign is carried only by
     * the letter. For example, 40.5 gives 14,580,000 hundredths, so "40º 30' 0.00 N". Zero is not
     * positive, so it is labelled S or W.
     */
    private String convertToDMS(double decimalDegrees, Boolean isLatitude) {
        // Rounded to hundredths of a second first, so 59.999.. seconds carry into the minute.
        long hundredths = Math.round(Math.abs(decimalDegrees) * 360000);
        int degrees = (int) (hundredths / 360000), minutes = (int) (hundredths / 6000 % 60);
        double seconds = hundredths % 6000 / 100.0;

        char direction;
        if (isLatitude) {
            direction = decimalDegrees > 0 ? 'N' : 'S';
        } else {
            direction = decimalDegrees > 0 ? 'E' : 'W';
        }

        return String
                .format(Locale.getDefault(), "%d\u00ba %d' %.2f %s", degrees, minutes, seconds, direction);
    }

    /**
     * Finds the zoom at which the screen width in dp spans twice the range, the diameter around
     * the centered user. C starts at the zoom-0 value and halves per level. For example, 360 dp
     * with a range of 1000: 360·156542 / 2^15 ≈ 1720 ≤ 2000, so the loop stops at i = 15 and 14 is
     * returned.
     */
    private int calculateZoomLevel(int range) {

        float density = getResources().getDisplayMetrics().density;
        double screenDpWidth = (double) getResources().getDisplayMetrics().widthPixels / density;

        double C = 156542; //At zoom 0
        int i = 0;

        range *= 2;

        while (screenDpWidth * C > range) {
            C /= 2;
            i++;
        }

        return (i - 1);
    }

    /**
     * Below 1000 gives whole meters, for example "999 m". From 1000 up, kilometers with two
     * decimals in the device locale, for example 1500 gives "1.50 km".
     */
    private String distanceToString(final Integer distance) {
        if (distance < 1000) {
            return String.format(Locale.getDefault(), "%d m", distance);
        } else {
            double kms = (double) distance / 1000;
            return String.format(Locale.getDefault(), "%.2f km", kms);
        }
    }

    /**
     * Moves 20% of the way from the previous value toward the new input. For example, output 0 and
     * input 10 give 2.
     */
    private float lowPass(final float input, final float output) {
        final float ALPHA = 0.20f;

        return (output + ALPHA * (input - output));
    }

}
