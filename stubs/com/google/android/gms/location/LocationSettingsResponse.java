// Stand-in for Google Play services location (absent here).
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
