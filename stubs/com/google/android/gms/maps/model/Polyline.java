// Stand-in for a Google Maps polyline: a copy of its options, kept in its map's polyline list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final List<Polyline> polylines;
    private final List<LatLng> points;
    private final int color;
    private boolean visible;
    private float width;

    // polylines is the owning GoogleMap's list, which remove() takes this out of.
    public Polyline(List<Polyline> polylines, PolylineOptions options) {
        this.polylines = polylines;
        points = new ArrayList<>(options.points);
        color = options.color;
        visible = options.visible;
        width = options.width;
    }

    public void remove() {
        polylines.remove(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
