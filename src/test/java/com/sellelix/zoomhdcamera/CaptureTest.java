/*
 * Robolectric tests that drive MainActivity's capture and record buttons and check the shared
 * MediaRepository, the app's media folder and the media content provider. Each test first calls
 * Phone.setUp to register one camera and grant permissions, then builds the activity and clicks
 * its views. The main looper is advanced by hand, through Phone.idle or run, so that posted work
 * and the flash animation happen at points the asserts choose. The repository is read by index,
 * where index 0 is the entry the tests expect to be newest.
 */
package com.sellelix.zoomhdcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import host.MediaStoreProvider;
import java.io.File;
import java.time.Duration;
import media.MediaRepository;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    /**
     * Process-wide repository from getInstance; every assert on counts and paths goes through it.
     */
    private final MediaRepository list = MediaRepository.getInstance();

    /**
     * Advances the main looper clock in 20 ms steps while t is below ms, so ms is rounded up to a
     * multiple of 20. For example, run(120) takes six steps, and run(130) takes seven (t = 0, 20,
     * …, 120). Small steps run the tasks that fall due inside each window in time order.
     */
    private static void run(int ms) {
        for (int t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
    }

    // Photo: autofocus, then a timestamped JPEG in the folder, listed first, registered, flash shown.
    @Test
    public void photo() {
        // The returned provider lets the test read the rows the app inserts.
        MediaStoreProvider store = Phone.setUp(1, Phone.ALL);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Camera cam = Phone.camera(a);
        // A click only asks for autofocus; no picture is taken yet, which is why the count is
        // still 0.
        click(a, R.id.btnCapture);
        assertTrue(shadowOf(cam).hasRequestedAutoFocus());
        assertEquals(0, list.getCount());
        // With the choreographer paused, frame callbacks follow the looper clock, so the flash's
        // alpha changes only as run moves time forward.
        ShadowChoreographer.setPaused(true);
        // A successful autofocus result starts the shot, and idling lets the picture be saved and
        // listed.
        shadowOf(cam).invokeAutoFocusCallback(true, cam);
        Phone.idle();
        File f = new File(list.getPath(0));
        assertTrue(f.length() > 0);
        assertEquals(Phone.folder(), f.getParentFile());
        // The name is eight digits, an underscore and six digits, such as 12345678_123456.jpg.
        assertTrue(f.getName(), f.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        // The provider holds two rows, and row 0 carries the new photo's absolute path in its
        // _data column.
        assertEquals(2, store.rows.size());
        assertEquals(f.getAbsolutePath(), store.rows.get(0).getAsString("_data"));
        View anim = a.findViewById(R.id.viewAnim);
        // After 120 ms the flash view is part-way through its fade, with alpha strictly between 0
        // and 1. After 200 ms more (320 ms in all) its alpha is exactly 0.
        run(120);
        assertTrue(anim.getAlpha() > 0 && anim.getAlpha() < 1);
        run(200);
        assertEquals(0, anim.getAlpha(), 0);
    }

    // Video: buttons locked, duration runs, a photo meanwhile skips autofocus; a second click stops
    // and registers it as a video.
    @Test
    public void video() throws Exception {
        Phone.setUp(1, Phone.ALL);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView duration = a.findViewById(R.id.txtDuration);
        View rec = a.findViewById(R.id.btnRecord), gal = a.findViewById(R.id.imgGallery);
        View sw = a.findViewById(R.id.btnSwitchCamera);
        // Starting a recording creates its .mp4 in the folder right away, and it is the only file
        // there.
        rec.performClick();
        assertTrue(rec.isSelected());
        File[] files = Phone.folder().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d{8}_\\d{6}\\.mp4"));
        // The gallery and camera-switch buttons stay disabled for as long as the recording runs.
        assertFalse(gal.isEnabled() || sw.isEnabled());
        // The first tick comes a second after the start, on the timer's thread.
        for (int i = 0; i < 60 && duration.getText().toString().equals("00:00:00"); i++) {
            // This waits at most 60 × 50 ms = 3 s of real time, idling each round so that the tick
            // posted from the timer thread reaches the TextView.
            Thread.sleep(50);
            Phone.idle();
        }
        assertEquals("00:00:01", duration.getText().toString());
        click(a, R.id.btnCapture);
        // A photo taken while recording skips autofocus; idling then saves it at index 0.
        assertFalse(shadowOf(Phone.camera(a)).hasRequestedAutoFocus());
        Phone.idle();
        assertTrue(list.getPath(0).endsWith(".jpg"));
        // Stopping puts the video at index 0, ahead of the photo taken during the recording, and
        // its last insert goes to the video content URI.
        rec.performClick();
        assertEquals(files[0].getAbsolutePath(), list.getPath(0));
        var ins = shadowOf(a.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ins.get(ins.size() - 1).getUri());
        assertFalse(rec.isSelected());
        assertTrue(gal.isEnabled() && sw.isEnabled());
        assertEquals("00:00:00", duration.getText().toString());
    }

    // Leaving the screen while recording stops it and keeps the video.
    @Test
    public void pauseStopsRecording() {
        Phone.setUp(1, Phone.ALL);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        click(c.get(), R.id.btnRecord);
        // Pausing the activity mid-recording must end the recording and still list the .mp4 as the
        // single entry.
        c.pause();
        assertFalse(c.get().findViewById(R.id.btnRecord).isSelected());
        assertEquals(1, list.getCount());
        assertTrue(list.getPath(0).endsWith(".mp4"));
    }

    // Refused storage (100) or storage+audio (101): the info panel says why.
    @Test
    public void refusedPermissions() {
        // Only CAMERA is granted, so capture has to ask for storage, with request code 100.
        Phone.setUp(1, Manifest.permission.CAMERA);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView info = a.findViewById(R.id.txtInfo);
        // -1 is PackageManager.PERMISSION_DENIED and 0 is PERMISSION_GRANTED.
        int[] no = {-1};
        click(a, R.id.btnCapture);
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        // The permission names are left null; only the request code and the grant results are
        // supplied.
        a.onRequestPermissionsResult(100, new String[1], no);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layInfo).getVisibility());
        assertEquals(a.getString(R.string.capture_permission), info.getText().toString());
        click(a, R.id.btnRecord);
        assertEquals(101, shadowOf(a).getLastRequestedPermission().requestCode);
        // Recording asks for two permissions with code 101; the first is granted and the second
        // refused, so the record_permission text shows and recording does not start.
        a.onRequestPermissionsResult(101, new String[2], new int[]{0, -1});
        assertEquals(a.getString(R.string.record_permission), info.getText().toString());
        assertFalse(a.findViewById(R.id.btnRecord).isSelected());
        assertEquals(0, list.getCount());
    }

    // A new start lists the folder newest first; remove drops just that entry.
    @Test
    public void galleryList() throws Exception {
        Phone.setUp(1, Phone.ALL);
        File d = Phone.folder();
        d.mkdirs();
        String[] names = {"b.jpg", "c.mp4", "a.jpg"};
        for (int i = 0; i < 3; i++) {
            File f = new File(d, names[i]);
            assertTrue(f.createNewFile());
            f.setLastModified(1_000_000_000_000L - i * 60_000L);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(3, list.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(new File(d, names[i]).getAbsolutePath(), list.getPath(i));
        }
        list.remove(1);
        assertEquals(2, list.getCount());
        assertEquals(new File(d, "a.jpg").getAbsolutePath(), list.getPath(1));
    }
}
