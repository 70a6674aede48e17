// Stand-in for the fused location client: asks Android's LocationManager for GPS fixes.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, android.location.LocationListener> locationListeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    // Asking again with the same callback replaces its earlier request.
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        android.location.LocationListener forwarder =
                location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        // Only GPS is asked for, and the request's priority and fastest interval are ignored,
        // unlike the real client, which combines providers according to priority.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(),
                request.getSmallestDisplacement(), forwarder, looper);
        android.location.LocationListener previous = locationListeners.put(callback, forwarder);
        if (previous != null) {
            locationManager.removeUpdates(previous);
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener forwarder = locationListeners.remove(callback);
        if (forwarder != null) {
            locationManager.removeUpdates(forwarder);
        }
    }
}
