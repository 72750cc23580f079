/*
 * Runs MapsActivity against a local StubServer and checks the jobs that talk to the network. These
 * cover listed panoramas shown as markers, map taps that open the nearest panorama and store it,
 * replies cut short, and address search. The server starts before each test and is written to the
 * Server preference before any launch, and it is stopped after the test. get reads a server path
 * directly, so a test can seed the server's list or read back what the activity stored. Answers
 * take time, so tests poll with waitUntil and use settle before asserting.
 */
package com.lorlanix.streetviewplus;

import static com.lorlanix.streetviewplus.TestSupport.assertPanoramaAt;
import static com.lorlanix.streetviewplus.TestSupport.launch;
import static com.lorlanix.streetviewplus.TestSupport.location;
import static com.lorlanix.streetviewplus.TestSupport.map;
import static com.lorlanix.streetviewplus.TestSupport.markers;
import static com.lorlanix.streetviewplus.TestSupport.prefs;
import static com.lorlanix.streetviewplus.TestSupport.settle;
import static com.lorlanix.streetviewplus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        // The preference is committed here so every launch in the test already sees the stub
        // server.
        prefs().edit().putString("Server", server.address()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String get(String path) throws Exception {
        // Opens the stub server URL for path and returns the whole body decoded as UTF-8; the
        // stream closes when the block ends.
        try (InputStream in = new URL(server.address() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void listedPanoramasShowAsMarkersThatOpenThem() throws Exception {
        get("/Search/PanoramaAdd.php?lat=40.758&lng=-73.9855&id=pano:40.758,-73.9855&name=Square+A");
        // Two panoramas are added before launch. With the peg at index 0, the map shows three
        // markers, with the listed ones in the order they were added.
        final String id = "pano:35.6586,139.7454";
        get("/Search/PanoramaAdd.php?lat=35.6586&lng=139.7454&id=" + id + "&name=Tower+B");
        final MapsActivity activity = launch().get();
        waitUntil(() -> markers(activity).size() == 3);
        Marker b = markers(activity).get(2);
        assertEquals("Square A", markers(activity).get(1).getTitle());
        assertEquals("Tower B", b.getTitle());
        assertEquals(35.6586, b.getPosition().latitude, 1e-9);

        // The info-window listener is taken from the map double and called as a tap would be.
        // Clicking B's window opens B's id and saves it as Id.
        GoogleMap.OnInfoWindowClickListener click = ReflectionHelpers.getField(map(activity), "onInfoWindowClickListener");
        click.onInfoWindowClick(b);
        waitUntil(() -> id.equals(location(activity).panoId));
        assertPanoramaAt(activity, 139.7454);
        assertEquals(id, prefs().getString("Id", ""));
        // The peg's info window names no listed panorama: nothing changes.
        click.onInfoWindowClick(markers(activity).get(0));
        // settle gives any request the peg click might start time to finish before the id checks.
        settle();
        assertEquals(id, location(activity).panoId);
        assertEquals(id, prefs().getString("Id", ""));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void mapTapOpensTheNearestPanoramaAndReportsIt() throws Exception {
        // The phone writes decimal commas.
        final MapsActivity activity = launch().get();
        // The map-tap listener is taken from the map double and called directly, with no touch
        // involved.
        GoogleMap.OnMapClickListener tap = ReflectionHelpers.getField(map(activity), "onMapClickListener");
        // From New York, a tap near Tokyo Tower opens its panorama there.
        tap.onMapClick(new LatLng(35.6587, 139.7455));
        // The peg moves to the tapped point straight away, so it sits at 35.6587 while the
        // panorama found lies at 35.658581.
        assertEquals(35.6587, markers(activity).get(0).getPosition().latitude, 1e-5);
        final String tower = "pano:35.658581,139.745433";
        waitUntil(() -> tower.equals(location(activity).panoId));
        assertPanoramaAt(activity, 139.745433);
        assertEquals(tower, prefs().getString("Id", ""));
        // Once the panorama opens, the place's name appears as a toast.
        assertEquals("Tokyo Tower", ShadowToast.getTextOfLatestToast());
        settle();
        // After settle, the server's list holds the id, the name and a latitude beginning 35.6586.
        // The dot in that check shows the number was stored with a dot despite the German locale.
        // The full body is used as the failure message.
        String stored = get("/Search/mapPanorama.php");
        assertTrue(stored, stored.contains("\"id\":\"" + tower + "\"") && stored.contains("\"name\":\"Tokyo Tower\""));
        assertTrue(stored, stored.contains("\"lat\":\"35.6586"));

        // Nothing near the tap: the panorama and the saved id stay.
        ShadowToast.reset();
        tap.onMapClick(new LatLng(41.0, -74.5));
        settle();
        assertEquals(tower, prefs().getString("Id", ""));
        assertEquals(tower, location(activity).panoId);
        // The toast record was reset before this tap, so any toast would come from it, and none
        // appears.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void lookUpRepliesCutShortOpenOnlyAWholeId() throws Exception {
        // Uncaught exceptions from any thread are collected instead of ending the run. The
        // previous handler is restored after the loop, and the list must then be empty.
        final List<Throwable> crashes = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        final String[] reply = {""};
        final AtomicInteger served = new AtomicInteger();
        // A second local server on a free port (0) answers each request with whatever reply[0]
        // holds and counts answers in served, so each tap can wait for its own reply.
        HttpServer lookUp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        lookUp.createContext("/", exchange -> {
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body; otherwise exactly the UTF-8 bytes
            // are sent.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            served.incrementAndGet();
        });
        lookUp.start();
        final MapsActivity activity = launch().get();
        // The Server preference is switched after launch, so the taps in the loop are the requests
        // lookUp answers.
        prefs().edit().putString("Server", "http://127.0.0.1:" + lookUp.getAddress().getPort()).commit();
        GoogleMap.OnMapClickListener tap = ReflectionHelpers.getField(map(activity), "onMapClickListener");
        // The three replies are empty, cut off inside the id, and cut off inside the name after a
        // whole id.
        String[] replies = {"", ")]}'\n[[\"pano:35.6,139.7", ")]}'\n[[\"pano:35.6,139.7\",[]],\n11,\"Tower"};
        for (int i = 0; i < replies.length; i++) {
            reply[0] = replies[i];
            // asked is the answer count tap i must reach: 1, 2, then 3.
            final int asked = i + 1;
            tap.onMapClick(new LatLng(35.6, 139.7));
            waitUntil(() -> served.get() == asked);
            settle();
        }
        lookUp.stop(0);
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals("[]", crashes.toString());
        // Only the last reply holds a whole id; its name is cut short, so nothing is reported.
        assertEquals("pano:35.6,139.7", location(activity).panoId);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void addressSearchListsPlacesAndDropsAMarker() throws Exception {
        final MapsActivity activity = launch().get();
        final SearchView search = activity.findViewById(R.id.searchView1);
        final ListView list = activity.findViewById(R.id.listView1);
        search.setIconified(false);
        // Expanding the search view widens it to fLay3's width.
        assertEquals(activity.findViewById(R.id.fLay3).getWidth(), search.getLayoutParams().width);

        // Submitting "station" fills the list with two places from the stub server. Clicking row 1
        // drops a marker titled with its address at its position, centres the camera there and
        // hides the list.
        search.setQuery("station", true);
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Shinjuku Station, 3-38-1 Shinjuku, Tokyo", list.getItemAtPosition(1));
        list.performItemClick(null, 1, 1);
        Marker dropped = markers(activity).get(markers(activity).size() - 1);
        assertEquals("Shinjuku Station, 3-38-1 Shinjuku, Tokyo", dropped.getTitle());
        assertEquals(35.690921, dropped.getPosition().latitude, 1e-5);
        assertEquals(dropped.getPosition(), map(activity).getCameraPosition().target);
        assertEquals(View.INVISIBLE, list.getVisibility());

        search.setIconified(false);
        search.setQuery("nowhere at all", true);
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        // A query with no match still shows the list, but empty.
        assertEquals(0, list.getAdapter().getCount());
        search.setQuery("", false);
        // Clearing the query and iconifying hides the list and shrinks the search view to 38 by
        // 38.
        search.setIconified(true);
        assertEquals(View.INVISIBLE, list.getVisibility());
        FrameLayout.LayoutParams shrunk = (FrameLayout.LayoutParams) search.getLayoutParams();
        assertEquals(38, shrunk.width);
        assertEquals(38, shrunk.height);
    }
}
