/*
 * Robolectric tests of the app's start flow: SDK start-up, the splash banner, the start button's
 * path through the camera permission screen, the purchase that removes ads, and the exit dialog.
 * Each test gets a fresh AdManager subclass that counts loadInterstitial calls in asked, so tests
 * can assert how many interstitials were requested. The helpers next and answer consume
 * Robolectric's queue of started intents, so each call matches exactly one start.
 */
package com.sellelix.zoomhdcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellelix.zoomhdcamera.adhelper.Pasa_N_Ac;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import ads.AdManager;
import billing.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String[] CAM = {Manifest.permission.CAMERA};
    /**
     * The cast holds only while the manifest's application class is Pasa_N_Ac; tests read and
     * replace its static adManager and billingClient.
     */
    private final Pasa_N_Ac app = (Pasa_N_Ac) RuntimeEnvironment.getApplication();
    private int asked;
    private String bought;

    @Before
    public void setUp() {
        Phone.setUp(1);
        // Replaced before each test because the field is static: the anonymous subclass captures
        // this test instance, so asked counts only this test's requests, and super keeps the
        // normal loading.
        Pasa_N_Ac.adManager = new AdManager(app) {
            @Override
            public void loadInterstitial() {
                asked++;
                super.loadInterstitial();
            }
        };
    }

    private Splash_Activity splash() {
        // setup() drives create, start and resume and makes the view visible, so clicks and back
        // presses work at once.
        return Robolectric.buildActivity(Splash_Activity.class).setup().get();
    }

    private static FrameLayout banner(Activity a) {
        return a.findViewById(R.id.fbbanner);
    }

    // The system's answer to the pending permission request.
    private static void answer(Activity a, int result) {
        // Activity.requestPermissions goes out as a start-for-result, so delivering this result
        // with the names and grant codes makes the framework call onRequestPermissionsResult;
        // taking the next started intent consumes it, so every call needs a fresh request.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", CAM)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    private static String next(Activity a) {
        // Pops the next started intent, so a later call sees the start after this one.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void appStartsSdksAndSplashShowsBanner() {
        assertTrue(AudienceNetworkAds.isInitialized(app));
        assertNotNull(Pasa_N_Ac.billingClient);
        assertTrue(ImageLoader.getInstance().isInited());
        Splash_Activity s = splash();
        assertEquals(View.VISIBLE, s.findViewById(R.id.icon).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.inapp).getVisibility());
        assertTrue(banner(s).getChildAt(0) instanceof AdView);
    }

    @Test
    public void startOpensCameraOrPermissionsAndAsksForAd() {
        Splash_Activity s = splash();
        s.findViewById(R.id.icon).performClick();
        assertEquals(PermissionsActivity.class.getName(), next(s));
        shadowOf(app).grantPermissions(CAM);
        s.findViewById(R.id.icon).performClick();
        assertEquals(MainActivity.class.getName(), next(s));
        // One request per click, whichever screen opened.
        assertEquals(2, asked);
    }

    @Test
    public void permissionsScreenAsksUntilGranted() {
        PermissionsActivity p = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        assertArrayEquals(CAM, shadowOf(p).getLastRequestedPermission().requestedPermissions);
        answer(p, PackageManager.PERMISSION_DENIED);
        assertEquals(View.VISIBLE, p.findViewById(R.id.layDenied).getVisibility());
        // The second answer below works only if this click issued a new permission request.
        p.findViewById(R.id.btnAskAgain).performClick();
        assertEquals(View.GONE, p.findViewById(R.id.layDenied).getVisibility());
        answer(p, PackageManager.PERMISSION_GRANTED);
        assertEquals(MainActivity.class.getName(), next(p));
        assertTrue(p.isFinishing());
    }

    @Test
    public void purchaseRemovesAds() {
        Pasa_N_Ac.billingClient = new BillingManager(app, "", app) {
            @Override
            public void purchase(Activity a, String id) {
                bought = id;
                super.purchase(a, id);
            }
        };
        splash().findViewById(R.id.inapp).performClick();
        assertEquals(Pasa_N_Ac.appId, bought);
        // purchase() reports BILLING_UNAVAILABLE to the app's handler, so the stored flag stays
        // false and the banner keeps its ad.
        assertFalse(app.getSharedPreferences("HayYaNahe", 0).getBoolean("value", false));
        assertEquals(1, banner(splash()).getChildCount());
        // Calls the purchase callback directly; loadPurchaseState then rereads the stored state
        // before the next splash is built, and that splash must drop the banner and skip
        // interstitial requests.
        app.onProductPurchased("x", null);
        Pasa_N_Ac.loadPurchaseState();
        Splash_Activity s = splash();
        assertEquals(0, banner(s).getChildCount());
        s.findViewById(R.id.icon).performClick();
        assertEquals(0, asked);
    }

    @Test
    public void exitDialogExitsOrStaysWithAd() {
        Splash_Activity s = splash();
        s.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_positive).performClick();
        assertTrue(s.isFinishing());
        s = splash();
        s.onBackPressed();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_negative).performClick();
        assertFalse(d.isShowing());
        assertFalse(s.isFinishing());
        // One interstitial request across both rounds together.
        assertEquals(1, asked);
    }
}
