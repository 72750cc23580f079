/*
 * Stand-in for the maps SDK's panorama location (Street View needs Google Play services, which
 * can't run here): a panorama id and where it stands.
 */
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaLocation {
    public final String panoId;
    public final LatLng position;

    public StreetViewPanoramaLocation(String panoId, LatLng position) {
        this.panoId = panoId;
        this.position = position;
    }
}
