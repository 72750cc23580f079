/*
 * Stand-in for the maps SDK's UI settings (Google's maps need Google Play services, which can't
 * run here): there are no gestures or buttons to set.
 */
package com.google.android.gms.maps;

public class UiSettings {

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
