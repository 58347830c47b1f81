// Stand-in for Google Play services location (absent here): hands on to Android's LocationManager.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    // Static, so updates can be removed through another client instance.
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    // The most recent last known location among the enabled providers, or null.
    public Task<Location> getLastLocation() {
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return new Task<>(best, null);
    }

    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = location -> callback.onLocationResult(
                LocationResult.create(Collections.singletonList(location)));
        listeners.put(callback, listener);
        // Unlike the fused provider, which merges its sources into one stream, this registers with
        // every enabled provider, so the callback gets each provider's fixes separately, one
        // location per result.
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, request.interval, 0, listener, looper);
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
    }
}
