/*
 * Stand-in for the maps SDK's tile overlay (Google's maps need Google Play services, which can't
 * run here): it keeps its provider and fade-in, and leaves its map's list when removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> map;
    private final TileProvider tileProvider;
    private boolean fadeIn = true;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> map) {
        this.map = map;
        tileProvider = options.tileProvider;
    }

    public void setFadeIn(boolean fade) {
        fadeIn = fade;
    }

    public void remove() {
        map.remove(this);
    }
}
