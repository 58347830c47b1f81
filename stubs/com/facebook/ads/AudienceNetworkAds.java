// Stand-in for the Audience Network ads SDK (not served here): initialising only records the flag.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static class InitResult {
        public String getMessage() {
            return "Audience Network stand-in initialized";
        }
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            initialized = true;
            if (listener != null) {
                listener.onInitialized(new InitResult());
            }
        }
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    /**
     * The context is ignored and only the flag is set, unlike the SDK, which starts its own
     * initialisation here.
     */
    public static void initialize(Context context) {
        initialized = true;
    }
}
