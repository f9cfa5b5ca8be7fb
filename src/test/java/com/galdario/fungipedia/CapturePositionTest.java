/*
 * Robolectric tests for MapActivity's capture mode (mode 1). Each test feeds GPS fixes through the
 * shadow LocationManager and checks the degree, minute and second labels, the accuracy text and
 * colour, the capture button, and the coordinates returned on capture. The last test turns the GPS
 * provider off first, which brings up the dialog tagged GPS that opens the system location
 * settings.
 */
package com.galdario.fungipedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.TextView;

import com.galdario.fungipedia.activities.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CapturePositionTest {

    /**
     * Idling the main looper after setup runs the work the activity posted while starting, so the
     * tests see its settled state.
     */
    private MapActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("mode", 1);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Builds a GPS fix stamped with the current time and pushes it through the shadow
     * LocationManager; the looper idle then delivers it to the activity before the caller asserts.
     */
    private static void fix(Activity activity, double latitude, double longitude, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fixShowsPositionAndCaptureReturnsIt() {
        MapActivity activity = start();
        // With GPS on, no GPS dialog appears, and capture stays disabled until the first fix
        // arrives.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("GPS"));
        Button capture = activity.findViewById(R.id.capture);
        assertFalse(capture.isEnabled());

        fix(activity, 43.2572, -2.9239, 8f);

        // Worked example: 43.2572 gives 43 degrees; 0.2572 × 60 = 15.432 gives 15 minutes; 0.432 ×
        // 60 = 25.92 seconds. Longitude 2.9239 gives 55.434 minutes, so 55' and 26.04", marked W
        // because the value is negative.
        assertEquals("43\u00ba 15' 25.92 N", text(activity, R.id.latitude));
        assertEquals("2\u00ba 55' 26.04 W", text(activity, R.id.longitude));
        assertEquals("8 m", text(activity, R.id.accuracy));
        assertTrue(capture.isEnabled());

        // Capture finishes with RESULT_OK and returns the raw decimal coordinates, not the rounded
        // label values.
        capture.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(43.2572, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(-2.9239, result.getDoubleExtra("longitude", 0), 1e-9);
    }

    @Test
    public void accuracyBandsSetCaptureButtonAndColour() {
        MapActivity activity = start();
        Button capture = activity.findViewById(R.id.capture);
        TextView accuracy = activity.findViewById(R.id.accuracy);
        // Each row holds an accuracy in metres, whether capture is enabled, the button text and
        // the accuracy colour. Rows sit on both sides of every edge: above 50 disables capture, 26
        // to 50 is low, 16 to 25 is medium, and 15 or less is high.
        Object[][] bands = {
                {51f, false, R.string.capture_disable, 0xFFFF0000},
                {50f, true, R.string.capture_low, 0xFFED9A24},
                {26f, true, R.string.capture_low, 0xFFED9A24},
                {25f, true, R.string.capture_medium, 0xFFFFFF00},
                {16f, true, R.string.capture_medium, 0xFFFFFF00},
                {15f, true, R.string.capture_high, 0xFFFFFFFF},
        };
        double latitude = 43.0;
        for (Object[] band : bands) {
            // Shifts the position slightly on every pass so that each fix differs from the last.
            latitude += 0.001;
            fix(activity, latitude, -2.9, (Float) band[0]);
            String at = "accuracy " + band[0];
            assertEquals(at, band[1], capture.isEnabled());
            assertEquals(at, activity.getString((Integer) band[2]), capture.getText().toString());
            assertEquals(at, (int) (Integer) band[3], accuracy.getCurrentTextColor());
        }
    }

    @Test
    public void degreesMinutesSecondsByHemisphereAndCarry() {
        MapActivity activity = start();

        // Negative latitude reads S and positive longitude reads E; 0.5 degrees is 30 minutes and
        // 0.25 is 15, both with zero seconds.
        fix(activity, -33.5, 151.25, 5f);
        assertEquals("33\u00ba 30' 0.00 S", text(activity, R.id.latitude));
        assertEquals("151\u00ba 15' 0.00 E", text(activity, R.id.longitude));

        // 40.3 and -2.9 fall a hair below a whole minute in binary: no "60.00" seconds
        fix(activity, 40.3, -2.9, 5f);
        assertEquals("40\u00ba 18' 0.00 N", text(activity, R.id.latitude));
        assertEquals("2\u00ba 54' 0.00 W", text(activity, R.id.longitude));
    }

    @Test
    public void gpsOffOffersLocationSettings() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Turned off before the activity starts, so its startup check finds GPS off and shows the
        // dialog.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        MapActivity activity = start();

        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("GPS");
        assertNotNull(dialog);
        // The settings button must both open the location source settings screen and dismiss the
        // dialog.
        dialog.getView().findViewById(R.id.settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("GPS"));
    }
}
