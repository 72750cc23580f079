/*
 * Stand-in for the maps SDK's tile provider (Google's maps need Google Play services, which can't
 * run here).
 */
package com.google.android.gms.maps.model;

/**
 * No getTile method here, unlike the SDK's.
 */
public interface TileProvider {
}
