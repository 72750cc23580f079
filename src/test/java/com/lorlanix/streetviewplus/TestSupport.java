/*
 * Gives the Robolectric tests one way to start MapsActivity and look inside the map and panorama
 * it drives. launch runs the activity's lifecycle, gives it window focus, then pumps the main
 * looper until the panorama camera's tilt reads 1. Every wait alternates looper idling with short
 * real sleeps, so work posted from other threads also gets to run. The accessors read private
 * fields by reflection, so those field names must match the ones in GoogleMap, StreetViewPanorama,
 * Marker, BitmapDescriptor and TileOverlay.
 */
package com.lorlanix.streetviewplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.UrlTileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: starting MapsActivity as the phone would, and reading the stand-ins. */
class TestSupport {

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Lets the main thread run until done holds, for up to 5 s of real time. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 25 ms sleep make the 5 s; if done never holds, this returns after them
        // without failing.
        runFor(200, done);
    }

    /** Lets the main thread and the network calls run for 1.5 s. */
    static void settle() throws InterruptedException {
        runFor(60, () -> false);
    }

    private static void runFor(int rounds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Runs what was posted during the last sleep, or what is already queued when done held
        // from the start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches MapsActivity and waits for the start-up timer to open the panorama. */
    static ActivityController<MapsActivity> launch() throws InterruptedException {
        final ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        controller.windowFocusChanged(true);
        // The panorama camera starts at tilt 0, so tilt 1 shows that something has set it.
        waitUntil(() -> panorama(controller.get()).getPanoramaCamera().tilt == 1);
        return controller;
    }

    static GoogleMap map(MapsActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    static StreetViewPanorama panorama(MapsActivity activity) {
        // The panorama fragment is a framework Fragment, so it is found through
        // getFragmentManager, not the support manager used for the map.
        return ((StreetViewPanoramaFragment) activity.getFragmentManager().findFragmentById(R.id.map2)).getStreetViewPanorama();
    }

    static StreetViewPanoramaLocation location(MapsActivity activity) {
        return ReflectionHelpers.getField(panorama(activity), "location");
    }

    /** Asserts that the panorama stands at the longitude given and that the peg and the map follow it. */
    static void assertPanoramaAt(MapsActivity activity, double longitude) {
        LatLng place = location(activity).position;
        // The panorama snaps to a grid of 2^-20 degree (about 9.5e-7), so with this 1e-9 tolerance
        // the expected longitude must itself be a grid point.
        assertEquals(longitude, place.longitude, 1e-9);
        // assertSame needs the very LatLng object that was reported, so the marker and the camera
        // must be set from it, not from a copy.
        assertSame(place, markers(activity).get(0).getPosition());
        assertSame(place, map(activity).getCameraPosition().target);
    }

    static List<Marker> markers(MapsActivity activity) {
        return ReflectionHelpers.getField(map(activity), "markers");
    }

    /** The colour at a bitmap's centre, which tells the placeholder images apart. */
    static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static Bitmap icon(Marker marker) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(marker, "icon"), "bitmap");
    }

    /** Whether a coverage overlay on the map gives tiles. */
    static boolean coverageShown(MapsActivity activity) {
        List<TileOverlay> overlays = ReflectionHelpers.getField(map(activity), "tileOverlays");
        for (TileOverlay overlay : overlays) {
            UrlTileProvider tiles = ReflectionHelpers.getField(overlay, "tileProvider");
            // Only a non-null URL for x 1, y 2, zoom 3 counts; an overlay whose provider returns
            // null there is taken as no coverage.
            if (tiles.getTileUrl(1, 2, 3) != null) {
                return true;
            }
        }
        return false;
    }
}
