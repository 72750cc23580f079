/*
 * Stand-in for the maps SDK's marker options (Google's maps need Google Play services, which
 * can't run here).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String text) {
        title = text;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        icon = descriptor;
        return this;
    }

    /**
     * Ignored here; the SDK's options keep the anchor.
     */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
