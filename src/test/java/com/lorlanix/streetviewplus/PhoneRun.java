/*
 * Nothing is asserted here: the run fails only if a step throws, and its output is the PNG file
 * plus the printed lines. Native graphics mode is needed so the decor view draws real pixels into
 * the bitmap.
 */
package com.lorlanix.streetviewplus;

import static com.lorlanix.streetviewplus.TestSupport.launch;
import static com.lorlanix.streetviewplus.TestSupport.location;
import static com.lorlanix.streetviewplus.TestSupport.map;
import static com.lorlanix.streetviewplus.TestSupport.markers;
import static com.lorlanix.streetviewplus.TestSupport.prefs;
import static com.lorlanix.streetviewplus.TestSupport.settle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.StubServer;

/**
 * The start: `mvn -q test -Dtest=PhoneRun` opens MapsActivity as a phone would, with the stub
 * server up and the "Server" setting pointing at it, lets the start-up timer and the network
 * answers run, writes the window to target/screen.png and prints where the panorama and the map
 * stand and which markers the map has.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneRun {

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer();
        // The Server preference is committed before launch, so it is already in place when the
        // activity first starts.
        prefs().edit().putString("Server", server.address()).commit();
        MapsActivity activity = launch().get();
        settle();

        View window = activity.getWindow().getDecorView();
        // The window must be laid out by now; a width or height of zero would make createBitmap
        // throw.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: target/screen.png");
        // location(activity) is read three times in one line, and each read is taken as the same
        // current location.
        System.out.println("Panorama: " + location(activity).panoId + " at " + location(activity).position.latitude
                + ", " + location(activity).position.longitude);
        CameraPosition camera = map(activity).getCameraPosition();
        System.out.println("Map: " + camera.target.latitude + ", " + camera.target.longitude + " zoom " + camera.zoom);
        // Markers print in map order, with the peg at index 0 as the other tests treat it.
        for (Marker marker : markers(activity)) {
            System.out.println("Marker: " + marker.getTitle() + " at " + marker.getPosition().latitude
                    + ", " + marker.getPosition().longitude);
        }
        server.stop();
    }
}
