// Stand-in for Google Play services location (absent here): holds no states.
package com.google.android.gms.location;

import android.content.Intent;

public class LocationSettingsStates {
    public static LocationSettingsStates fromIntent(Intent intent) {
        return new LocationSettingsStates();
    }
}
