// Stand-in for the fused location API: asks Android's LocationManager for GPS fixes through the client's context.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    FusedLocationProviderApi() {
    }

    // Asking again with the same listener replaces its earlier request.
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = locationManager(client);
        android.location.LocationListener forwarder = listener::onLocationChanged;
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(),
                request.getSmallestDisplacement(), forwarder, Looper.myLooper());
        android.location.LocationListener previous = client.getLocationListeners().put(listener, forwarder);
        if (previous != null) {
            manager.removeUpdates(previous);
        }
    }

    public Location getLastLocation(GoogleApiClient client) {
        // This stub returns only the GPS provider's last fix, while the Play services fused
        // provider may also draw on network sources.
        return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
