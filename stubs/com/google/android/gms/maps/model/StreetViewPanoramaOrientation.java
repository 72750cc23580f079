/*
 * Stand-in for the maps SDK's panorama orientation (Street View needs Google Play services, which
 * can't run here).
 */
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaOrientation {
    public final float tilt;
    public final float bearing;

    public StreetViewPanoramaOrientation(float tilt, float bearing) {
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
