/*
 * Robolectric tests of MainActivity's camera screen. Each test prepares the simulated device
 * through Phone.setUp, with 1 or 2 as the first argument to set the camera count, as
 * switchOpensOtherCameraOrIsHiddenWithOne shows. It then starts a fresh activity and checks camera
 * parameters, preview filters, view states and started intents. The helpers read the current
 * Camera's parameters, take the preview as the first child of layRoot, drag the zoom roller with
 * touch events and send accelerometer readings. A later start within one test sees the settings an
 * earlier activity saved, which settingsSurvivePauseAndNewStart checks.
 */
package com.sellelix.zoomhdcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import filters.*;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    /**
     * setup runs create, start, resume and makes the window visible, then returns the live
     * activity.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Camera.Parameters par(MainActivity a) {
        return Phone.camera(a).getParameters();
    }

    private static View preview(MainActivity a) {
        return ((ViewGroup) a.findViewById(R.id.layRoot)).getChildAt(0);
    }

    private static String txt(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Presses at x 0 and moves through each given x at y 10. No ACTION_UP is sent, so every call
     * starts a new drag from 0.
     */
    private static void drag(MainActivity a, float... xs) {
        View r = a.findViewById(R.id.roll);
        r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        for (float x : xs) {
            r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
    }

    /**
     * Sends two accelerometer readings one unit apart on x (sensor type 1 is the accelerometer),
     * so the listener sees a small movement; x sets the starting value.
     */
    private static void shake(MainActivity a, float x) {
        SensorManager sm = a.getSystemService(SensorManager.class);
        for (float v : new float[]{x, x + 1}) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sm.getDefaultSensor(1)).setValues(new float[]{v, 0, 9}).build());
        }
    }

    @Test
    public void opensCameraIntoPreviewOrAsksForPermission() {
        // Only CAMERA is granted here, which is enough for the preview checks.
        Phone.setUp(1, Manifest.permission.CAMERA);
        MainActivity a = start();
        assertEquals("auto", par(a).getFocusMode());
        assertTrue(shadowOf(Phone.camera(a)).isPreviewing());
        assertSame(((FilterCameraView) preview(a)).getHolder(), shadowOf(Phone.camera(a)).getPreviewDisplay());
        // With the permission revoked, a new MainActivity must hand off to PermissionsActivity and
        // finish itself.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        a = start();
        assertEquals(PermissionsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void rollerZoomsSlidersSetFiltersAndResetRestores() {
        Phone.setUp(1, Phone.ALL);
        MainActivity a = start();
        // A 150 px drag moves the shown zoom from 1.0X to 2.5X and the camera zoom index to 1. The
        // second drag, again from x 0, raises the index to 2.
        drag(a, 150);
        assertEquals("2.5X", txt(a, R.id.txtZoom));
        assertEquals(1, par(a).getZoom());
        drag(a, 150);
        assertEquals(2, par(a).getZoom());
        // Filter chain positions as the assertions use them: 0 transform, 2 saturation, 3
        // exposure.
        List<Filter> f = ((FilterCameraView) preview(a)).getFilter().getFilters();
        // The scale term is 4/3 after two drags, and reset brings it back to 1.
        assertEquals(4f / 3, ((TransformFilter) f.get(0)).getMatrix()[0], 1e-4);
        ((SeekBar) a.findViewById(R.id.exposureSeekBar)).setProgress(70);
        ((SeekBar) a.findViewById(R.id.saturationSeekBar)).setProgress(25);
        // Exposure progress 70 gives 1.5 and saturation progress 25 gives 0.5.
        assertEquals(1.5f, ((ExposureFilter) f.get(3)).getExposure(), 1e-4);
        assertEquals(0.5f, ((SaturationFilter) f.get(2)).getSaturation(), 1e-4);
        // Reset must restore the zoom text, the camera zoom and every filter value checked above.
        a.findViewById(R.id.btnReset).performClick();
        assertEquals("1.0X", txt(a, R.id.txtZoom));
        assertEquals(0, par(a).getZoom());
        assertEquals(1f, ((TransformFilter) f.get(0)).getMatrix()[0], 1e-4);
        assertEquals(0f, ((ExposureFilter) f.get(3)).getExposure(), 1e-4);
        assertEquals(1f, ((SaturationFilter) f.get(2)).getSaturation(), 1e-4);
    }

    @Test
    public void flashTogglesTorchOrSaysNoFlash() {
        Phone.setUp(1, Phone.ALL);
        MainActivity a = start();
        View b = a.findViewById(R.id.btnFlash);
        b.performClick();
        assertEquals("torch", par(a).getFlashMode());
        assertTrue(b.isSelected());
        b.performClick();
        assertEquals("off", par(a).getFlashMode());
        assertFalse(b.isSelected());
        // Without the flash feature, a new start must show the no-flash toast when the button is
        // tapped.
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        a = start();
        a.findViewById(R.id.btnFlash).performClick();
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchOpensOtherCameraOrIsHiddenWithOne() {
        Phone.setUp(1, Phone.ALL);
        // With one camera the switch button is INVISIBLE rather than GONE, so it still takes up
        // its space in the layout.
        assertEquals(View.INVISIBLE, start().findViewById(R.id.btnSwitchCamera).getVisibility());
        Phone.setUp(2, Phone.ALL);
        MainActivity a = start();
        Camera old = Phone.camera(a);
        // White balance is chosen before the switch, so the last assertion shows it is carried to
        // the newly opened camera.
        a.findViewById(R.id.btnCloudy).performClick();
        a.findViewById(R.id.btnSwitchCamera).performClick();
        // With two cameras the next id after 0 is 1, and the old Camera must be released.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(old).isReleased());
        assertEquals("cloudy-daylight", par(a).getWhiteBalance());
    }

    @Test
    public void focusFollowsStillnessOrTap() throws Exception {
        Phone.setUp(1, Phone.ALL);
        MainActivity a = start();
        // After nearly still readings, no focus is requested within 600 ms, but one is by 2 s. The
        // test sleeps in real time before each check.
        shake(a, 0);
        Thread.sleep(600);
        Phone.idle();
        assertFalse(shadowOf(Phone.camera(a)).hasRequestedAutoFocus());
        Thread.sleep(1400);
        Phone.idle();
        assertTrue(shadowOf(Phone.camera(a)).hasRequestedAutoFocus());
        // Completes the pending autofocus, so the later check starts with no request outstanding.
        shadowOf(Phone.camera(a)).invokeAutoFocusCallback(true, Phone.camera(a));
        View b = a.findViewById(R.id.btnFocus);
        // Turns motion focus off; after a shake and a 1.6 s wait, no autofocus may be requested.
        b.performClick();
        assertFalse(b.isSelected());
        shake(a, 5);
        Thread.sleep(1600);
        Phone.idle();
        assertFalse(shadowOf(Phone.camera(a)).hasRequestedAutoFocus());
        MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
        pc.x = pc.y = 100;
        pc.touchMajor = pc.touchMinor = 40;
        // A single-pointer press at (100, 100) with a 40 px touch size must set exactly one focus
        // area of positive height and show the focus marker.
        preview(a).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1,
                new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties()},
                new MotionEvent.PointerCoords[]{pc}, 0, 0, 1, 1, 0, 0, 0, 0));
        List<Camera.Area> ar = par(a).getFocusAreas();
        assertEquals(1, ar.size());
        assertTrue(ar.get(0).rect.top < ar.get(0).rect.bottom);
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgFocus).getVisibility());
    }

    @Test
    public void whiteBalanceButtonsSelectOneAndSetCamera() {
        Phone.setUp(1, Phone.ALL);
        MainActivity a = start();
        int[] ids = {R.id.btnAuto, R.id.btnDaylight, R.id.btnFluorescent, R.id.btnIncandescent, R.id.btnCloudy};
        String[] wb = {"auto", "daylight", "fluorescent", "incandescent", "cloudy-daylight"};
        // Clicking from last to first changes the selection on every click. Each time, only the
        // clicked button may be selected.
        for (int i = 4; i >= 0; i--) {
            a.findViewById(ids[i]).performClick();
            assertEquals(wb[i], par(a).getWhiteBalance());
            for (int j = 0; j < 5; j++) {
                assertEquals(i == j, a.findViewById(ids[j]).isSelected());
            }
        }
        // Toggling the flash twice must leave the chosen white balance and its selected button
        // unchanged.
        a.findViewById(ids[4]).performClick();
        a.findViewById(R.id.btnFlash).performClick();
        a.findViewById(R.id.btnFlash).performClick();
        assertEquals("cloudy-daylight", par(a).getWhiteBalance());
        assertTrue(a.findViewById(ids[4]).isSelected());
    }

    @Test
    public void targetAndCompassOverlaysToggle() {
        Phone.setUp(1, Phone.ALL);
        MainActivity a = start();
        for (int[] p : new int[][]{{R.id.btnTarget, R.id.imgTarget}, {R.id.btnCompass, R.id.layCompass}}) {
            View b = a.findViewById(p[0]);
            View g = a.findViewById(p[1]);
            // Both overlays start shown: the first click hides one and the second shows it again.
            b.performClick();
            assertFalse(b.isSelected());
            assertEquals(View.GONE, g.getVisibility());
            b.performClick();
            assertTrue(b.isSelected());
            assertEquals(View.VISIBLE, g.getVisibility());
        }
    }

    @Test
    public void clockShowsLocalAndGmtTimeEverySecond() {
        Phone.setUp(1, Phone.ALL);
        TimeZone tz = TimeZone.getDefault();
        // A fixed zone 5 hours east of GMT lets the test check the gap between the two printed
        // times.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            MainActivity a = start();
            TextView t = a.findViewById(R.id.txtDate);
            // The text is cleared, so the text read after one second of looper time must come from
            // the per-second update.
            t.setText("");
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            String s = t.getText().toString();
            // Expected format: three-letter month, two-digit day, four-digit year, then the LOCAL
            // and GMT times as two-digit hour and minute.
            assertTrue(s, s.matches("[A-Z][a-z]{2} \\d\\d  \\d{4}  LOCAL \\d\\d:\\d\\d  GMT \\d\\d:\\d\\d"));
            // Splitting on LOCAL, GMT and the colons puts local hour, local minute, GMT hour and
            // GMT minute at indices 1 to 4. For example, local 02 and GMT 21 give (2 - 21 + 24) %
            // 24 = 5.
            String[] p = s.split("LOCAL |  GMT |:");
            assertEquals(p[2], p[4]);
            assertEquals(5, (Integer.parseInt(p[1]) - Integer.parseInt(p[3]) + 24) % 24);
        } finally {
            TimeZone.setDefault(tz);
        }
    }

    @Test
    public void settingsSurvivePauseAndNewStart() {
        Phone.setUp(2, Phone.ALL);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        drag(a, 150);
        // Sets zoom 2.5X, motion focus off, target off, compass hidden, cloudy white balance and
        // camera 1 before the teardown.
        for (int id : new int[]{R.id.btnFocus, R.id.btnTarget, R.id.btnCompass, R.id.btnCloudy, R.id.btnSwitchCamera}) {
            a.findViewById(id).performClick();
        }
        // The activity goes through pause, stop and destroy, and a brand-new start must show every
        // setting chosen above.
        c.pause().stop().destroy();
        a = start();
        assertEquals("2.5X", txt(a, R.id.txtZoom));
        assertFalse(a.findViewById(R.id.btnFocus).isSelected());
        assertFalse(a.findViewById(R.id.btnTarget).isSelected());
        assertEquals(View.GONE, a.findViewById(R.id.layCompass).getVisibility());
        assertTrue(a.findViewById(R.id.btnCloudy).isSelected());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals("cloudy-daylight", par(a).getWhiteBalance());
    }

    @Test
    public void refusedPermissionShowsInfoPanel() {
        Phone.setUp(1, Manifest.permission.CAMERA);
        MainActivity a = start();
        // Capture asks for a permission that was not granted in setUp, using request code 100.
        a.findViewById(R.id.btnCapture).performClick();
        ShadowActivity.PermissionsRequest q = shadowOf(a).getLastRequestedPermission();
        assertEquals(100, q.requestCode);
        int[] no = {PackageManager.PERMISSION_DENIED};
        a.onRequestPermissionsResult(100, q.requestedPermissions, no);
        ViewGroup info = a.findViewById(R.id.layInfo);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(a.getString(R.string.capture_permission), txt(a, R.id.txtInfo));
        // The first back press only closes the info panel. With the panel closed, the next back
        // press finishes the activity.
        a.onBackPressed();
        assertEquals(View.GONE, info.getVisibility());
        assertFalse(a.isFinishing());
        a.onRequestPermissionsResult(100, q.requestedPermissions, no);
        // The panel's second child must open this app's details page in system settings and hide
        // the panel.
        info.getChildAt(1).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:com.sellelix.zoomhdcamera", i.getDataString());
        assertEquals(View.GONE, info.getVisibility());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
