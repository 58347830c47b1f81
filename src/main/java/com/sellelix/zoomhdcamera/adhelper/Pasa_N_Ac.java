/*
 * Application class that sets up shared services at process start and exposes them through static
 * members that activities use. onCreate stores the instance, initializes the ads SDK, billing, the
 * image loader and the media repository, and reads the saved ad-free flag. The static helpers
 * loadBanner and showInterstitial do nothing when that flag is set. They rely on onCreate having
 * run first, which Android ensures before any activity starts. A completed purchase is written to
 * preferences, and the lifecycle callbacks track whether an activity is resumed.
 */
package com.sellelix.zoomhdcamera.adhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sellelix.zoomhdcamera.R;

import ads.AdManager;
import base.BaseApplication;
import billing.BillingManager;
import billing.PurchaseDetails;
import media.MediaRepository;

public class Pasa_N_Ac extends BaseApplication implements Application.ActivityLifecycleCallbacks, BillingManager.BillingHandler {
    public static BillingManager billingClient;
    private static boolean adsDisabled;
    public static String appId = "com.sellelix.zoomhdcamera";
    String licenseKey = "YOUR_LICENSE_KEY";
    String logTag = "Logerror";
    static boolean inForeground;
    private static Pasa_N_Ac instance;
    public static AdManager adManager;

    /**
     * Reads the ad-free flag from private preferences (mode 0), defaulting to false. It goes
     * through the stored instance, so it works only after onCreate has assigned it.
     */
    public static void loadPurchaseState() {
        adsDisabled = instance.getSharedPreferences("HayYaNahe", 0).getBoolean("value", false);
    }

    public static Context getAppContext() {

        // Null until onCreate has run.
        return instance;
    }

    //for purchase
    public static void startPurchase(Activity activity) {

        billingClient.purchase(activity, appId);

    }


    @Override
    public void onBillingError(int response, Throwable error) {

    }


    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onProductPurchased(String productId, PurchaseDetails details) {
        // Saves the ad-free flag with a synchronous commit; loadPurchaseState is the code that
        // copies it into adsDisabled.
        SharedPreferences.Editor editor = getSharedPreferences("HayYaNahe", 0).edit();
        editor.putBoolean("value", true);
        editor.commit();
    }


    @Override
    public void onBillingInitialized() {
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // inForeground is true between an activity's resume and its pause. With several
        // activities, it reflects the latest of these events.
        inForeground = true;

    }

    @Override
    public void onActivityPaused(Activity activity) {
        inForeground = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AudienceNetworkInitializer.initAudienceNetwork(this);
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);

        // Billing is created before the purchase state and the image loader are set up, and this
        // instance receives its callbacks as the BillingHandler.
        billingClient = new BillingManager(Pasa_N_Ac.this, licenseKey, this);
        billingClient.initialize();

        registerActivityLifecycleCallbacks(this);
        loadPurchaseState();
        AudienceNetworkAds.initialize(getApplicationContext());
        adManager = new AdManager(instance);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(
                        new DisplayImageOptions.Builder().cacheInMemory(true)
                                .cacheOnDisk(true)
                                .showImageOnLoading(R.mipmap.ic_launcher)
                                .showImageForEmptyUri(R.mipmap.ic_launcher)
                                .showImageOnFail(R.mipmap.ic_launcher)
                                .considerExifParams(true).build())
                .diskCacheSize(50 * 1024 * 1024).build();
        ImageLoader.getInstance().init(config);
        // The media list is loaded once here, at process start.
        MediaRepository.getInstance().load();
        registerActivityLifecycleCallbacks(this);

    }


    public static void loadBanner(FrameLayout fl) {
        if (adsDisabled) {
            return;
        }
        adManager.loadBanner(fl);

    }

    public static void showInterstitial(Activity activity) {
        if (adsDisabled) {
            return;
        }

        // A ready interstitial is shown. Otherwise this call only starts a load, so the ad appears
        // on a later call.
        if (adManager.getInterstitialAd() != null && adManager.getInterstitialAd().isAdLoaded()) {
            adManager.getInterstitialAd().show();
        } else {
            adManager.loadInterstitial();
        }
    }
}
