// Stand-in for Google Play services location (absent here): checks that a LocationManager provider is on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The request is ignored and GPS or network being on passes, unlike Play services, which
        // checks the settings against the request's needs.
        if (manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return new Task<>(new LocationSettingsResponse(), null);
        }
        return new Task<>(null, new ResolvableApiException("Location is turned off"));
    }
}
