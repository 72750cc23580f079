/*
 * Stand-in for the maps SDK's URL tile provider (Google's maps need Google Play services, which
 * can't run here): there is no renderer to fetch its tiles.
 */
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
    /**
     * Width and height are ignored here; the SDK's keeps them as the tile size.
     */
    public UrlTileProvider(int width, int height) {
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}
