/*
 * Stand-in for the outside servers that the app calls, which can't be had here: the app's own
 * panorama server (/Search/PanoramaAdd.php, /Search/mapPanorama.php), Google's geocoder
 * (/maps/api/geocode/json) and Google's panorama look-up (/maps/preview/photo). It answers from
 * its own small list of places (stubs/places.tsv) and from the panoramas that it was sent, on
 * 127.0.0.1 at a free port; the app's "Server" preference points at address().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** How near a place must be to a looked-up point, in metres. */
    static final double NEAR = 50;
    private static final Pattern POINT = Pattern.compile("!2d(-?[0-9.]+)!3d(-?[0-9.]+)");

    private final HttpServer server;
    /** Each place: name, address, lat, lng. */
    private final List<String[]> places = new ArrayList<String[]>();
    /** Stored panoramas by id, in the order they came. */
    private final Map<String, JSONObject> panoramas = new LinkedHashMap<String, JSONObject>();

    public StubServer() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/places.tsv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && line.length() > 0) {
                places.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body;
                try {
                    body = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery());
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    /** The scheme, host and port to put into the app's "Server" preference. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String answer(String path, String rawQuery) throws JSONException {
        Map<String, String> query = parse(rawQuery);
        if (path.equals("/Search/PanoramaAdd.php")) {
            JSONObject panorama = new JSONObject();
            panorama.put("name", query.get("name"));
            panorama.put("id", query.get("id"));
            panorama.put("lat", query.get("lat"));
            panorama.put("lng", query.get("lng"));
            panoramas.put(query.get("id"), panorama);
            return "OK";
        }
        if (path.equals("/Search/mapPanorama.php")) {
            return new JSONArray(panoramas.values()).toString();
        }
        if (path.equals("/maps/api/geocode/json")) {
            String word = query.get("address").toLowerCase(Locale.ROOT);
            JSONArray results = new JSONArray();
            for (String[] place : places) {
                if (place[0].toLowerCase(Locale.ROOT).contains(word) || place[1].toLowerCase(Locale.ROOT).contains(word)) {
                    JSONObject location = new JSONObject();
                    location.put("lat", Double.parseDouble(place[2]));
                    location.put("lng", Double.parseDouble(place[3]));
                    results.put(new JSONObject()
                            .put("formatted_address", place[0] + ", " + place[1])
                            .put("geometry", new JSONObject().put("location", location)));
                }
            }
            // Google's geocoding reply also carries a status field, which this one lacks; matching
            // here is only a case-insensitive substring test on a place's name or address.
            return new JSONObject().put("results", results).toString();
        }
        if (path.equals("/maps/preview/photo")) {
            Matcher m = POINT.matcher(query.get("pb"));
            if (!m.find()) {
                return null;
            }
            double lng = Double.parseDouble(m.group(1));
            double lat = Double.parseDouble(m.group(2));
            String[] nearest = null;
            double best = NEAR;
            for (String[] place : places) {
                double d = metres(lat, lng, Double.parseDouble(place[2]), Double.parseDouble(place[3]));
                if (d <= best) {
                    best = d;
                    nearest = place;
                }
            }
            if (nearest == null) {
                return ")]}'\n[]";
            }
            // The id opens after the first [" and the name after the first 11," as the app reads;
            // like a panorama id of the Street View stand-in, it names where the place stands.
            return ")]}'\n[[\"pano:" + nearest[2] + "," + nearest[3] + "\",[" + nearest[2] + "," + nearest[3] + "]],\n11,\"" + nearest[0] + "\"]";
        }
        return null;
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** Distance on the earth's surface (haversine), in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }
}
