/*
 * Robolectric tests of the setales map. Before each test, four setales are inserted due north of a
 * fixed point, at offsets that split them across the 500 m, 1 km and 10 km ranges, and Pinar gets
 * two photos. Each test opens MapActivity from the main screen, a species screen, or a direct
 * intent with a "mode" extra, and chooses a range in the dialog tagged "Mapa". GPS fixes and
 * compass readings are fed through Robolectric shadows, and the visible markers are read by
 * reflection from the activity's private markers map. The tests cover range and zone filtering,
 * the detail panel, guidance toward a setal or the parking spot, and the stored parking position.
 */
package com.galdario.fungipedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galdario.fungipedia.activities.EspecieActivity;
import com.galdario.fungipedia.activities.MainActivity;
import com.galdario.fungipedia.activities.MapActivity;
import com.galdario.fungipedia.activities.SetalActivity;
import com.galdario.fungipedia.entities.DialogListItem;
import com.galdario.fungipedia.entities.Setal;
import com.galdario.fungipedia.managers.ImagesManager;
import com.galdario.fungipedia.managers.SetalesManager;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapSetalesTest {

    /**
     * Reference point for the fixes; every setal sits at this longitude, north of this latitude.
     */
    private static final double LAT = 43.2572, LON = -2.9239;
    /**
     * Id of the setal with photos, checked later in the intent that opens it.
     */
    private int pinarId;

    @Before
    public void setUp() throws Exception {
        // The chosen range is static and would leak from an earlier test in this JVM.
        ReflectionHelpers.setStaticField(MapActivity.class, "rangeValue", Integer.MAX_VALUE);
        SetalesManager manager = new SetalesManager(RuntimeEnvironment.getApplication());
        manager.insertSetal(setal("Haya alta", 3, "Amanita muscaria", "Gorbea", 0.0044)); // ~489 m
        manager.insertSetal(setal("Haya baja", 3, "Amanita muscaria", "Gorbea", 0.0046)); // ~511 m
        // 0.002 degrees of latitude is about 222 m, inside 500 m. Robledal at 0.05 is about 5.5
        // km, so it shows only with the 10 km range.
        pinarId = (int) manager.insertSetal(setal("Pinar", 1, "Boletus edulis", "Urkiola", 0.002));
        manager.insertSetal(setal("Robledal", 1, "Boletus edulis", "Urkiola", 0.05));
        // Two small JPEGs for Pinar, so its detail gallery shows two items.
        for (int i = 0; i < 2; i++) {
            try (FileOutputStream out = new FileOutputStream(ImagesManager.createNewSetalPicture(pinarId))) {
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    /**
     * north is an offset in degrees of latitude, and every setal shares LON, so distance grows
     * with that offset alone.
     */
    private static Setal setal(String name, int especieId, String especie, String zone, double north) {
        Setal s = new Setal();
        s.setName(name);
        s.setEspecieId(especieId);
        s.setEspecieName(especie);
        s.setZone(zone);
        s.setLatitude(LAT + north);
        s.setLongitude(LON);
        s.setComments("bajo " + name);
        s.setFavorite(false);
        return s;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MapActivity open(Intent intent) {
        // Fails early if the captured intent does not target MapActivity.
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        idle();
        return map;
    }

    private static void fix(Activity a, double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(5f);
        // A GPS fix with 5 m accuracy and the current time is simulated, then idle delivers it to
        // the registered listeners.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    private static void pick(FragmentActivity a, String tag, String text) {
        ListView list = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag))
                .getView().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((DialogListItem) list.getAdapter().getItem(i)).getText().equals(text)) {
                // Clicks through the list so the dialog's own item listener runs, as a tap would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        // The failure names the missing text and the dialog tag.
        fail(text + " not offered in " + tag);
    }

    private static List<String> shown(MapActivity map) {
        // The markers are private, so the map and each marker's visible field are read by
        // reflection; names are sorted so marker order does not matter.
        Map<Marker, Setal> markers = ReflectionHelpers.getField(map, "markers");
        List<String> names = new ArrayList<>();
        for (Map.Entry<Marker, Setal> e : markers.entrySet()) {
            if ((Boolean) ReflectionHelpers.getField(e.getKey(), "visible")) {
                names.add(e.getValue().getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    private static Marker marker(MapActivity map, String name) {
        Map<Marker, Setal> markers = ReflectionHelpers.getField(map, "markers");
        for (Map.Entry<Marker, Setal> e : markers.entrySet()) {
            if (e.getValue().getName().equals(name)) {
                return e.getKey();
            }
        }
        throw new AssertionError(name);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static SensorManager compass(Activity a) {
        SensorManager sensors = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        // Guidance can start only once both sensors exist. Before that, the guide button shows a
        // no-sensor warning.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        return sensors;
    }

    /** Device flat, magnetic north to its right: heading west (-90). */
    private static CameraPosition turnWest(MapActivity map, SensorManager sensors) {
        // Gravity lying entirely along z means the device is flat.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{0f, 0f, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), new float[]{20f, 0f, -40f}).build());
        idle();
        // Returns the camera after both readings have been handled, so the caller can check its
        // bearing and target.
        return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMap().getCameraPosition();
    }

    private static float metres(double latitude, double longitude, double toLatitude, double toLongitude) {
        float[] result = new float[1];
        // Gives the expected distance in metres between two points, for comparison with the text
        // on screen.
        Location.distanceBetween(latitude, longitude, toLatitude, toLongitude, result);
        return result[0];
    }

    @Test
    public void mapFromMainShowsSetalesInRangeAndZoneWithDetail() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().mapClick(null);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        MapActivity map = open(intent);

        // The range is chosen before any fix exists.
        pick(map, "Mapa", "500 m");
        fix(map, LAT, LON);
        // 489 m is inside 500 m, 511 m is not
        assertEquals(Arrays.asList("Haya alta", "Pinar"), shown(map));

        map.findViewById(R.id.zones).performClick();
        idle();
        // Picking a zone sets it as the subtitle and hides setales of other zones.
        pick(map, "list", "Urkiola");
        assertEquals("Urkiola", map.getSupportActionBar().getSubtitle());
        assertEquals(Arrays.asList("Pinar"), shown(map));

        map.onMarkerClick(marker(map, "Pinar"));
        idle();
        assertEquals("Pinar | Boletus edulis", text(map, R.id.setal));
        assertEquals("Urkiola", text(map, R.id.zone));
        assertEquals("bajo Pinar", text(map, R.id.comments));
        // Distance is shown as whole metres, with the float cut to int: about 222 m for Pinar.
        assertEquals((int) metres(LAT, LON, LAT + 0.002, LON) + " m", text(map, R.id.distance));
        // One gallery child for each photo written in setUp.
        assertEquals(2, ((ViewGroup) map.findViewById(R.id.gallery_items)).getChildCount());

        map.findViewById(R.id.viewSetal).performClick();
        Intent setal = shadowOf(map).getNextStartedActivity();
        assertEquals(SetalActivity.class.getName(), setal.getComponent().getClassName());
        // The intent carries the selected setal's id as "setalId".
        assertEquals(pinarId, setal.getIntExtra("setalId", 0));

        // a new range rebuilds the markers, so the selection goes with them
        shadowOf(map).clickMenuItem(1);
        idle();
        pick(map, "Mapa", "1 km");
        // With the markers rebuilt no setal is selected, so the view button is disabled.
        assertFalse(map.findViewById(R.id.viewSetal).isEnabled());
    }

    @Test
    public void nearbySetalesOfASpeciesAndGuidanceByCompass() {
        // Species id 3 is the one the Haya setales were stored with, so only they are candidates.
        Intent especie = new Intent(RuntimeEnvironment.getApplication(), EspecieActivity.class).putExtra("id", 3);
        EspecieActivity species = Robolectric.buildActivity(EspecieActivity.class, especie).setup().get();
        species.findViewById(R.id.nearbySetals).performClick();
        MapActivity map = open(shadowOf(species).getNextStartedActivity());

        pick(map, "Mapa", "1 km");
        fix(map, LAT, LON);
        assertEquals("Amanita muscaria", map.getSupportActionBar().getSubtitle());
        // With 1 km both Haya setales show, including the one at about 511 m.
        assertEquals(Arrays.asList("Haya alta", "Haya baja"), shown(map));
        map.onMarkerClick(marker(map, "Haya alta"));
        idle();

        map.findViewById(R.id.guideSetal).performClick();
        idle();
        DialogFragment warning = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("warning");
        // No sensors have been added yet, so guidance refuses with a warning.
        assertEquals(map.getString(R.string.warning_no_sensor),
                ((TextView) warning.getView().findViewById(R.id.message)).getText().toString());

        SensorManager sensors = compass(map);
        TextView guide = map.findViewById(R.id.guideSetal);
        guide.performClick();
        idle();
        // While guiding, the button reads stop, only the selected setal is shown and the zone
        // button is disabled.
        assertEquals(map.getString(R.string.guideSetalStop), guide.getText().toString());
        assertEquals(Arrays.asList("Haya alta"), shown(map));
        assertFalse(map.findViewById(R.id.zones).isEnabled());
        // stopped before the camera moved, then started again
        guide.performClick();
        idle();
        assertEquals(map.getString(R.string.guideSetalStart), guide.getText().toString());
        guide.performClick();
        idle();

        // the camera turns a fifth of the way toward the heading per reading
        assertEquals(-18f, turnWest(map, sensors).bearing, 0.5f);
    }

    @Test
    public void rangeFilterNeedsAFixAndFollowsANewRange() {
        // Mode 2 opens the map directly, with no other screen in front.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("mode", 2);
        MapActivity map = open(intent);
        pick(map, "Mapa", "500 m");
        // Without a fix no setal is within range, so none is shown.
        assertEquals(Collections.emptyList(), shown(map));

        fix(map, LAT, LON);
        assertEquals(Arrays.asList("Haya alta", "Pinar"), shown(map));

        shadowOf(map).clickMenuItem(1);
        idle();
        pick(map, "Mapa", "10 km");
        // 10 km also takes in Robledal at about 5.5 km and Haya baja.
        assertEquals(Arrays.asList("Haya alta", "Haya baja", "Pinar", "Robledal"), shown(map));
    }

    @Test
    public void parkingSpotIsSavedShownWithDistanceAndGuided() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().parkingClick(null);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        MapActivity map = open(intent);
        // Parking mode opens with the locate-parking title.
        assertEquals(map.getString(R.string.activity_map_locate_parking), map.getTitle().toString());

        fix(map, LAT, LON);
        // Capturing stores the current fix as floats in the default shared preferences, shows a
        // toast, keeps the activity open and switches to the parking view.
        map.findViewById(R.id.capture).performClick();
        idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(map);
        assertEquals((float) LAT, prefs.getFloat("latitude", 0), 0f);
        assertEquals((float) LON, prefs.getFloat("longitude", 0), 0f);
        assertEquals(map.getString(R.string.parking_position_saved), ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
        assertEquals(map.getString(R.string.activity_map_parking), map.getTitle().toString());
        assertEquals(map.getString(R.string.parking_distance), text(map, R.id.setal));
        // Standing on the saved spot gives 0 m.
        assertEquals("0 m", text(map, R.id.distance));

        // 0.011 degrees north is about 1.2 km, so the distance switches to kilometres with two
        // decimals. The expected value is computed from the stored float position.
        fix(map, LAT + 0.011, LON);
        float away = metres(LAT + 0.011, LON, prefs.getFloat("latitude", 0), prefs.getFloat("longitude", 0));
        assertEquals(String.format(Locale.getDefault(), "%.2f km", away / 1000), text(map, R.id.distance));

        SensorManager sensors = compass(map);
        TextView guide = map.findViewById(R.id.guideParking);
        guide.performClick();
        idle();
        assertEquals(map.getString(R.string.guideSetalStop), guide.getText().toString());
        // Capturing is disabled while guiding toward the spot.
        assertFalse(map.findViewById(R.id.captureParking).isEnabled());
        CameraPosition camera = turnWest(map, sensors);
        // Heading -90 with the camera at bearing 0: one reading moves it a fifth of the way, -90 /
        // 5 = -18.
        assertEquals(-18f, camera.bearing, 0.5f);
        // While guiding, the camera is centred on the latest fix.
        assertEquals(LAT + 0.011, camera.target.latitude, 1e-9);
        guide.performClick();
        idle();
        assertEquals(map.getString(R.string.guideSetalStart), guide.getText().toString());
        // Stopping restores the button text and enables capture again.
        assertTrue(map.findViewById(R.id.captureParking).isEnabled());

        // Mode 4 opens straight into the parking view, with its title and parking actions shown.
        MapActivity again = open(new Intent(map, MapActivity.class).putExtra("mode", 4));
        assertEquals(again.getString(R.string.activity_map_parking), again.getTitle().toString());
        assertTrue(again.findViewById(R.id.actionsParking).isShown());
    }
}
