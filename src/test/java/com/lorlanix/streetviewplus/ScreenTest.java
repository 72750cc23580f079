package com.lorlanix.streetviewplus;

import static com.lorlanix.streetviewplus.TestSupport.centre;
import static com.lorlanix.streetviewplus.TestSupport.coverageShown;
import static com.lorlanix.streetviewplus.TestSupport.icon;
import static com.lorlanix.streetviewplus.TestSupport.launch;
import static com.lorlanix.streetviewplus.TestSupport.map;
import static com.lorlanix.streetviewplus.TestSupport.markers;
import static com.lorlanix.streetviewplus.TestSupport.panorama;
import static com.lorlanix.streetviewplus.TestSupport.prefs;
import static com.lorlanix.streetviewplus.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.TileOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    private static void turn(StreetViewPanorama panorama, float bearing) {
        // Sets a camera with zoom 1, tilt 0 and the given bearing, with duration 0 so the change
        // applies at once.
        panorama.animateTo(new StreetViewPanoramaCamera(1, 0, bearing), 0);
    }

    @Test
    public void panoramaBearingTurnsCompassAndPegFromFourthChange() throws Exception {
        MapsActivity activity = launch().get();
        View compass = activity.findViewById(R.id.compass);
        Bitmap peg0 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.peg0);
        Bitmap peg310 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.peg310);
        // The start-up timer's camera was the first change.
        turn(panorama(activity), 47);
        turn(panorama(activity), 47);
        assertEquals(360, compass.getRotation(), 0);
        assertEquals(centre(peg0), centre(icon(markers(activity).get(0))));
        turn(panorama(activity), 47);
        assertEquals(313, compass.getRotation(), 0);
        assertEquals(centre(peg310), centre(icon(markers(activity).get(0))));
    }

    @Test
    public void menuPagePicksMapTypeAndTogglesOptionsThatStay() throws Exception {
        MapsActivity activity = launch().get();
        WebView menu = activity.findViewById(R.id.web);
        // Each imgbtn3 click toggles the menu between visible and invisible. On a fresh launch,
        // coverage starts shown.
        activity.findViewById(R.id.imgbtn3).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        activity.findViewById(R.id.imgbtn3).performClick();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        activity.findViewById(R.id.imgbtn3).performClick();
        assertTrue(coverageShown(activity));

        WebViewClient links = shadowOf(menu).getWebViewClient();
        links.shouldOverrideUrlLoading(menu, "type://2");
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, (int) ReflectionHelpers.getField(map(activity), "mapType"));
        String page = shadowOf(menu).getLastLoadDataWithBaseURL().data;
        assertEquals("text/html", shadowOf(menu).getLastLoadDataWithBaseURL().mimeType);
        assertTrue(page.contains("type://2'><img src='radio_to_on_mtrl_015.png'"));
        assertTrue(page.contains("type://1'><img src='radio_to_on_mtrl_000.png'"));
        links.shouldOverrideUrlLoading(menu, "type://4");
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, (int) ReflectionHelpers.getField(map(activity), "mapType"));

        links.shouldOverrideUrlLoading(menu, "type://5");
        assertFalse(coverageShown(activity));
        assertTrue(ReflectionHelpers.<List<TileOverlay>>getField(map(activity), "tileOverlays").isEmpty());
        assertTrue(shadowOf(menu).getLastLoadDataWithBaseURL().data.contains("type://5'><img src='check_off.png'"));
        links.shouldOverrideUrlLoading(menu, "type://6");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgbtn4).getVisibility());
        links.shouldOverrideUrlLoading(menu, "type://7");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgbtnUp).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgbtnDown).getVisibility());
        links.shouldOverrideUrlLoading(menu, "type://10");
        assertEquals(View.INVISIBLE, menu.getVisibility());
        activity.findViewById(R.id.imgbtn3).performClick();
        // A tap on the panorama, passed to the stored click listener with a null position, also
        // closes the open menu.
        ReflectionHelpers.<StreetViewPanorama.OnStreetViewPanoramaClickListener>getField(panorama(activity), "clickListener").onStreetViewPanoramaClick(null);
        assertEquals(View.INVISIBLE, menu.getVisibility());

        // A new launch reads the toggled options back as hidden. Sending the same links again
        // turns them on and writes Street, Drive and PZoom as true.
        MapsActivity next = launch().get();
        assertFalse(coverageShown(next));
        assertEquals(View.INVISIBLE, next.findViewById(R.id.imgbtn4).getVisibility());
        assertEquals(View.INVISIBLE, next.findViewById(R.id.imgbtnUp).getVisibility());
        links = shadowOf((WebView) next.findViewById(R.id.web)).getWebViewClient();
        links.shouldOverrideUrlLoading(menu, "type://5");
        assertTrue(coverageShown(next));
        links.shouldOverrideUrlLoading(menu, "type://6");
        assertEquals(View.VISIBLE, next.findViewById(R.id.imgbtn4).getVisibility());
        links.shouldOverrideUrlLoading(menu, "type://7");
        assertEquals(View.VISIBLE, next.findViewById(R.id.imgbtnDown).getVisibility());
        assertTrue(prefs().getBoolean("Street", false) && prefs().getBoolean("Drive", false) && prefs().getBoolean("PZoom", false));
    }

    @Test
    public void zoomButtonsScaleByHalfWithinOneAndSeven() throws Exception {
        MapsActivity activity = launch().get();
        StreetViewPanorama panorama = panorama(activity);
        // Each up click multiplies the zoom by 1.5, capped at 7: 1 → 1.5 → 2.25 → 3.375 → 5.0625 →
        // 7 (7.59 is capped). Each down click divides by 1.5, floored at 1: 7 → 4.667 → 3.111 →
        // 2.074 → 1.383 → 1 (0.922 is floored).
        activity.findViewById(R.id.imgbtnUp).performClick();
        assertEquals(1.5, panorama.getPanoramaCamera().zoom, 1e-6);
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.imgbtnUp).performClick();
        }
        assertEquals(7, panorama.getPanoramaCamera().zoom, 0);
        activity.findViewById(R.id.imgbtnDown).performClick();
        assertEquals(7 / 1.5, panorama.getPanoramaCamera().zoom, 1e-5);
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.imgbtnDown).performClick();
        }
        assertEquals(1, panorama.getPanoramaCamera().zoom, 0);
    }

    @Test
    public void enlargeHidesMapAndShrinkBringsItBackWithDivider() throws Exception {
        MapsActivity activity = launch().get();
        View divider = activity.findViewById(R.id.imgbtn2);
        float dividerY = divider.getY();
        // imgbtnDai hides fLay1 and the divider and shows imgbtnSyo. After layout, fLay2 fills the
        // root height less 50 px.
        activity.findViewById(R.id.imgbtnDai).performClick();
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.fLay1).getVisibility());
        assertEquals(View.INVISIBLE, divider.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgbtnSyo).getVisibility());
        assertEquals(divider.getRootView().getHeight() - 50, activity.findViewById(R.id.fLay2).getHeight());

        activity.findViewById(R.id.imgbtnSyo).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fLay1).getVisibility());
        assertEquals(View.VISIBLE, divider.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgbtnSyo).getVisibility());
        // Shrinking puts the divider back at its old y, and after the next layout the split sits
        // at the divider's centre again.
        assertEquals(dividerY, divider.getY(), 0);
        settle();
        assertSplitAtDivider(activity);
    }

    /** The map side above ends at the divider's centre, to within 2 px. */
    private static void assertSplitAtDivider(MapsActivity activity) {
        View divider = activity.findViewById(R.id.imgbtn2);
        // The 2 px tolerance allows for rounding when the divider's height is halved and the
        // bottom is laid out.
        assertEquals(divider.getY() + divider.getHeight() / 2f, activity.findViewById(R.id.fLay1).getBottom(), 2);
    }

    private static void drag(View divider, int fromY, int toY) {
        long now = SystemClock.uptimeMillis();
        // Both events share one timestamp and x = 30; only y changes between them.
        divider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, fromY, 0));
        divider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 30, toY, 0));
    }

    @Test
    public void dividerDragSplitsTheHeightAndStays() throws Exception {
        MapsActivity activity = launch().get();
        View divider = activity.findViewById(R.id.imgbtn2);
        float startY = divider.getY();
        assertSplitAtDivider(activity);
        // 470 px high: the drag is followed between 25 % and 80 % of it.
        drag(divider, 220, 420);
        settle();
        // The 200 px drag leaves the divider in place and writes no Kyoukai.
        assertEquals(startY, divider.getY(), 0);
        assertEquals(0, prefs().getInt("Kyoukai", 0));

        drag(divider, 220, 300);
        settle();
        // The 80 px drag moves the divider by exactly 80 and saves its position.
        assertEquals(startY + 80, divider.getY(), 0);
        int kyoukai = prefs().getInt("Kyoukai", 0);
        // Kyoukai holds the divider's integer y plus 50 plus half its height.
        assertEquals((int) divider.getY() + 50 + divider.getHeight() / 2, kyoukai);
        assertSplitAtDivider(activity);

        MapsActivity next = launch().get();
        settle();
        // A fresh launch reads Kyoukai and places the divider at the same y.
        assertEquals(startY + 80, next.findViewById(R.id.imgbtn2).getY(), 0);
        assertSplitAtDivider(next);
    }

    @Test
    public void landscapeHidesCarAndAdPortraitShowsThem() throws Exception {
        ActivityController<MapsActivity> controller = launch();
        View car = controller.get().findViewById(R.id.imgbtn4);
        View ad = controller.get().findViewById(R.id.adView);
        RuntimeEnvironment.setQualifiers("+land");
        // Landscape hides imgbtn4 and sets the ad's layout height to 0. Back in portrait, after
        // layout, the car shows again and the ad is 50 px high.
        controller.configurationChange();
        assertEquals(View.INVISIBLE, car.getVisibility());
        assertEquals(0, ad.getLayoutParams().height);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        settle();
        assertEquals(View.VISIBLE, car.getVisibility());
        assertEquals(50, ad.getHeight());

        // With the drive button switched off in the menu, portrait leaves it hidden.
        shadowOf((WebView) controller.get().findViewById(R.id.web)).getWebViewClient().shouldOverrideUrlLoading(null, "type://6");
        // The link is sent with a null WebView; only the stored option matters for the next
        // rotation.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.INVISIBLE, car.getVisibility());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void publicCallsConvertByDensityAndSetFadeIn() throws Exception {
        MapsActivity activity = launch().get();
        // xhdpi has density 2, so 100 px is 50 dp and 100 dp is 200 px. 5 px gives 2.5, which
        // comes out as 3, so PXtoDP rounds instead of truncating.
        assertEquals(50, activity.PXtoDP(100));
        assertEquals(200, activity.DPtoPX(100));
        assertEquals(3, activity.PXtoDP(5));
        CheckBox fade = new CheckBox(activity);
        // The newest overlay in the map's list takes the box's checked state: false on the first
        // call, true after the box is checked.
        activity.setFadeIn(fade);
        List<TileOverlay> overlays = ReflectionHelpers.getField(map(activity), "tileOverlays");
        assertFalse((boolean) ReflectionHelpers.getField(overlays.get(overlays.size() - 1), "fadeIn"));
        fade.setChecked(true);
        activity.setFadeIn(fade);
        assertTrue((boolean) ReflectionHelpers.getField(overlays.get(overlays.size() - 1), "fadeIn"));
    }

    /** MapsActivity with its list-row handlers recorded. */
    public static class RowsActivity extends MapsActivity {
        /**
         * Calls are recorded in order so the exact sequence can be compared. The overrides do not
         * call super, so MapsActivity's own Check and Next never run.
         */
        final List<String> calls = new ArrayList<String>();

        @Override
        public void Check(int no, boolean chk) {
            calls.add("Check " + no + " " + chk);
        }

        @Override
        public void Next(int no) {
            calls.add("Next " + no);
        }
    }

    @Test
    public void listRowsShowDataAndReportClicksWithTheirRow() throws Exception {
        RowsActivity activity = Robolectric.buildActivity(RowsActivity.class).setup().get();
        // first has both texts and an unchecked box; second has only text1 and a checked box.
        CustomData first = new CustomData();
        first.setTextData1("Tokyo");
        first.setTextData("Station");
        CustomData second = new CustomData();
        second.setTextData1("Shinjuku");
        second.setCheckBox(true);
        CustomAdapter adapter = new CustomAdapter(activity, 0, Arrays.asList(first, second));
        // MapsActiv gives the adapter the activity whose Check and Next its rows call.
        adapter.MapsActiv(activity);
        ListView list = activity.findViewById(R.id.listView1);
        list.setAdapter(adapter);
        list.setVisibility(View.VISIBLE);
        // populateItems makes the ListView create its row views, so getChildAt returns them.
        shadowOf(list).populateItems();

        View row = list.getChildAt(1);
        assertEquals("Shinjuku", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        assertTrue(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        assertEquals("Station", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
        // Clicking row 1's checked box unchecks it and reports Check 1 false; the imgbtn in row 0
        // reports Next 0.
        row.findViewById(R.id.checkbox).performClick();
        list.getChildAt(0).findViewById(R.id.imgbtn).performClick();
        assertEquals(Arrays.asList("Check 1 false", "Next 0"), activity.calls);
    }
}
