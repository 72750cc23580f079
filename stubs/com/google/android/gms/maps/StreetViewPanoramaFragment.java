/*
 * Stand-in for the maps SDK's Street View fragment (Street View renders through Google Play
 * services, which can't run here): it shows a plain view and hands out its panorama stand-in.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StreetViewPanoramaFragment extends Fragment {
    private final StreetViewPanorama panorama = new StreetViewPanorama();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setText("Street View");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0xE3, 0xF2, 0xFD));
        return view;
    }

    public StreetViewPanorama getStreetViewPanorama() {
        return panorama;
    }
}
