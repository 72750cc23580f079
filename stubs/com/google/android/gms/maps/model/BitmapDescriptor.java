/*
 * Stand-in for the maps SDK's marker icon (Google's maps need Google Play services, which can't
 * run here): it holds the bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
