/*
 * Stand-in for the maps SDK's Street View panorama (Street View renders through Google Play
 * services, which can't run here): it keeps a location and a camera. A new position is reported
 * on the main thread, as a location at the nearest spot of a fine grid with an id made from it
 * ("pano:<lat>,<lng>"); a panorama id is reported at the place that it names, or as no location
 * when it names none. A new camera is reported at once; the click listener is kept for a tap.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

import java.util.Locale;

public class StreetViewPanorama {

    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }

    public interface OnStreetViewPanoramaCameraChangeListener {
        void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera camera);
    }

    public interface OnStreetViewPanoramaClickListener {
        void onStreetViewPanoramaClick(StreetViewPanoramaOrientation orientation);
    }

    private static final double GRID = 1 << 20;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StreetViewPanoramaLocation location;
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0, 0, 0);
    private OnStreetViewPanoramaChangeListener changeListener;
    private OnStreetViewPanoramaCameraChangeListener cameraChangeListener;
    private OnStreetViewPanoramaClickListener clickListener;

    /**
     * Unlike the SDK, which looks for a nearby panorama and reports a null location when it finds
     * none, this always reports one.
     */
    public void setPosition(LatLng position) {
        // A panorama stands at a spot of its own, never quite where it was asked for: here, the
        // nearest point of a grid of 1/2^20 degree (about 10 cm).
        LatLng place = new LatLng(Math.rint(position.latitude * GRID) / GRID, Math.rint(position.longitude * GRID) / GRID);
        report(new StreetViewPanoramaLocation(String.format(Locale.US, "pano:%.6f,%.6f", place.latitude, place.longitude), place));
    }

    public void setPosition(String panoId) {
        try {
            String[] place = panoId.startsWith("pano:") ? panoId.substring(5).split(",") : new String[0];
            report(new StreetViewPanoramaLocation(panoId, new LatLng(Double.parseDouble(place[0]), Double.parseDouble(place[1]))));
        } catch (RuntimeException namesNoPlace) {
            report(null);
        }
    }

    private void report(final StreetViewPanoramaLocation newLocation) {
        location = newLocation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (changeListener != null) {
                    changeListener.onStreetViewPanoramaChange(newLocation);
                }
            }
        });
    }

    /**
     * Ignores the duration and reports synchronously; the SDK animates over it.
     */
    public void animateTo(StreetViewPanoramaCamera newCamera, long duration) {
        camera = newCamera;
        if (cameraChangeListener != null) {
            cameraChangeListener.onStreetViewPanoramaCameraChange(camera);
        }
    }

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return camera;
    }

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
        changeListener = listener;
    }

    public void setOnStreetViewPanoramaCameraChangeListener(OnStreetViewPanoramaCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /**
     * Only kept; nothing here calls it, whereas the SDK calls it on a tap.
     */
    public void setOnStreetViewPanoramaClickListener(OnStreetViewPanoramaClickListener listener) {
        clickListener = listener;
    }
}
