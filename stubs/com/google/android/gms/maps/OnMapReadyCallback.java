/*
 * Stand-in for the maps SDK's callback (Google's maps need Google Play services, which can't run
 * here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
