// Stand-in for the Audience Network ads SDK (not served here): settings are ignored.
package com.facebook.ads;

public class AdSettings {
    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CRASH_DEBUG_MODE
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    }
}
