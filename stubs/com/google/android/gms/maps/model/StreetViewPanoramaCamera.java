/*
 * Stand-in for the maps SDK's panorama camera (Street View needs Google Play services, which
 * can't run here).
 */
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaCamera {
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public StreetViewPanoramaCamera(float zoom, float tilt, float bearing) {
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public StreetViewPanoramaOrientation getOrientation() {
        return new StreetViewPanoramaOrientation(tilt, bearing);
    }
}
