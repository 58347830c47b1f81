/*
 * Tests of the gallery grid, the PhotoViewActivity pager and how MainActivity opens them; all of
 * them read the shared MediaRepository. setUp grants every permission, roots public directories at
 * external storage and empties FileProvider's cached roots. media writes files into the app folder
 * with falling modification times and reloads the repository. open builds an activity and records
 * its controller, and tearDown destroys each recorded controller. Started intents are read back
 * from the shadows and not launched, so a test opens the next screen itself with the captured
 * intent.
 */
package com.sellelix.zoomhdcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import media.MediaRepository;
import zoom.ZoomableImageView;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * This authority is used to build the expected content URIs, so it has to be the same
     * authority the app passes to FileProvider.
     */
    private static final String AUTH = "com.sellelix.zoomhdcamera.provider";
    private final MediaRepository repo = MediaRepository.getInstance();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Phone.setUp(1, Phone.ALL);
        // Pictures under the storage root, as on a phone; drop FileProvider's roots of the last test.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // sCache holds FileProvider's path roots per authority; clearing it makes the next
        // getUriForFile read its roots against this test's storage paths.
        Field c = FileProvider.class.getDeclaredField("sCache");
        c.setAccessible(true);
        ((Map<?, ?>) c.get(null)).clear();
    }

    // Closes the screens, so that an image the loader ends late finds no window of this test in the next.
    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> c, Intent i) {
        // setup takes the activity through create, start and resume before the test reads it.
        ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
        opened.add(a);
        return a.get();
    }

    // Newest first.
    private File[] media(String... names) throws Exception {
        File dir = Phone.folder();
        dir.mkdirs();
        File[] fs = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            fs[i] = new File(dir, names[i]);
            FileOutputStream out = new FileOutputStream(fs[i]);
            // A .jpg gets a real 4×4 JPEG so that it can be decoded, while any other name, such as
            // .mp4, is left as an empty file.
            if (names[i].endsWith("jpg")) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            out.close();
            // Times are 1_700_000_000_000 minus i minutes, so names[0] is the newest and each
            // later name is one minute older, which keeps repository order the same as array
            // order.
            fs[i].setLastModified(1_700_000_000_000L - i * 60_000L);
        }
        repo.load();
        return fs;
    }

    private PhotoViewActivity viewer(int pos) {
        Intent i = new Intent().putExtra("pos", pos);
        return open(PhotoViewActivity.class, i);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Sends a touch down and a touch up 50 ms apart at (5, 5), then runs main-looper tasks due
     * within 500 ms, so handling posted with a delay after the tap is done before the asserts.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * Takes the next started intent and checks the class it targets; a missing intent ends in a
     * NullPointerException.
     */
    private static Intent next(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Clicks delete and returns the latest dialog after checking that its title names the media
     * kind.
     */
    private static AlertDialog delete(Activity a, String title) {
        a.findViewById(R.id.btnDelete).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, text(d.findViewById(androidx.appcompat.R.id.alertTitle)));
        return d;
    }

    @Test
    public void galleryOpensGridAndViewer() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        // With an empty repository, the gallery button starts only the gallery, with no viewer.
        main.findViewById(R.id.imgGallery).performClick();
        GalleryActivity g = open(GalleryActivity.class, next(main, GalleryActivity.class));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, ((GridView) g.findViewById(R.id.gridView)).getAdapter().getCount());
        media("a.jpg", "b.mp4", "c.jpg");
        // With media present, the same button starts the viewer at position 0 and then the
        // gallery, in that order in the queue.
        main.findViewById(R.id.imgGallery).performClick();
        assertEquals(0, next(main, PhotoViewActivity.class).getIntExtra("pos", -1));
        g = open(GalleryActivity.class, next(main, GalleryActivity.class));
        GridView grid = g.findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());
        // Clicking item 2 starts the viewer for a result. That launch appears both in the
        // for-result record and in the started-intent queue, each with pos 2.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(2, shadowOf(g).getNextStartedActivityForResult().intent.getIntExtra("pos", -1));
        assertEquals(2, next(g, PhotoViewActivity.class).getIntExtra("pos", -1));
    }

    @Test
    public void viewerBrowsesTogglesBarsAndGoesBack() throws Exception {
        String[] n = new String[21];
        for (int i = 0; i < n.length; i++) {
            // There are 21 names, and only index 1 is a video ("b.mp4"). Being newest first, page
            // i shows names[i].
            n[i] = i == 1 ? "b.mp4" : i + ".jpg";
        }
        media(n);
        PhotoViewActivity a = viewer(0);
        ViewPager vp = a.findViewById(R.id.viewPager);
        View bar = a.findViewById(R.id.layBar), bottom = a.findViewById(R.id.bottomBar);
        // The title counts from one: page 0 of 21 reads "1/21".
        assertEquals("1/21", text(a.findViewById(R.id.txtTitle)));
        assertTrue(vp.getChildAt(0) instanceof ZoomableImageView);
        // The video's page holds a child view tagged with the file path.
        assertSame(vp.getChildAt(1), vp.findViewWithTag(repo.getPath(1)).getParent());
        vp.setCurrentItem(1);
        assertEquals("2/21", text(a.findViewById(R.id.txtTitle)));
        // One tap hides both bars and a second tap shows them again.
        tap(vp.getChildAt(0));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        tap(vp.getChildAt(0));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // Back from page 3 finishes the viewer with RESULT_OK, and its result intent goes to the
        // gallery below.
        vp.setCurrentItem(3);
        a.findViewById(R.id.btnBack).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The grid, tapped (touch mode) and back from the viewer, shows the item last viewed.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The gallery is paused before the result arrives, as it would be under the viewer, and
        // resumed afterwards. Its grid must then start at item 3.
        ActivityController<GalleryActivity> g = Robolectric.buildActivity(GalleryActivity.class).setup().pause();
        opened.add(g);
        g.get().onActivityResult(1, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        g.resume();
        Phone.idle();
        assertEquals(3, ((GridView) g.get().findViewById(R.id.gridView)).getFirstVisiblePosition());
    }

    @Test
    public void playIconOpensVideoThroughProvider() throws Exception {
        File[] f = media("a.jpg", "b.mp4");
        PhotoViewActivity a = viewer(1);
        a.findViewById(R.id.viewPager).findViewWithTag(f[1].getAbsolutePath()).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(FileProvider.getUriForFile(a, AUTH, f[1]), i.getData());
        assertEquals("video/*", i.getType());
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareOffersPhotoOrVideoThroughProvider() throws Exception {
        File[] f = media("a.jpg", "b.mp4");
        PhotoViewActivity a = viewer(0);
        String[] titles = {"Share Image", "Share Video"};
        for (int n = 0; n < 2; n++) {
            ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(n, false);
            a.findViewById(R.id.btnShare).performClick();
            Intent c = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, c.getAction());
            assertEquals(titles[n], c.getStringExtra(Intent.EXTRA_TITLE));
            // The chooser wraps the send intent, whose EXTRA_STREAM is the provider URI of the
            // file on page n.
            Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(FileProvider.getUriForFile(a, AUTH, f[n]), s.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void deleteAsksThenRemovesAndFinishesOnLast() throws Exception {
        File[] f = media("a.jpg", "b.mp4");
        PhotoViewActivity a = viewer(1);
        ViewPager vp = a.findViewById(R.id.viewPager);
        // The negative button keeps both the file and the entry.
        delete(a, "Delete video").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.idle();
        assertTrue(f[1].exists());
        assertEquals(2, repo.getCount());
        delete(a, "Delete video").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Let the pager's smooth scroll end.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // computeScroll steps the pager's scroller so that it lands on the remaining page before
        // the title is read.
        vp.computeScroll();
        vp.computeScroll();
        Phone.idle();
        assertFalse(f[1].exists());
        assertEquals(1, repo.getCount());
        assertEquals("1/1", text(a.findViewById(R.id.txtTitle)));
        // Deleting the last entry empties the repository and finishes the viewer.
        delete(a, "Delete photo").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertFalse(f[0].exists());
        assertEquals(0, repo.getCount());
        assertTrue(a.isFinishing());
    }
}
