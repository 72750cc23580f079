/*
 * Checks how MapsActivity starts under Robolectric. Both panes must show, and the panorama, the
 * peg marker and the map camera must open at one shared position. That position comes from saved
 * preferences, or from the default locale when nothing is saved, and stopping the activity saves
 * the map zoom. The default locale is captured when each test instance is built and restored after
 * every test, so a locale set in one test never reaches the next.
 */
package com.lorlanix.streetviewplus;

import static com.lorlanix.streetviewplus.TestSupport.assertPanoramaAt;
import static com.lorlanix.streetviewplus.TestSupport.launch;
import static com.lorlanix.streetviewplus.TestSupport.location;
import static com.lorlanix.streetviewplus.TestSupport.map;
import static com.lorlanix.streetviewplus.TestSupport.markers;
import static com.lorlanix.streetviewplus.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void startOpensMapAndPanoramaAtStartPosition() throws Exception {
        MapsActivity activity = launch().get();
        assertTrue(activity.findViewById(R.id.fLay1).isShown());
        assertTrue(activity.findViewById(R.id.fLay2).isShown());

        StreetViewPanoramaLocation opened = location(activity);
        // With nothing saved, the run's default locale gives 40.748539, -73.984543 at zoom 16.
        assertEquals(40.748539, opened.position.latitude, 1e-6);
        assertEquals(-73.984543, opened.position.longitude, 1e-6);
        Marker peg = markers(activity).get(0);
        assertEquals("Street View", peg.getTitle());
        assertEquals(opened.position, peg.getPosition());
        CameraPosition camera = map(activity).getCameraPosition();
        assertEquals(opened.position, camera.target);
        assertEquals(16, camera.zoom, 0);
        // The opened panorama's id is written to the Id preference, where later launches read it.
        assertEquals(opened.panoId, prefs().getString("Id", ""));
    }

    @Test
    public void startPositionComesFromSavedPlaceElseLocale() throws Exception {
        // When nothing is saved the locale picks the start, and Japan gives latitude 35.681969.
        Locale.setDefault(Locale.JAPAN);
        assertEquals(35.681969, location(launch().get()).position.latitude, 1e-6);

        // An empty Id makes the start fall back to Lat, Lng and Zoom. 51.5 is exact as a float, so
        // it passes well within 1e-6.
        prefs().edit().putFloat("Lat", 51.5f).putFloat("Lng", -0.12f).putFloat("Zoom", 12).putString("Id", "").commit();
        MapsActivity activity = launch().get();
        assertEquals(51.5, location(activity).position.latitude, 1e-6);
        assertEquals(12, map(activity).getCameraPosition().zoom, 0);

        // A saved id is opened before the saved position, and the map and the peg follow it.
        prefs().edit().putString("Id", "pano:48.8584,2.2945").commit();
        assertPanoramaAt(launch().get(), 2.2945);
    }

    @Test
    public void stopSavesTheMapZoom() throws Exception {
        ActivityController<MapsActivity> controller = launch();
        // Zoom is overwritten with 3 while the activity runs, and stop must write the live map
        // zoom of 16 over it. That proves the saved value is read from the map, not from the
        // stored one.
        prefs().edit().putFloat("Zoom", 3).commit();
        controller.pause().stop();
        assertEquals(16, prefs().getFloat("Zoom", 0), 0);
    }
}
