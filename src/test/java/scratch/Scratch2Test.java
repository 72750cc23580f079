package scratch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lorlanix.streetviewplus.MapsActivity;
import com.lorlanix.streetviewplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Scratch2Test {
    void idle(int ms) throws Exception { for (int i = 0; i < ms/50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); } }
    @Test
    public void drive() throws Exception {
        ActivityController<MapsActivity> c = Robolectric.buildActivity(MapsActivity.class).create().start();
        MapsActivity a = c.get();
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager ssm = shadowOf(sm);
        ssm.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ssm.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        c.resume().visible().windowFocusChanged(true);
        idle(1500);
        GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        a.findViewById(R.id.imgbtn4).performClick();
        System.out.println("started " + shadowOf(a).getNextStartedActivity());
        Bitmap b = ((android.graphics.drawable.BitmapDrawable)((ImageButton)a.findViewById(R.id.imgbtn4)).getDrawable()).getBitmap();
        System.out.println("bitmap " + b.getWidth() + " pixel " + Integer.toHexString(b.getPixel(5, 5)));
        System.out.println("graphics " + org.robolectric.config.ConfigurationRegistry.get(org.robolectric.annotation.GraphicsMode.Mode.class));
        for (int deg : new int[]{65, 50, 35, 10}) {
            double p = Math.toRadians(deg);
            send(ssm, Sensor.TYPE_MAGNETIC_FIELD, 0, 0, -40);
            send(ssm, Sensor.TYPE_ACCELEROMETER, 0, (float)(9.81*Math.cos(p)), (float)(9.81*Math.sin(p)));
            System.out.println(deg + " nWalk=" + ReflectionHelpers.getField(a, "nWalk") + " orient=" + java.util.Arrays.toString((float[])ReflectionHelpers.getField(a, "orientationValues")));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            System.out.println(" cam " + map.getCameraPosition().target.latitude + "," + map.getCameraPosition().target.longitude);
        }
        double r = Math.toRadians(30);
        send(ssm, Sensor.TYPE_ACCELEROMETER, (float)(9.81*Math.sin(r)), (float)(9.81*Math.cos(r)), 0);
        System.out.println("roll nWalk=" + ReflectionHelpers.getField(a, "nWalk") + " orient=" + java.util.Arrays.toString((float[])ReflectionHelpers.getField(a, "orientationValues")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        System.out.println(" bearing " + map.getCameraPosition().bearing + " fYoko " + ReflectionHelpers.getField(a, "fYoko"));
        c.pause().stop();
    }
    void send(ShadowSensorManager ssm, int type, float x, float y, float z) {
        Sensor s = null; for (Sensor q : ssm.getSensorList(Sensor.TYPE_ALL)) if (q.getType()==type) s = q;
        SensorEvent e = org.robolectric.shadows.SensorEventBuilder.newBuilder(s, new float[]{x,y,z}).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(1).build();
        ssm.sendSensorEventToListeners(e);
    }
    @Test
    public void dragAndRotate() throws Exception {
        ActivityController<MapsActivity> c = Robolectric.buildActivity(MapsActivity.class).setup().windowFocusChanged(true);
        MapsActivity a = c.get();
        idle(200);
        View d = a.findViewById(R.id.imgbtn2);
        long t = SystemClock.uptimeMillis();
        d.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 220, 0));
        d.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 30, 300, 0));
        idle(200);
        for (int id : new int[]{R.id.adView, R.id.fLay1, R.id.fLay2, R.id.imgbtn2})
            System.out.println(a.getResources().getResourceEntryName(id) + " y=" + a.findViewById(id).getY() + " h=" + a.findViewById(id).getHeight());
        System.out.println("kyoukai " + android.preference.PreferenceManager.getDefaultSharedPreferences(a).getAll());
        c.pause().stop().destroy();
        ActivityController<MapsActivity> c2 = Robolectric.buildActivity(MapsActivity.class).setup().windowFocusChanged(true);
        idle(200);
        for (int id : new int[]{R.id.adView, R.id.fLay1, R.id.fLay2, R.id.imgbtn2})
            System.out.println("2 " + a.getResources().getResourceEntryName(id) + " y=" + c2.get().findViewById(id).getY() + " h=" + c2.get().findViewById(id).getHeight());
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        c2.configurationChange();
        idle(200);
        System.out.println("land car " + c2.get().findViewById(R.id.imgbtn4).getVisibility() + " ad " + c2.get().findViewById(R.id.adView).getHeight());
    }
}
