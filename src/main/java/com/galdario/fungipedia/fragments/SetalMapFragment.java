/*
 * Shows the stored position of one setal as degrees, minutes and seconds text and, when Google
 * Play Services are available, as a marker on a hybrid map. The position comes from the fragment
 * arguments. A button opens MapActivity to pick a new location. onActivityResult only stores the
 * picked coordinates and sets a flag, and onResume then asks for confirmation. On accept, position
 * is replaced, the text and marker are redrawn, and SetalesManager saves it under the setal id.
 */
package com.galdario.fungipedia.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.activities.MapActivity;
import com.galdario.fungipedia.dialogs.ConfirmDialogNew;
import com.galdario.fungipedia.managers.SetalesManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public class SetalMapFragment extends Fragment {
    public static final String PARAMETER_SETAL_ID = "id";
    public static final String PARAMETER_LATITUDE = "latitude";
    public static final String PARAMETER_LONGITUDE = "longitude";
    /**
     * Request code passed to MapActivity; onActivityResult only checks resultCode, not this value.
     */
    private static final int REQUEST_MAP = 1;

    private View view;

    private TextView latView;
    private TextView lonView;
    private MapView mapView;
    private GoogleMap map;

    private LatLng position;

    /**
     * Coordinates from MapActivity, held until the user confirms them in onResume.
     */
    private double tmpLatitude;
    private double tmpLongitude;

    /**
     * Set in onActivityResult and consumed in onResume; the result is delivered before the
     * fragment resumes, and the dialog is shown from onResume.
     */
    private boolean showConfirmDialog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Initialises the Maps library so that CameraUpdateFactory and marker options can be
            // used before the map is drawn.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        position = new LatLng(getArguments().getDouble(PARAMETER_LATITUDE), getArguments().getDouble(PARAMETER_LONGITUDE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setal_map, container, false);

        initView(savedInstanceState);

        loadViews();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // MapView has to receive the host's lifecycle calls; the same is done in onDestroy and
        // onLowMemory.
        mapView.onResume();

        if (showConfirmDialog) {
            ConfirmDialogNew dialog = ConfirmDialogNew.newInstance(getString(R.string.confirm_new_position), null);
            dialog.show(getFragmentManager(), "confirm");
            dialog.mListener = new ConfirmDialogNew.ConfirmDialogListener() {
                public void onDialogAccept() {
                    // Only an accepted dialog replaces the shown and saved position; cancelling
                    // keeps the old one.
                    position = new LatLng(tmpLatitude, tmpLongitude);

                    loadViews();

                    SetalesManager manager = new SetalesManager(getActivity());
                    manager.saveNewPosition(getArguments().getInt(PARAMETER_SETAL_ID), position);
                }
            };

            // Cleared so the dialog is not shown again on later resumes.
            showConfirmDialog = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        mapView.onLowMemory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            showConfirmDialog = true;
            // The extra keys "latitude" and "longitude" must match what MapActivity puts into its
            // result intent.
            tmpLatitude = data.getExtras().getDouble("latitude");
            tmpLongitude = data.getExtras().getDouble("longitude");
        }
    }

    private void initView(Bundle savedInstanceState) {
        latView = (TextView) view.findViewById(R.id.latitude);
        lonView = (TextView) view.findViewById(R.id.longitude);
        mapView = (MapView) view.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);

        // Without Play Services map stays null, loadViews skips all map calls, and the coordinate
        // layout is hidden.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS) {
            map = mapView.getMap();
            // Only pan and pinch zoom are left enabled, so the user can look around the fixed
            // marker.
            map.setMyLocationEnabled(false);

            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(false);

            map.getUiSettings().setScrollGesturesEnabled(true);
            map.getUiSettings().setZoomGesturesEnabled(true);

            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else {
            view.findViewById(R.id.coordinatesLayout).setVisibility(View.GONE);
        }

        Button newCapture = (Button) view.findViewById(R.id.newCapture);
        newCapture.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MapActivity.class);
                // MODE_LOCATE asks MapActivity to return a picked position.
                i.putExtra("mode", MapActivity.MODE_LOCATE);
                startActivityForResult(i, REQUEST_MAP);
            }
        });
    }

    private void loadViews() {
        latView.setText(convertToDMS(position.latitude, true));
        lonView.setText(convertToDMS(position.longitude, false));

        if (map != null) {
            // Removes the old marker so that only the current position is marked after a change.
            map.clear();
            map.addMarker(new MarkerOptions().position(position));

            // Zoom level 10 centres the camera on the marker.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 10);
            map.animateCamera(cameraUpdate);
        }
    }

    /**
     * Splits decimal degrees into whole degrees, whole minutes and seconds with two decimals; for
     * example 40.5125 with isLatitude true gives 40, then 0.5125*60 = 30.75 so 30 minutes, then
     * 0.75*60 = 45.00 seconds, giving "40º 30' 45.00 N".
     */
    private String convertToDMS(double decimalDegrees, Boolean isLatitude) {
        // The sign is dropped here and expressed only by the hemisphere letter; -3.25 as longitude
        // gives "3º 15' 0.00 W".
        double absoluteDegrees = Math.abs(decimalDegrees);
        int degrees = (int) absoluteDegrees;
        double decimalMinutes = (absoluteDegrees - degrees) * 60;
        int minutes = (int) decimalMinutes;
        double decimalSecond = (decimalMinutes - minutes) * 60;

        String hemisphere;
        if (isLatitude) {
            // The test is strictly greater than zero, so 0.0 yields S or W.
            hemisphere = decimalDegrees > 0 ? "N" : "S";
        } else {
            hemisphere = decimalDegrees > 0 ? "E" : "W";
        }

        // The default locale controls the decimal separator of the seconds, so it may be a comma.
        return String.format(Locale.getDefault(), "%d\u00ba %d' %.2f %s", degrees, minutes, decimalSecond, hemisphere);
    }
}
