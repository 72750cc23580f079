/*
 * Stand-in for the maps SDK's Street View fragment (Street View renders through Google Play
 * services, which can't run here): it shows a plain view and hands out its panorama stand-in.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StreetViewPanoramaFragment extends Fragment {
    private final StreetViewPanorama panorama = new StreetViewPanorama();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new PlainView(getActivity(), "Street View", Color.rgb(0xE3, 0xF2, 0xFD));
    }

    /**
     * Never null here, though the SDK's can be before the view is ready.
     */
    public StreetViewPanorama getStreetViewPanorama() {
        return panorama;
    }
}
