/* Stand-in for Google Maps' Marker: what the map keeps of one marker. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    /**
     * Never changes here, even when draggable, while Google Maps updates a dragged marker's
     * position.
     */
    private LatLng position;
    public final String title;
    public final String snippet;
    public final boolean draggable;
    public BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(0f);
    private Object tag;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.draggable = options.draggable;
    }

    public LatLng getPosition() { return position; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public void remove() {
        map.markers.remove(this);
    }
}
