/*
 * Tests of MainActivity's compass, its sun-and-moon overlay and its handling of location
 * permission and location services. start registers one camera, grants the given permissions,
 * turns the GPS and network providers on or off with a fixed last location (latitude 48.85,
 * longitude 2.35), and builds the activity. heading sends one accelerometer event and one
 * magnetometer event to the registered listeners. now computes the sun and moon for the same place
 * at the current UTC time, and expected values are compared within a tolerance.
 */
package com.sellelix.zoomhdcamera;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import helpers.SunMoonCalculator;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class CompassSunMoonTest {
    private static MainActivity start(boolean located, String... perms) {
        Location l = new Location("gps");
        l.setLatitude(48.85);
        l.setLongitude(2.35);
        Phone.setUp(1, perms);
        // When not located, the providers are turned off and there is no last known location.
        Phone.location(located, located ? l : null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // The phone held upright, as a camera: gravity along y; the field's horizontal part in x and z.
    private static void heading(float mx, float mz) {
        SensorManager sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // Gravity is (0, 9.81, 0). The field's y value of -40 is its vertical part, so mx and mz
        // alone decide the heading: (0, -20) reads 0°N and (-20, 0) reads 90°E in the compass
        // test.
        float[][] v = {{0, 9.81f, 0}, {mx, -40, mz}};
        // i = 0 sends the accelerometer event and i = 1 the magnetometer event, each built from
        // the matching row of v.
        for (int i = 0; i < 2; i++) {
            Sensor s = sm.getDefaultSensor(i == 0 ? Sensor.TYPE_ACCELEROMETER : Sensor.TYPE_MAGNETIC_FIELD);
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, v[i]).build());
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static SunMoonCalculator now() {
        var n = LocalDateTime.now(ZoneOffset.UTC);
        // Takes the UTC date and time fields, then longitude and then latitude in radians, in that
        // order, for the same place as start. calculate must run before sun and moon are read.
        var c = new SunMoonCalculator(n.getYear(), n.getMonthValue(), n.getDayOfMonth(), n.getHour(),
                n.getMinute(), n.getSecond(), Math.toRadians(2.35), Math.toRadians(48.85));
        c.calculate();
        return c;
    }

    // Heading, point, dial follow the sensors; btnCompass toggles; refused location (102) told.
    @Test
    public void compass() {
        MainActivity a = start(true, Manifest.permission.CAMERA);
        View dial = a.findViewById(R.id.imgCompass), group = a.findViewById(R.id.layCompass);
        View b = a.findViewById(R.id.btnCompass);
        heading(0, -20);
        assertEquals("0\u00B0N", text(a, R.id.txtHeading) + text(a, R.id.txtHeadingSymbols));
        heading(-20, 0);
        assertEquals("90\u00B0E", text(a, R.id.txtHeading) + text(a, R.id.txtHeadingSymbols));
        // The dial turns opposite to the heading, so 90°E gives a rotation of -90, within half a
        // degree.
        assertEquals(-90, dial.getRotation(), 0.5);
        b.performClick();
        assertEquals(GONE, group.getVisibility());
        b.performClick();
        assertEquals(VISIBLE, group.getVisibility());
        // Only CAMERA is granted, so sun/moon asks for location with code 102, and both answers
        // are refused.
        a.findViewById(R.id.btnSunMoon).performClick();
        assertEquals(102, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(102, new String[2], new int[]{-1, -1});
        assertEquals(VISIBLE, a.findViewById(R.id.layInfo).getVisibility());
        assertEquals(a.getString(R.string.location_permission), text(a, R.id.txtInfo));
    }

    // Location off: hints; a tap opens settings (104); cancel keeps them, OK waits.
    @Test
    public void locationServicesOff() {
        // With all permissions granted but providers off, both hint buttons show the enable text.
        MainActivity a = start(false, Phone.ALL);
        int[] hints = {R.id.btnEnableLocationServices, R.id.btnEnableLocationServicesOrbit};
        for (int id : hints) {
            assertEquals(VISIBLE, a.findViewById(id).getVisibility());
            assertEquals(a.getString(R.string.location_service_enable), text(a, id));
        }
        a.findViewById(hints[1]).performClick();
        Phone.idle();
        // Idling lets the tap start the location settings screen for result with code 104.
        var r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(104, r.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, r.intent.getAction());
        // A cancelled result leaves the hint visible, while RESULT_OK changes its text to the
        // waiting message.
        a.onActivityResult(104, Activity.RESULT_CANCELED, null);
        assertEquals(VISIBLE, a.findViewById(hints[0]).getVisibility());
        a.onActivityResult(104, Activity.RESULT_OK, null);
        assertEquals(a.getString(R.string.waiting_location), text(a, hints[0]));
    }

    // Located: sun and moon icons at azimuth less heading; btnInfo(1) toggles today's times, LOC and GMT.
    @Test
    public void sunMoonWithLocation() {
        TimeZone tz = TimeZone.getDefault();
        DateTimeZone dtz = DateTimeZone.getDefault();
        // Asia/Kolkata is fixed at UTC+5:30 with no daylight saving, so LOC is always GMT plus 330
        // minutes. Both the Java and the Joda defaults are set, and they are restored in finally
        // so other tests see the original zones.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Kolkata"));
        try {
            MainActivity a = start(true, Phone.ALL);
            View s = a.findViewById(R.id.btnSunMoon), b = a.findViewById(R.id.btnInfo);
            View group = a.findViewById(R.id.groupSunMoonInfo);
            s.performClick();
            assertTrue(s.isSelected());
            assertEquals(VISIBLE, a.findViewById(R.id.laySunMoon).getVisibility());
            // With a heading of 90°, each icon's rotation should be its azimuth minus 90, within
            // one degree. This one-degree margin covers the time between the activity's
            // computation and now().
            heading(-20, 0);
            SunMoonCalculator c = now();
            assertEquals(c.sun.azimuth - 90, a.findViewById(R.id.icSun).getRotation(), 1);
            assertEquals(c.moon.azimuth - 90, a.findViewById(R.id.icMoon).getRotation(), 1);
            b.performClick();
            assertTrue(b.isSelected());
            assertEquals(VISIBLE, group.getVisibility());
            // These are Julian-day values; toDateArray turns each one into year, month, day, hour,
            // minute and second, which the test treats as GMT.
            double[] jd = {c.sun.rise, c.sun.transit, c.sun.set, c.moon.rise, c.moon.transit, c.moon.set};
            int[] ids = {R.id.txtSunRise, R.id.txtSunTop, R.id.txtSunSet, R.id.txtMoonRise, R.id.txtMoonTop,
                    R.id.txtMoonSet};
            var hm = DateTimeFormatter.ofPattern("HH:mm");
            for (int i = 0; i < 6; i++) {
                int[] d = SunMoonCalculator.toDateArray(jd[i]);
                var t = LocalDateTime.of(d[0], d[1], d[2], d[3], d[4], d[5]);
                // For example, a GMT time of 01:00 must read "06:30 LOC", then a newline, then
                // "01:00 GMT".
                assertEquals(t.plusMinutes(330).format(hm) + " LOC\n" + t.format(hm) + " GMT", text(a, ids[i]));
            }
            // btnInfo1 also closes the times panel and deselects btnInfo.
            a.findViewById(R.id.btnInfo1).performClick();
            assertFalse(b.isSelected());
            assertEquals(GONE, group.getVisibility());
        } finally {
            TimeZone.setDefault(tz);
            DateTimeZone.setDefault(dtz);
        }
    }
}
