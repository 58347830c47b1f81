package com.sellelix.zoomhdcamera.adhelper;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Starts the ads SDK once per process, skipping the call when it is already initialized. When the
 * listener hears that initialization finished, it logs the SDK's message under the
 * "FBAudienceNetwork" tag.
 */
public class AudienceNetworkInitializer implements AudienceNetworkAds.InitListener {

    static void initAudienceNetwork(Context context) {
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(new AudienceNetworkInitializer())
                    .initialize();
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        Log.d("FBAudienceNetwork", result.getMessage());
    }
}
