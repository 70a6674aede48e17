// Stand-in for the fused location callback; subclasses override what they need.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
