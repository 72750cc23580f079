/*
 * Stand-in for the maps SDK's map fragment (Google's maps render through Google Play services,
 * which can't run here): it shows a plain view and hands out its GoogleMap stand-in, at once by
 * getMap() and later, on the main thread, by getMapAsync().
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new PlainView(getActivity(), "Map", Color.rgb(0xE8, 0xF5, 0xE9));
    }

    /**
     * Never null here; the SDK's getMap can return null before the map is ready.
     */
    public GoogleMap getMap() {
        return map;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
