/*
 * Stand-in for the maps SDK's tile overlay options (Google's maps need Google Play services,
 * which can't run here).
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider provider) {
        tileProvider = provider;
        return this;
    }
}
