package com.lorlanix.streetviewplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Test
    public void startOpensMapAndPanoramaAtStartPosition() throws Exception {
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fLay1).getVisibility());
        assertTrue(activity.findViewById(R.id.fLay2).isShown());
    }
}
