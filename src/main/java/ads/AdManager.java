/*
 * Places ads. The constructor builds one interstitial for the object's lifetime and starts loading
 * it at once, and getInterstitialAd hands out that same object. loadInterstitial loads it again.
 * Each loadBanner call makes a new 50-high banner, adds it to the given frame and then starts its
 * load.
 */
package ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

/**
 * Banner and interstitial ads through the ad SDK. The interstitial is created and loaded once.
 */
public class AdManager {
    String bannerPlacementId = "YOUR_BANNER_PLACEMENT_ID";
    String interstitialPlacementId = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    private final Context context;
    private final InterstitialAd interstitialAd;

    public AdManager(Context context) {
        this.context = context;
        interstitialAd = new InterstitialAd(context, interstitialPlacementId);
        interstitialAd.loadAd();
    }

    public void loadBanner(FrameLayout frame) {
        AdView adView = new AdView(context, bannerPlacementId, AdSize.BANNER_HEIGHT_50);
        frame.addView(adView);
        adView.loadAd();
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void loadInterstitial() {
        interstitialAd.loadAd();
    }
}
