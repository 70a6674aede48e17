// Stand-in for a Google Maps marker: a copy of its options, kept in its map's marker list.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> markers;
    private final LatLng position;
    private final String title;
    private final boolean visible;
    private final boolean draggable;
    private final BitmapDescriptor icon;
    private final float zIndex;

    // markers is the owning GoogleMap's list, which remove() takes this out of.
    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        position = options.position;
        title = options.title;
        visible = options.visible;
        draggable = options.draggable;
        icon = options.icon;
        zIndex = options.zIndex;
    }

    public void remove() {
        markers.remove(this);
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}
