package scratch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lorlanix.streetviewplus.MapsActivity;
import com.lorlanix.streetviewplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void explore() throws Exception {
        StubServer server = new StubServer();
        new java.net.URL(server.address() + "/Search/PanoramaAdd.php?lat=35.68&lng=139.76&id=abc&name=Foo+Bar&locale=en").openStream().close();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("Server", server.address()).commit();
        MapsActivity a = Robolectric.buildActivity(MapsActivity.class).setup().get();
        a.onWindowFocusChanged(true);
        for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        List<Marker> ms = ReflectionHelpers.getField(map, "markers");
        for (Marker m : ms) System.out.println("marker " + m.getTitle() + " " + m.getPosition().latitude + "," + m.getPosition().longitude);
        System.out.println("camera " + map.getCameraPosition().target.latitude + " z " + map.getCameraPosition().zoom);
        System.out.println("prefs " + PreferenceManager.getDefaultSharedPreferences(a).getAll());
        for (int id : new int[]{R.id.adView, R.id.fLay1, R.id.fLay2, R.id.imgbtn2, R.id.web, R.id.listView1, R.id.searchView1, R.id.imgbtn4}) {
            View v = a.findViewById(id);
            System.out.println(a.getResources().getResourceEntryName(id) + " y=" + v.getY() + " h=" + v.getHeight() + " w=" + v.getWidth() + " vis=" + v.getVisibility());
        }
        server.stop();
    }
}
