// Stand-in for Google Play services location (absent here): clients handing on to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
