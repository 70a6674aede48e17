// Stand-in for the Google Maps marker options: collects what the new Marker copies.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    LatLng position;
    String title;
    boolean visible = true;
    boolean draggable;
    BitmapDescriptor icon;
    float zIndex;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    // Nothing is drawn, so where the icon sits on the point does not matter.
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
