/*
 * Runs MapsActivity under Robolectric with fake accelerometer and magnetic sensors to check drive
 * mode. The imgbtn4 button toggles drive mode, tilt events set walking speed, turning and
 * stopping, and the button's icon shows which of these is active. Every test must call
 * launchWithSensors first, because tilt sends through the sensors field that call fills in. after
 * advances the main looper's clock so timed steps fire, and lat, carIcon and pegIcon read the
 * results back. Icons are compared by the colour of one pixel near the top centre, not by bitmap
 * identity.
 */
package com.lorlanix.streetviewplus;

import static com.lorlanix.streetviewplus.TestSupport.centre;
import static com.lorlanix.streetviewplus.TestSupport.coverageShown;
import static com.lorlanix.streetviewplus.TestSupport.icon;
import static com.lorlanix.streetviewplus.TestSupport.location;
import static com.lorlanix.streetviewplus.TestSupport.map;
import static com.lorlanix.streetviewplus.TestSupport.markers;
import static com.lorlanix.streetviewplus.TestSupport.panorama;
import static com.lorlanix.streetviewplus.TestSupport.prefs;
import static com.lorlanix.streetviewplus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DriveModeTest {
    /**
     * These four fields are filled by launchWithSensors; tilt, carIcon and lat all depend on them.
     */
    private MapsActivity activity;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor magnetic;

    /** Starts MapsActivity on a phone with both sensors, as the phone would. */
    private void launchWithSensors() throws InterruptedException {
        // The two sensors are added after start but before resume, so they are already present
        // when the activity resumes. The shadow sensor manager can only be reached once the
        // activity exists.
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).create().start();
        activity = controller.get();
        sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
        // Window focus is delivered as it would be on a phone. waitUntil then blocks until the
        // panorama reports a location, because lat() dereferences it.
        controller.resume().visible().windowFocusChanged(true);
        waitUntil(() -> location(activity) != null);
    }

    /** The phone held with its top tilted back by pitch degrees and to the left by roll degrees. */
    private void tilt(double pitch, double roll) {
        // Gravity is split over the device axes as x = g·sin(roll), y = g·cos(roll)·cos(pitch), z
        // = g·cos(roll)·sin(pitch). For tilt(0, 30) that gives x ≈ 4.90, y ≈ 8.49, z = 0; for
        // tilt(70, 0) it gives x = 0, y ≈ 3.35, z ≈ 9.22.
        double p = Math.toRadians(pitch);
        double r = Math.toRadians(roll);
        float g = SensorManager.GRAVITY_EARTH;
        float[] up = {(float) (g * Math.sin(r)), (float) (g * Math.cos(r) * Math.cos(p)), (float) (g * Math.cos(r) * Math.sin(p))};
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, up)
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(1).build());
        // The magnetic reading is a fixed vector along -z, so between calls only the tilt changes.
        // Both events carry the same timestamp and high accuracy.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[] {0, 0, -40})
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(1).build());
    }

    private void after(int millis) {
        // Advances the looper clock by millis and runs everything due by then; this is how walking
        // and turning steps get to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int carIcon() {
        // Reads one pixel of the car button's current drawable. The car, stop, arrow, left and
        // right images are told apart only by this pixel.
        Bitmap shown = ((BitmapDrawable) ((ImageButton) activity.findViewById(R.id.imgbtn4)).getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, 2);
    }

    private int drawable(int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), id);
        return bitmap.getPixel(bitmap.getWidth() / 2, 2);
    }

    private int pegIcon() {
        // Takes the last marker as the peg; drive mode swaps its icon to navi and back.
        return centre(icon(markers(activity).get(markers(activity).size() - 1)));
    }

    private double lat() {
        return location(activity).position.latitude;
    }

    @Test
    public void carButtonTurnsDriveModeOnAndOff() throws Exception {
        // With Street off at launch, coverage starts hidden, so the coverage check after the click
        // shows that drive mode turns it on.
        prefs().edit().putBoolean("Street", false).commit();
        launchWithSensors();
        assertFalse(coverageShown(activity));
        int peg = pegIcon();
        activity.findViewById(R.id.imgbtn4).performClick();
        assertEquals(drawable(R.drawable.stop), carIcon());
        assertTrue(coverageShown(activity));
        // The first time drive mode is switched on, it starts WebActivity.
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(centre(BitmapFactory.decodeResource(activity.getResources(), R.drawable.navi)), pegIcon());

        // Leaving it: the car icon, north up and the peg marker back.
        tilt(0, 30);
        // After the roll the bearing reads 360 rather than 0. The later bearing of 0 therefore
        // shows that leaving drive mode resets the map to north.
        after(700);
        assertEquals(360, map(activity).getCameraPosition().bearing, 0);
        activity.findViewById(R.id.imgbtn4).performClick();
        assertEquals(drawable(R.drawable.car), carIcon());
        assertEquals(0, map(activity).getCameraPosition().bearing, 0);
        assertEquals(peg, pegIcon());

        // The help page opens the first time only; drive mode off moves nothing.
        activity.findViewById(R.id.imgbtn4).performClick();
        // The second pair of clicks turns drive mode on and off again, and starts no new
        // WebActivity. With drive mode off, even a 70 degree tilt held for 2 s must leave the
        // latitude exactly where it was.
        activity.findViewById(R.id.imgbtn4).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        double before = lat();
        tilt(70, 0);
        after(2000);
        assertEquals(before, lat(), 0);
    }

    @Test
    public void tiltWalksTurnsAndStops() throws Exception {
        launchWithSensors();
        activity.findViewById(R.id.imgbtn4).performClick();
        // Each row holds pitch in degrees, the step interval in ms and the expected arrow icon: 70
        // degrees steps every 500 ms, 50 every 1000 ms and 35 every 2000 ms.
        int[][] speeds = {{70, 500, R.drawable.uparrow1}, {50, 1000, R.drawable.uparrow2}, {35, 2000, R.drawable.uparrow3}};
        for (int[] speed : speeds) {
            double before = lat();
            tilt(speed[0], 0);
            assertEquals(drawable(speed[2]), carIcon());
            // Waiting 10 ms short of the interval proves no step fires early; the final 10 ms
            // proves exactly one step fires on time.
            after(speed[1] - 10);
            assertEquals(before, lat(), 0);
            after(10);
            // At heading 0, one step adds 0.00008 degrees of latitude, within 2e-6, and the map
            // camera follows the panorama exactly.
            assertEquals(before + 0.00008, lat(), 2e-6);
            LatLng target = map(activity).getCameraPosition().target;
            assertEquals(lat(), target.latitude, 0);
        }

        // Upright: it stops.
        tilt(10, 0);
        // Pitch 10 is below the 30 degree stop angle. The first 2 s lets any step already due from
        // the last speed run out; only the second 2 s window must show no motion.
        after(2000);
        double stopped = lat();
        tilt(10, 0);
        after(2000);
        assertEquals(stopped, lat(), 0);
        assertEquals(drawable(R.drawable.stop), carIcon());

        // Rolled right, then left: the heading turns 10 degrees a step, and walking follows it.
        tilt(0, -30);
        assertEquals(drawable(R.drawable.right), carIcon());
        after(700);
        tilt(0, -30);
        after(700);
        assertEquals(20, panorama(activity).getPanoramaCamera().bearing, 0);
        assertEquals(20, map(activity).getCameraPosition().bearing, 0);
        tilt(0, 30);
        assertEquals(drawable(R.drawable.left), carIcon());
        after(700);
        assertEquals(10, panorama(activity).getPanoramaCamera().bearing, 0);
        double lng = location(activity).position.longitude;
        tilt(70, 0);
        after(500);
        // At heading 10 degrees, one 500 ms step at pitch 70 moves longitude by 0.00008·sin(10°) ≈
        // 0.0000139.
        assertEquals(lng + 0.00008 * Math.sin(Math.toRadians(10)), location(activity).position.longitude, 2e-6);
    }

    @Test
    public void helpPageTellsHowToSteer() {
        // setup runs the full lifecycle. The page is the first child of android.R.id.content
        // because onCreate passes it to setContentView.
        WebActivity help = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView page = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        String shown = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(shown.contains("walk forward"));
        assertTrue(shown.contains("Tilt it to the left or to the right"));
        assertTrue(shown.contains("upright (under 30&deg;) to stop"));
    }
}
