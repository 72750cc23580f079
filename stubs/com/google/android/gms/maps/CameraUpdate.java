/*
 * Stand-in for the maps SDK's camera update (Google's maps need Google Play services, which can't
 * run here): it turns one camera position into the next.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition from);
}
