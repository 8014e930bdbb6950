/* Stand-in for Google Maps' BitmapDescriptor: a default marker image of one hue. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) { this.hue = hue; }
}
