package com.lorlanix.streetviewplus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for divider drags, panorama moves, camera turns and clicks, map
 * readiness and sensor events, so all of them share the fields below.
 */
public class MapsActivity extends FragmentActivity
        implements View.OnTouchListener,StreetViewPanorama.OnStreetViewPanoramaChangeListener,StreetViewPanorama.OnStreetViewPanoramaCameraChangeListener,StreetViewPanorama.OnStreetViewPanoramaClickListener, OnMapReadyCallback,SensorEventListener {

    /**
     * SensorManager.getRotationMatrix and remapCoordinateSystem accept 9- or 16-element arrays; 16
     * gives a 4x4 matrix, and the same size must be used for inR, outR and I.
     */
    private static final int MATRIX_SIZE = 16;
    private ImageButton dragView;
    /**
     * Raw screen coordinates of the previous touch event; onTouch moves the divider by the change
     * in y since then.
     */
    private int oldx, oldy;
    private AdView adView;
    /**
     * Height of fLay1 plus fLay2 plus the ad, measured once by LayOut while it is still 0. onTouch
     * keeps drags between 25% and 80% of it.
     */
    private int frameHight = 0;
    /**
     * Panorama bearing in degrees, copied in onStreetViewPanoramaCameraChange once the first three
     * callbacks have passed. It drives the compass and peg images and seeds the drive heading.
     */
    private float mBerring = 0;
    /**
     * Current position. Map taps, camera moves and rotation2D write it, and it feeds marker
     * placement, getId, PutData and drive steps.
     */
    private double mLat;
    private double mLng;
    private float mZoom;
    private String mUrl = "";
    /**
     * Counts panorama camera callbacks. setUpMapIfNeeded resets it to 0, so the first three do not
     * change mBerring; after that it stays pinned at 3.
     */
    private int mBkaiten;
    private StreetViewPanorama mStreet;
    private GoogleMap mMap;
    /**
     * The peg marker that follows the panorama. SetMarker creates it, and ResetMarker replaces it
     * when drive mode toggles.
     */
    private Marker mMarker;
    /**
     * Marker for the picked search result; only one is kept, and a new pick removes the old one.
     */
    private Marker mMarker2;
    private ImageButton imageButtonSyo;
    private ImageButton imageButtonDown;
    private ImageButton imageButtonUp;
    private ImageButton imageButtonDai;
    private ImageButton imageButtonCar;
    private ImageButton imageButtonSize;
    private ImageView imageMenu;
    private ImageView imageViewCompass;
    /**
     * Built while the activity is constructed on the UI thread, so runnables posted to it from
     * worker threads touch views on the UI thread.
     */
    private Handler mHandler = new Handler();
    private SearchView mSearch;
    private ListView mListView;
    private ListView mListMenu;
    private ArrayAdapter<String> mAdapter;
    private String TAG = "StreetViewPlus";
    /**
     * False until the first panorama change. That first change animates the map to mZoom; later
     * ones only move it and keep the user's zoom.
     */
    private boolean mIni = false;
    private SharedPreferences mSp;
    private int mapType = 0;
    private View mSview;
    private WebView mWebmenu;
    private boolean bChkDrive;
    private boolean bChkZoom;
    private float mDensity;
    private int kyoukaiTop;
    private int kyoukaiLeft;
    /**
     * Whether Street View coverage tiles should be shown. getTileUrl reads it on every tile
     * request, and it is saved as "Street".
     */
    boolean mapCov = false;
    /**
     * Positions parallel to mAdapter's items: index i of both comes from result i of the geocode
     * reply.
     */
    private ArrayList<LatLng> mArrayList;
    /**
     * Started in onCreate; MainTimerTask cancels it in its first posted run.
     */
    private Timer mainTimer;
    private MainTimerTask mainTimerTask;
    /**
     * Drive state: -1 off, 0 just started, 1 turning left, 2 turning right, 3 stopped, 4, 5 and 6
     * moving forward at step intervals of 500, 1000 and 2000 ms.
     */
    private int nWalk = -1;
    /**
     * Carries the delayed drive steps that onSensorChanged posts.
     */
    private Handler mHandler2 = new Handler();
    /**
     * When the last forward step was scheduled. onSensorChanged clears bTimer if more than 20
     * seconds have passed since then.
     */
    private Time nowOld;
    /**
     * True while a drive step is pending, which stops sensor events from queueing more. The map
     * camera-change listener clears it, and the steps move the map camera, so each step allows the
     * next.
     */
    private boolean bTimer = false;
    /**
     * Drive heading in degrees. Starting drive copies mBerring into it, each turn step adds or
     * subtracts 10, and rotation2D moves the position along it.
     */
    private float fYoko = 0;
    /**
     * Makes LayOut run only on the first window focus.
     */
    private boolean bLayout = false;
    private TextView txAddress;
    private String addressName;
    /**
     * The one live coverage overlay; onMapReady removes it before adding a new one.
     */
    private TileOverlay mCoverageTiles;
    /**
     * x, y and zoom placeholders are filled in that order by getTileUrl with Locale.US, so the
     * numbers always use ASCII digits.
     */
    private static final String COVERAGE_URL_FORMAT =
            "https://mts2.google.com/mapslt?lyrs=svv&x=%d&y=%d&z=%d&w=256&h=256&hl=en&style=40,18";
    private static final String OPEN_MAP_URL_FORMAT =
            "http://tile.openstreetmap.org/%d/%d/%d.png";


    private RequestQueue mQueue;
    /**
     * Marker title to panorama id, filled by getParonama and read by the info-window click
     * listener.
     */
    private HashMap<String, String> mMakers;
    private String mUrlMap;
    /**
     * Shared by getId and PutData, which overwrite it in turn; each worker thread reads it when
     * its request starts.
     */
    private String mUrlId;
    /**
     * Panorama id and name parsed by getId, read on the UI thread and by PutData.
     */
    private String mId;
    private String mText;
    private String mName;
    /**
     * Volley queue used by getParonama; it is created in onCreate before setUpMapIfNeeded reaches
     * setUpMap.
     */
    private RequestQueue queue;
    /**
     * Set by getId and reused by PutData, so PutData sends the locale that was current when the id
     * was fetched.
     */
    private String mLocale;
    /**
     * Position after the last forward step; equal values on the next step mean the map camera did
     * not move in between.
     */
    private double mLatOld;
    private double mLngOld;

    /**
     * Preferences, density, the Volley queue and mMakers must exist before setUpMapIfNeeded,
     * because it reads "Lat" and setUpMap starts getParonama, whose reply fills mMakers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        mSp = PreferenceManager.getDefaultSharedPreferences(this);
        mDensity = getResources().getDisplayMetrics().density;
        queue = Volley.newRequestQueue(MapsActivity.this);
        mMakers = new HashMap<String, String>();

        // Loads the saved position and wires the map and panorama, so every handler created below
        // can rely on mMap and mStreet.
        setUpMapIfNeeded();


        // First run after 1000 ms with a 500 ms period, but the task cancels the timer from its
        // posted run, so the panorama is placed once from the saved id or position.
        mainTimer = new Timer();
        mainTimerTask = new MainTimerTask();
        mainTimer.schedule(mainTimerTask, 1000, 500);

        adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);



        imageViewCompass = (ImageView) findViewById(R.id.compass);

        imageButtonSize = (ImageButton) findViewById(R.id.imgbtn2);
        // imageButtonSize is the divider handle; onTouch reads dragView, so both names refer to
        // the same button.
        dragView = imageButtonSize;
        dragView.setOnTouchListener(this);
        imageButtonSize.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Hides the divider, the menu, the search box and fLay1 (GONE, so it takes no space),
        // leaving fLay2 to fill the layout; the Syo button undoes this.
        imageButtonDai = (ImageButton)findViewById(R.id.imgbtnDai);
        imageButtonDai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only outside drive mode is rotation allowed; drive mode keeps the portrait lock
                // set when it started.
                if (nWalk==-1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                imageButtonSize.setVisibility(View.INVISIBLE);
                imageButtonDai.setVisibility(View.INVISIBLE);
                imageButtonSyo.setVisibility(View.VISIBLE);
                imageMenu.setVisibility(View.INVISIBLE);
                mWebmenu.setVisibility(View.INVISIBLE);
                View vi1 = findViewById(R.id.fLay1);
                vi1.setVisibility(View.GONE);
                mSearch.setVisibility(View.INVISIBLE);

                // Saved before the layout changes so the Syo button can put the divider back where
                // it was.
                kyoukaiTop = (int)imageButtonSize.getY();
            }
        });
        // Undoes the Dai button: it locks portrait, shows fLay1, the divider and the search box,
        // and puts the divider back at the Y that Dai saved. The menu stays hidden.
        imageButtonSyo = (ImageButton)findViewById(R.id.imgbtnSyo);
        imageButtonSyo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                imageButtonSize.setVisibility(View.VISIBLE);
                imageButtonDai.setVisibility(View.VISIBLE);
                imageButtonSyo.setVisibility(View.INVISIBLE);
                imageMenu.setVisibility(View.VISIBLE);

                View vi1 = findViewById(R.id.fLay1);
                vi1.setVisibility(View.VISIBLE);
                mSearch.setVisibility(View.VISIBLE);
                imageButtonSize.setY(kyoukaiTop);
            }
        });
        // Toggles the menu WebView. Opening it closes the search and rebuilds the HTML, so it
        // shows the current map type and checkbox states.
        imageMenu = (ImageButton)findViewById(R.id.imgbtn3);
        imageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebmenu.getVisibility()==View.VISIBLE) {
                    mWebmenu.setVisibility(View.INVISIBLE);
                }else{
                    mWebmenu.setVisibility(View.VISIBLE);
                    CloseSearch();
                    SetMenu();
                }
            }
        });
        // Toggles drive mode on and off and swaps the button image to match.
        imageButtonCar = (ImageButton)findViewById(R.id.imgbtn4);
        imageButtonCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebmenu.setVisibility(View.INVISIBLE);
                // Entering drive mode: nWalk becomes 0, so onSensorChanged starts reading tilt,
                // and ResetMarker, called after this, picks the navi icon.
                if (nWalk==-1) {
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.stop);
                    imageButtonCar.setImageBitmap(bmp);
                    nWalk = 0;
                    // The first turn starts from the panorama's current bearing instead of 0.
                    fYoko = mBerring;
                    // Coverage is switched on for driving but not written to "Street", so the
                    // saved setting is unchanged.
                    if (mapCov == false) {
                        mapCov = true;
                        onMapReady(mMap);
                    }
                    ResetMarker();

                    // The help page opens only the first time: "Setumei" goes from 0 to 1 and
                    // later taps skip it.
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MapsActivity.this);
                    int setumei = sp.getInt("Setumei", 0);
                    if (setumei < 1) {
                        Intent intent = new Intent(MapsActivity.this, WebActivity.class);
                        startActivity(intent);
                        setumei++;
                        sp.edit().putInt("Setumei",setumei).commit();
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

               } else {
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.car);
                    imageButtonCar.setImageBitmap(bmp);
                    nWalk=-1;

                    ResetMarker();
                    // Copies the whole current camera and changes only its bearing, so target,
                    // zoom and tilt stay as they are.
                    CameraPosition.Builder builder = new CameraPosition.Builder(mMap.getCameraPosition());
                    fYoko = 0;
                    builder.bearing(fYoko);
                    CameraPosition position = builder.build();
                    CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);
                    mMap.moveCamera(update);
                    KaitenMarker();

                }
            }
        });
        mWebmenu = (WebView)findViewById(R.id.web);
        mWebmenu.getSettings().setJavaScriptEnabled(true);
        mWebmenu.setWebViewClient(new WebViewClient(){
            // Returning true for every URL keeps the WebView on the generated menu, including for
            // URLs that match no branch.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                if (url.equals("type://1")) {
                    mapType = 0;
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    SetMenu();
                }
                else if (url.equals("type://2")) {
                    mapType = 1;
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    SetMenu();
                }
                else if (url.equals("type://3")){
                    mapType = 2;
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    SetMenu();
                }
                else if (url.equals("type://4")) {
                    mapType = 3;
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    SetMenu();
                }
                else if (url.equals("type://5")){
                    // Coverage on rebuilds the overlay through onMapReady; off removes it. Either
                    // way the choice is saved as "Street".
                    if (mapCov==false) {
                        mapCov = true;
                        onMapReady(mMap);
                    }else {
                        mapCov = false;
                        // Guards the case where no overlay has been added yet.
                        if (mCoverageTiles != null) {
                            mCoverageTiles.remove();
                        }
                    }
                    mSp.edit().putBoolean("Street", mapCov).commit();
                    SetMenu();
                } else if (url.equals("type://6")) {
                    // Shows or hides only the car button; a drive already running keeps going.
                    if (bChkDrive) {
                        bChkDrive = false;
                        imageButtonCar.setVisibility(View.INVISIBLE);
                    }else{
                        bChkDrive = true;
                        imageButtonCar.setVisibility(View.VISIBLE);

                    }
                    mSp.edit().putBoolean("Drive", bChkDrive).commit();
                    SetMenu();
                }else if (url.equals("type://7")) {
                    // Shows or hides both zoom buttons together and saves the choice as "PZoom".
                    if (bChkZoom) {
                        bChkZoom = false;
                        imageButtonUp.setVisibility(View.INVISIBLE);
                        imageButtonDown.setVisibility(View.INVISIBLE);
                    }else{
                        bChkZoom = true;
                        imageButtonUp.setVisibility(View.VISIBLE);
                        imageButtonDown.setVisibility(View.VISIBLE);

                    }
                    mSp.edit().putBoolean("PZoom", bChkZoom).commit();
                    SetMenu();
                }
                else if (url.equals("type://10")) {
                    mWebmenu.setVisibility(View.INVISIBLE);
                }
                // Also swallows unknown URLs such as close.png, so nothing navigates away.
                return true;
            }
        });
        // Zooms the panorama in by a factor of 1.5, keeping tilt and bearing.
        imageButtonUp = (ImageButton)findViewById(R.id.imgbtnUp);
        imageButtonUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StreetViewPanoramaCamera pc = mStreet.getPanoramaCamera();
                float zoom = pc.zoom;
                // Zoom 0 is treated as 1 so the first press gives 1.5 rather than staying 0. Steps
                // from 4 go to 6, then 7 because of the cap.
                if (zoom==0) zoom=1;
                zoom = (float)(zoom * 1.5);
                if (zoom>7) zoom=7;

                StreetViewPanoramaCamera pc2 = new StreetViewPanoramaCamera(zoom ,pc.tilt,pc.bearing);
                mStreet.animateTo(pc2, 500);
             }
        });
        // Zooms out by a factor of 1.5 with a floor of 1: 7 goes to 4.67, 3.11, 2.07, 1.38 and
        // then 1.
        imageButtonDown = (ImageButton)findViewById(R.id.imgbtnDown);
        imageButtonDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StreetViewPanoramaCamera pc = mStreet.getPanoramaCamera();
                float zoom = pc.zoom;
                // Dividing 1 gives 0.67, which the floor raises back to 1, so this button never
                // reaches 0.
                zoom = (float) (zoom / 1.5);
                if (zoom <1) zoom = 1;

                StreetViewPanoramaCamera pc2 = new StreetViewPanoramaCamera(zoom, pc.tilt, pc.bearing);
                mStreet.animateTo(pc2, 500);
            }
        });
        // Restores the menu toggles, which default to on when nothing is saved.
        bChkDrive = mSp.getBoolean("Drive",true);
        if (bChkDrive==false){
            imageButtonCar.setVisibility(View.INVISIBLE);
        }
        bChkZoom = mSp.getBoolean("PZoom",true);
        if (bChkZoom==false){
            imageButtonUp.setVisibility(View.INVISIBLE);
            imageButtonDown.setVisibility(View.INVISIBLE);
        }
        // With coverage saved as on, an overlay is added now; when getMapAsync later calls
        // onMapReady, that call replaces it.
        mapCov = mSp.getBoolean("Street", true);
        if (mapCov==true) {
            onMapReady(mMap);
        }

        // Picking a result closes the search, re-applies the saved divider position, and shows a
        // single titled marker there.
        mListView = (ListView)findViewById(R.id.listView1);
        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                CloseSearch();
                LayOut();
                // The same position indexes the adapter and mArrayList, which setSearchWord fills
                // in step.
                String item = (String)mListView.getItemAtPosition(position);
                LatLng pos = mArrayList.get(position);
                if (mMarker2 != null)mMarker2.remove();
                MarkerOptions option = new MarkerOptions();
                option.position(pos);
                option.title(item);
                mMarker2 = mMap.addMarker(option);
                CameraUpdate cu = CameraUpdateFactory.newLatLng(pos);
                mMap.moveCamera(cu);
            }
        });

        // Expanding the search widens it to fLay3 at 38 dp high on opaque white; CloseSearch
        // shrinks it back.
        mSearch = (SearchView)findViewById(R.id.searchView1);
        mSearch.setOnSearchClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 View vi = findViewById(R.id.fLay3);
                 // 38 dp converted with the display density; at density 2 that is 76 px.
                 FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(vi.getWidth(), (int)(38*mDensity));
                 mSearch.setLayoutParams(params);
                 mSearch.setBackgroundColor(Color.WHITE);
                 imageButtonSize.setVisibility(View.INVISIBLE);
                 mWebmenu.setVisibility(View.INVISIBLE);
             }
         });

        // Returning false lets SearchView also run its own close handling after CloseSearch.
        mSearch.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                CloseSearch();
                return false;
            }
         });

        // Returns false, as setSearchWord always does, so SearchView also runs its default submit
        // handling.
        mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String searchWord) {
                return setSearchWord(searchWord);
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        mAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
        mArrayList = new ArrayList<LatLng>();
        // Only obtained here; listeners are registered in onResume and removed in onPause and
        // onStop.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }


    /**
     * Saves the map zoom so setUpMapIfNeeded restores it on the next start, and stops sensor
     * updates.
     */
    protected void onStop() {
        super.onStop();
        mSensorManager.unregisterListener(this);
        CameraPosition cp = mMap.getCameraPosition();
        mSp.edit().putFloat("Zoom", cp.zoom).commit();
    }

    /**
     * Registers every magnetic-field and accelerometer sensor the device lists, at UI rate, and
     * flags each kind found so onPause knows to unregister.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // TYPE_ALL returns every sensor; only the two kinds below are used.
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor sensor : sensors) {
            if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mSensorManager.registerListener(this, sensor,SensorManager.SENSOR_DELAY_UI);
                mIsMagSensor = true;
            }else if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mSensorManager.registerListener(this, sensor,SensorManager.SENSOR_DELAY_UI);
                mIsAccSensor = true;
            }
        }
    }

    /**
     * Unregisters only when a sensor was registered, then clears both flags for the next onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mIsMagSensor || mIsAccSensor) {
            mSensorManager.unregisterListener(this);
            mIsMagSensor = false;
            mIsAccSensor = false;
        }
    }

    /**
     * Work arrays reused on every sensor event; getRotationMatrix, remapCoordinateSystem and
     * getOrientation write into them.
     */
    float[] inR = new float[MATRIX_SIZE];
    float[] outR = new float[MATRIX_SIZE];
    float[] I = new float[MATRIX_SIZE];
    float[] orientationValues = new float[3];
    /**
     * Latest readings from each sensor. They start as zero-filled arrays, so the non-null check
     * below passes from the first event.
     */
    float[] magneticValues = new float[3];
    float[] accelerometerValues = new float[3];
    private SensorManager mSensorManager;
    private boolean mIsMagSensor;
    private boolean mIsAccSensor;

    /**
     * Floors rather than rounds: 1.05 rad is 60.16 degrees and gives 60, while -0.1 rad is -5.73
     * and gives -6.
     */
    int radianToDegree(float rad) {
        return (int)Math.floor(Math.toDegrees(rad));
    }

    /**
     * Keeps the newest magnetic and accelerometer readings and turns them into orientation. In
     * drive mode the pitch and roll pick a state in nWalk and schedule one step or turn at a time.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings marked unreliable are dropped entirely, so they neither update the stored
        // values nor trigger a step.
        if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            // センサの信頼度が低い場合は何もしない
            return;
        }
        // Values are cloned because the framework may reuse the event object after this call
        // returns.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticValues = event.values.clone();
                break;
            case Sensor.TYPE_ACCELEROMETER:
                accelerometerValues = event.values.clone();
                break;
        }
        // getOrientation fills azimuth, pitch and roll in radians; only pitch [1] and roll [2] are
        // used below.
        if (magneticValues != null && accelerometerValues != null) {
            // Remapping the axes with X kept and Z as the new Y gives the reference that the pitch
            // thresholds below are measured against.
            SensorManager.getRotationMatrix(inR, I, accelerometerValues, magneticValues);
            SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
            SensorManager.getOrientation(outR, orientationValues);
            // The rest runs only in drive mode.
            if (nWalk != -1) {

                // Watchdog: if more than 20 seconds passed since the last forward step was
                // scheduled, bTimer is cleared so a new step can be queued. The zone does not
                // affect the difference.
                Time now = new Time("Asia/Tokyo");
                now.setToNow();
                if (nowOld != null) {
                    // normalize(true) returns milliseconds, divided here into whole seconds.
                    long nowsec = now.normalize(true) / 1000;
                    long nowsecOld = nowOld.normalize(true) / 1000;
                    if (nowsec - nowsecOld > 20) {
                        bTimer = false;
                    }
                }

                // Checks run in order: pitch of 60 or more means fast forward; then roll below -20
                // means turn left and above 20 means turn right; then pitch below 30 means stop,
                // 45 or more medium, 30 or more slow. Pitch 70 with roll -30 goes fast forward,
                // since pitch is tested first.
                float fy = radianToDegree(orientationValues[1]);
                float fx = radianToDegree(orientationValues[2]);
                int interval = 2000;
                Resources r = getResources();
                // The icon is decoded only when the state changes, not on every sensor event.
                if (fy >= 60) {
                    if (nWalk != 4) {
                        Bitmap bmp = BitmapFactory.decodeResource(r, R.drawable.uparrow1);
                        imageButtonCar.setImageBitmap(bmp);
                    }
                    nWalk = 4;
                    interval = 500;
                } else if (fx < -20) {
                    if (nWalk != 1) {
                        Bitmap bmp = BitmapFactory.decodeResource(r, R.drawable.left);
                        imageButtonCar.setImageBitmap(bmp);
                    }
                    nWalk = 1;
                    // No forward step while turning.
                    interval = 0;
                    if (bTimer == false) {
                        bTimer = true;
                        mHandler2.postDelayed(
                                new Runnable() {
                                    public void run() {
                                        // Steps the heading down by 10 and wraps below zero to
                                        // 360: from 5 it goes to -5 and then to 360.
                                        fYoko = fYoko - 10;
                                        if (fYoko < 0) {
                                            fYoko = 360;
                                        }
                                        // The panorama animates to the new heading over 1 s at its
                                        // current zoom and tilt.
                                        StreetViewPanoramaCamera c = mStreet.getPanoramaCamera();
                                        StreetViewPanoramaCamera c2 = new StreetViewPanoramaCamera(c.zoom, c.tilt, fYoko);
                                        mStreet.animateTo(c2, 1000);

                                        // The map turns to the same heading. That camera move
                                        // triggers the map's camera-change listener, which clears
                                        // bTimer so the next turn can queue.
                                        CameraPosition.Builder builder = new CameraPosition.Builder(mMap.getCameraPosition());
                                        builder.bearing(fYoko);
                                        CameraPosition position = builder.build();
                                        CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);
                                        mMap.moveCamera(update);


                                    }
                                },
                                700);
                    }
                } else if (fx > 20) {
                    // Right turns mirror left turns: +10 per step, and anything above 360 wraps to
                    // 0, so 355 goes to 365 and then to 0.
                    if (nWalk != 2) {
                        Bitmap bmp = BitmapFactory.decodeResource(r, R.drawable.right);
                        imageButtonCar.setImageBitmap(bmp);
                    }
                    nWalk = 2;
                    interval = 0;
                    if (bTimer == false) {
                        bTimer = true;
                        mHandler2.postDelayed(
                                new Runnable() {
                                    public void run() {
                                        fYoko = fYoko + 10;
                                        if (fYoko > 360) {
                                            fYoko = 0;
                                        }
                                        StreetViewPanoramaCamera c = mStreet.getPanoramaCamera();
                                        StreetViewPanoramaCamera c2 = new StreetViewPanoramaCamera(c.zoom, c.tilt, fYoko);
                                        mStreet.animateTo(c2, 1000);

                                        CameraPosition.Builder builder = new CameraPosition.Builder(mMap.getCameraPosition());
                                        builder.bearing(fYoko);
                                        CameraPosition position = builder.build();
                                        CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);
                                        mMap.moveCamera(update);
                                    }
                                },
                                700);
                    }
                }else if (fy < 30) {
                    // Pitch below 30 stops the drive: the interval becomes 0 and no step is
                    // queued.
                    if (nWalk != 3) {
                        Bitmap bmp = BitmapFactory.decodeResource(r, R.drawable.stop);
                        imageButtonCar.setImageBitmap(bmp);
                    }
                    nWalk = 3;
                    interval = 0;
                } else if (fy >= 45) {
                    // Pitch 45 to just under 60 gives one forward step per 1000 ms; pitch 30 to
                    // just under 45 gives one per 2000 ms.
                    if (nWalk != 5) {
                        Bitmap bmp = BitmapFactory.decodeResource(r, R.drawable.uparrow2);
                        imageButtonCar.setImageBitmap(bmp);
                    }
                    nWalk = 5;
                    interval = 1000;
                } else if (fy >= 30) {
                    if (nWalk != 6) {
                        Bitmap bmp = BitmapFactory.decodeResource(r, R.drawable.uparrow3);
                        imageButtonCar.setImageBitmap(bmp);
                    }
                    nWalk = 6;
                    interval = 2000;
                }

                // Only the forward states leave interval above 0; the step runs after that delay
                // and records when it was scheduled for the watchdog.
                if (bTimer==false && interval > 0) {
                    bTimer = true;
                    nowOld = new Time("Asia/Tokyo");
                    nowOld.setToNow();
                    mHandler2.postDelayed(
                            new Runnable() {
                                public void run() {

                                    // If mLat and mLng still equal the last step's result, the map
                                    // camera-change listener has not replaced them with a new
                                    // panorama position. The point is nudged 0.00008 further
                                    // before rotating.
                                    if (mLat==mLatOld && mLng==mLngOld)  {
                                        mLat = mLat + 0.00008;
                                    }
                                    // Rotates a point 0.00008 degrees north of the position around
                                    // the position by fYoko and stores the result in mLat and
                                    // mLng; heading 0 moves north and 90 moves about east.
                                    rotation2D(mLng, mLat + 0.00008, mLng, mLat, fYoko);
                                    // Moving the panorama leads to onStreetViewPanoramaChange,
                                    // which moves the marker and map; the camera change then
                                    // updates mLat and mLng and clears bTimer.
                                    mStreet.setPosition(new LatLng(mLat, mLng));
                                    // Blanks the stored id until onStreetViewPanoramaChange writes
                                    // the new panorama's id, so a restart in between starts from
                                    // the saved position instead.
                                    mSp.edit().putString("Id", "").commit();


                                    // Remembers this step's target for the stuck check on the next
                                    // step.
                                    mLatOld = mLat;
                                    mLngOld = mLng;
                                }
                            },
                            interval);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // 計測制度が変化した時の処理
    }
    /**
     * Geocodes the text on a worker thread. A fresh adapter is filled there and is attached to the
     * list on the UI thread only if the JSON parses, so a failed search leaves the previous list
     * in place.
     */
    private boolean setSearchWord(String searchWord) {
        String sEn = "";
        try {
            sEn = URLEncoder.encode(searchWord, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
        }
        // The language parameter is the default locale's string form, for example en_US or ja_JP;
        // the host comes from the "Server" preference when one is saved.
        String locale = Locale.getDefault().toString();
        mUrl = mSp.getString("Server", "http://maps.googleapis.com") + "/maps/api/geocode/json?address=" + sEn + "&sensor=true&language=" + locale;


        // A new adapter is built here and attached only after filling, so the list on screen keeps
        // the old one during the request.
        mAdapter= new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        mArrayList.clear();
        // Network I/O must stay off the UI thread; all view updates go back through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient objHttp = new DefaultHttpClient();
                HttpParams objParams = objHttp.getParams();
                // Connect and read timeouts of 1 second each; a slow server ends in IOException
                // and the search quietly shows nothing new.
                int nConnectionTimeOut = 1 * 1000;
                int nSoTimeOut = 1 * 1000;
                HttpConnectionParams.setConnectionTimeout(objParams, nConnectionTimeOut);
                HttpConnectionParams.setSoTimeout(objParams, nSoTimeOut);

                String sReturn = "";
                try {
                    HttpGet objGet = new HttpGet(mUrl);
                    HttpResponse objResponse = objHttp.execute(objGet);
                    // Any status below 400 is read as the body; a higher status leaves sReturn
                    // empty, and parsing "" then throws a JSONException that is ignored.
                    if (objResponse.getStatusLine().getStatusCode() < 400) {
                        InputStream objStream = objResponse.getEntity().getContent();
                        InputStreamReader objReader = new InputStreamReader(objStream);
                        BufferedReader objBuf = new BufferedReader(objReader);
                        StringBuilder objJson = new StringBuilder();
                        for (String sLine = null; (sLine = objBuf.readLine()) != null; ) {
                            objJson.append(sLine);
                        }
                        sReturn = objJson.toString();
                        objStream.close();
                    }
                } catch (IOException e) {
                    // Network failure abandons the search without touching the list.
                    return;
                }
                // Takes formatted_address and geometry.location from each entry of results; a
                // missing key stops the loop and skips the list update.
                try {
                    JSONObject response = new JSONObject(sReturn);
                    JSONArray json_members = response.getJSONArray("results");
                    String name;
                    for (int i = 0; i < json_members.length(); i++) {
                        JSONObject member = json_members.getJSONObject(i);
                        name = member.getString("formatted_address");
                        JSONObject geo = member.getJSONObject("geometry");
                        JSONObject loc = geo.getJSONObject("location");
                        String slat = loc.getString("lat");
                        String slng = loc.getString("lng");
                        // Removes every occurrence of the literal prefix shown from the address
                        // text before listing it.
                        name = name.replaceAll("日本, ","");
                        mAdapter.add(name);
                        // Coordinates are parsed as float, keeping about seven significant digits,
                        // so 35.681968688964844 becomes about 35.68197.
                        mArrayList.add(new LatLng(Float.parseFloat(slat),Float.parseFloat(slng)));
                    }
                    // The filled adapter is attached on the UI thread, because views may only be
                    // touched there.
                    Runnable runnable = new Runnable(){
                        @Override
                        public void run() {
                            mListView.setVisibility(View.VISIBLE);
                            mListView.setAdapter(mAdapter);
                        }
                    };
                    mHandler.post(runnable);
                } catch (JSONException e) {
                }
            }
        }).start();
        // Always false, so SearchView's own submit handling still runs.
        return false;
    }
    /**
     * By the first window focus the views have been measured, so LayOut gets real heights instead
     * of the zeros it would read in onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (bLayout==false) {
            LayOut();
        }
        bLayout = true;
    }
    /**
     * Places the divider button and, if a position was saved, sets the weights of fLay1 and fLay2
     * to match it.
     */
    private void LayOut(){
        View vi = findViewById(R.id.fLay1);
        int height = vi.getHeight();
        vi = findViewById(R.id.fLay2);
        height = height + vi.getHeight();
        // Measured once; later calls, such as after picking a search result, reuse the first
        // value.
        if (frameHight==0) {
            frameHight = height;
            frameHight = frameHight + adView.getHeight();
        }
        // Default position is the middle of the two frames: with fLay1 and fLay2 each 600 px and a
        // 40 px button, kyoukaiTop is 1200 / 2 - 20 = 580.
        height = height / 2;
        height = height - imageButtonSize.getHeight() / 2;
        kyoukaiTop = height;
        int width = vi.getWidth() / 2;
        width = width - imageButtonSize.getWidth() / 2;
        kyoukaiLeft = width;
        // "Kyoukai" holds the divider Y plus the ad height plus half the button height, as onTouch
        // saves it; 0 means nothing saved.
        int top = mSp.getInt("Kyoukai",0);

        // Example with the ad 100, the button 40, frameHight 1300 and a saved 720: kyoukaiTop =
        // 720 - 120 = 600, height = 1400, fhiritu = 720 / 1400 ≈ 0.514, so fLay1 weight ≈ 0.486
        // and fLay2 weight ≈ 0.514.
        if (top != 0){
            top = top - (adView.getHeight() + imageButtonSize.getHeight() / 2);
            kyoukaiTop = top;
            int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
            View vi1  = findViewById(R.id.fLay1);
            LinearLayout.LayoutParams lp2 =
                    new LinearLayout.LayoutParams(WC, WC);
            // Turns top back into the saved form before taking the ratio.
            top = top + adView.getHeight() + imageButtonSize.getHeight() / 2;
            height = frameHight + adView.getHeight();
            float fhiritu = (float)top / (float)height;
            lp2.weight=1-fhiritu;
            vi1.setLayoutParams(lp2);
            View vi2 = findViewById(R.id.fLay2);
            lp2 = new LinearLayout.LayoutParams(WC, WC);
            lp2.weight=fhiritu;
            vi2.setLayoutParams(lp2);

        }
        // The button is placed by absolute X and Y and is shown only after that, so it never
        // appears in the wrong spot.
        imageButtonSize.setX(kyoukaiLeft);
        imageButtonSize.setY(kyoukaiTop);

        imageViewCompass.setVisibility(View.VISIBLE);
        imageButtonSize.setVisibility(View.VISIBLE);
        imageButtonDai.setVisibility(View.VISIBLE);

    }
    /**
     * Adds 0.5 before truncating, which rounds positive values: 100 px at density 3 is 33.33 and
     * gives 33.
     */
    public int PXtoDP(int npx){
        float density = getResources().getDisplayMetrics().density;
        int dp = (int) (npx / density + 0.5f);
        return dp;
    }
    /**
     * 38 dp at density 2 is 76.5 and gives 76; at density 1.5 it is 57.5 and gives 57.
     */
    public int DPtoPX(int ndp){

        float density = getResources().getDisplayMetrics().density;
        int px=(int) (ndp * density + 0.5f);
        return px;
    }

    /**
     * Sets the start position and zoom, then obtains the map and the panorama once and wires their
     * listeners. A saved latitude of exactly 0 counts as nothing saved.
     */
    private void setUpMapIfNeeded() {
        float lat = mSp.getFloat("Lat", 0);
        // With nothing saved, the default point depends on whether the default locale string is
        // exactly ja_JP.
        if (lat==0){
            if ("ja_JP".equals(Locale.getDefault().toString())){
                mLat =35.681968688964844;
                mLng =139.76348876953125;
            }else {
                mLat = 40.748538970947266;
                mLng = -73.98454284667969;

            }
            mZoom = 16;
        }else{
            mLat = mSp.getFloat("Lat", 0);
            mLng = mSp.getFloat("Lng", 0);
            // Saved values are floats, so the restored position carries float precision.
            mZoom = mSp.getFloat("Zoom", 16);


        }
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            // getMapAsync later calls onMapReady, which only adds the coverage overlay; everything
            // else below depends on getMap returning a map now.
            mapFragment.getMapAsync(this);

            // If this is null, no map listeners, marker or camera setup are installed.
            mMap = mapFragment.getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                // setUpMap creates the peg and starts getParonama before any listener here can
                // fire.
                setUpMap();
                // A tap moves the peg to the tapped point, asks getId for a panorama there, and
                // closes the search and menu.
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng point) {
                        // Coordinates are cast to float before being stored as doubles, matching
                        // the precision kept in preferences.
                        mLat = (float) point.latitude;
                        mLng = (float) point.longitude;
                        SetMarker();
                        getId();
                        CloseSearch();
                        mWebmenu.setVisibility(View.INVISIBLE);
                    }
                });
                // Every map camera move saves the target and zoom and updates mLat, mLng and
                // mZoom; clearing bTimer lets drive mode queue its next step.
                mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        mSp.edit().putFloat("Lat", (float) cameraPosition.target.latitude).commit();
                        mSp.edit().putFloat("Lng", (float) cameraPosition.target.longitude).commit();
                        mSp.edit().putFloat("Zoom", cameraPosition.zoom).commit();
                        mLat  = cameraPosition.target.latitude;
                        mLng  = cameraPosition.target.longitude;
                        mZoom = cameraPosition.zoom;
                        // Drive steps wait for this: each one moves the map camera, which lands
                        // here.
                        bTimer = false;
                    }
                });
                // Returning null from both methods makes the map draw its default info window with
                // the marker title.
                mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;

                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        String name =  marker.getTitle();
                        // mMakers is keyed by marker title. Two places with the same name keep
                        // only the id put last. The peg and a search result have no id there
                        // and open nothing.
                        String id = mMakers.get(name);
                        if (id == null) return;
                        mStreet.setPosition(id);
                        mSp.edit().putString("Id", id).commit();
                    }
                });

            }
        }
        // The panorama comes from a platform (not support) fragment. Listeners are registered only
        // if getStreetViewPanorama returned a panorama now.
        if (mStreet==null) {
            StreetViewPanoramaFragment fm = (StreetViewPanoramaFragment) getFragmentManager().findFragmentById(R.id.map2);
            // Used at once by MainTimerTask and by the zoom buttons.
            mStreet = fm.getStreetViewPanorama();
            mSview = fm.getView();
            if (mStreet != null) {
                mStreet.setOnStreetViewPanoramaChangeListener(this);
                mStreet.setOnStreetViewPanoramaCameraChangeListener(this);
                mStreet.setOnStreetViewPanoramaClickListener(this);
            }
            // The next three camera callbacks leave mBerring alone.
            mBkaiten = 0;
        }
    }
    /**
     * Saves the new panorama's id, moves the peg to it, and centres the map there.
     */
    @Override
    public void onStreetViewPanoramaChange(StreetViewPanoramaLocation streetViewPanoramaLocation) {
        if (streetViewPanoramaLocation != null) {
            mSp.edit().putString("Id", streetViewPanoramaLocation.panoId).commit();
            // mMarker is created by SetMarker in setUpMap, which runs before the panorama is first
            // positioned by MainTimerTask.
            mMarker.setPosition(streetViewPanoramaLocation.position);
            // The first arrival animates to the saved zoom; later arrivals move instantly and keep
            // the current zoom.
            if (mIni == false) {
                CameraPosition cameraPos = new CameraPosition.Builder()
                        .target(streetViewPanoramaLocation.position)
                        .zoom(mZoom)
                        .build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
            } else {
                CameraUpdate cu = CameraUpdateFactory.newLatLng(streetViewPanoramaLocation.position);
                mMap.moveCamera(cu);
            }


            mIni = true;
        }
    }
    /**
     * Takes the bearing from the fourth callback on, then turns the compass and the peg image to
     * match.
     */
    @Override
    public void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera camera) {
        StreetViewPanoramaOrientation ori = camera.getOrientation();
        // Callbacks 1 to 3 only count; from the 4th on the counter is reset to 3, so every later
        // call copies the bearing.
        mBkaiten++;
        if (mBkaiten > 3) {
            mBerring = ori.bearing;
            mBkaiten = 3;
        }
        // Runs on every callback, even the skipped ones, using the last stored bearing.
        KaitenCompass(mBerring);
        KaitenMarker();
    }
    @Override
    public void onStreetViewPanoramaClick(StreetViewPanoramaOrientation orientation) {
        mWebmenu.setVisibility(View.INVISIBLE);
    }
    /**
     * Order matters: SetMarker must create mMarker before panorama callbacks move it.
     */
    private void setUpMap() {
        getParonama();

        SetMarker();
        // Shows the my-location dot and button.
        mMap.setMyLocationEnabled(true);
        // With rotate gestures off, only code such as drive turns and leaving drive mode changes
        // the map bearing.
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        UiSettings setting = mMap.getUiSettings();
        setting.setMyLocationButtonEnabled(true);

        CameraPosition cameraPos = new CameraPosition.Builder()
                .target(new LatLng(mLat,mLng))
                .zoom(mZoom)
                .build();
        // Starts at the saved or default position and zoom.
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
    }

    private void setUpMap2() {
    }

    /**
     * Creates the peg the first time and later only moves it.
     */
    private void SetMarker() {
        if (mMarker==null) {
            MarkerOptions option = new MarkerOptions();
            option.position(new LatLng(mLat, mLng));
            option.title("Street View");
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.peg0);
            // Scale by density: 2 gives 0.5 and 39x74 px, 1 gives 0.25 and 19x37 px, 4 gives 2.0
            // and 156x296 px. Any other density, such as 1.5 or 3, keeps 1 and 78x148 px.
            float nWag = 1;
            if (mDensity==2){
                nWag = 0.5f;
            }else if (mDensity==1) {
                nWag = 0.25f;
            }
            else if (mDensity==4) {
                nWag = 2.0f;
            }
            // Casting truncates: 148 * 0.25 = 37.
            int maxw = (int)(78 * nWag);
            int maxh = (int)(148 * nWag);
            bitmap = Bitmap.createScaledBitmap(bitmap,maxw,maxh,true);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            option.icon(icon);
            // The point at 79% of the image height sits on the map position, not the bottom edge.
            option.anchor(0.5f, 0.79f);
            mMarker = mMap.addMarker(option);
        } else {
            // Later calls keep the current icon and only reposition it.
            mMarker.setPosition(new LatLng(mLat, mLng));
        }
    }
    /**
     * Replaces the peg so its icon matches the drive state: peg0 outside drive mode, navi during
     * it.
     */
    private void ResetMarker() {
        if (mMarker!=null) {
            mMarker.remove();
        }
        MarkerOptions option = new MarkerOptions();
        option.position(new LatLng(mLat, mLng));
        option.title("Street View");
        Resources res = getResources();
        // Read after the caller has set nWalk, so the new icon matches the new mode.
        if (nWalk==-1) {
            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.peg0);
            // Scale 1.2 / density: at density 2 the peg is 117x222 px and navi 112x150 px.
            float zoom = 1.2f/ mDensity;
            int x = (int) (195 * zoom);
            int y = (int) (371 * zoom);
            bitmap = Bitmap.createScaledBitmap(bitmap, x, y, false);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            option.icon(icon);
            option.anchor(0.5f, 0.79f);
        }else{
            // Navi uses its own anchor, 65% down the image.
            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.navi);
            float zoom = 1.2f/ mDensity;
            int x = (int) (188 * zoom);
            int y = (int) (250 * zoom);
            bitmap = Bitmap.createScaledBitmap(bitmap, x, y, false);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            option.icon(icon);
            option.anchor(0.5f, 0.65f);

        }

        mMarker = mMap.addMarker(option);
    }
    /**
     * Turns the compass opposite the bearing: bearing 90 gives rotation 270, a quarter turn
     * counter-clockwise, so the drawn north follows the panorama.
     */
    private void KaitenCompass(float kakudo){
        imageViewCompass.setRotation(360 - kakudo);
    }
    /**
     * Picks one of 36 peg images from the bearing, in 10-degree steps. Only outside drive mode, so
     * the navi icon stays while driving.
     */
    private void KaitenMarker() {
        // Example: bearing 95 gives (360 - 95) / 10 = 26.5, truncated to 26 and then 260. Bearing
        // 355 gives 0 and bearing 0 gives 360.
        int n = (int)((360 - mBerring) / 10) * 10;
        // Drive mode keeps the navi icon set by ResetMarker.
        if (nWalk == -1) {
            Resources res = getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.peg0);
            // A value with no case, such as 370 from a negative bearing, keeps the peg0 decoded
            // before the switch.
            switch (n) {
                case 0:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg0);
                    break;
                case 10:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg10);
                    break;
                case 20:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg20);
                    break;
                case 30:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg30);
                    break;
                case 40:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg40);
                    break;
                case 50:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg50);
                    break;
                case 60:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg60);
                    break;
                case 70:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg70);
                    break;
                case 80:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg80);
                    break;
                case 90:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg90);
                    break;
                case 100:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg100);
                    break;
                case 110:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg110);
                    break;
                case 120:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg120);
                    break;
                case 130:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg130);
                    break;
                case 140:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg140);
                    break;
                case 150:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg150);
                    break;
                case 160:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg160);
                    break;
                case 170:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg170);
                    break;
                case 180:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg180);
                    break;
                case 190:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg190);
                    break;
                case 200:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg200);
                    break;
                case 210:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg210);
                    break;
                case 220:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg220);
                    break;
                case 230:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg230);
                    break;
                case 240:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg240);
                    break;
                case 250:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg250);
                    break;
                case 260:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg260);
                    break;
                case 270:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg270);
                    break;
                case 280:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg280);
                    break;
                case 290:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg290);
                    break;
                case 300:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg300);
                    break;
                case 310:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg310);
                    break;
                case 320:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg320);
                    break;
                case 330:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg330);
                    break;
                case 340:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg340);
                    break;
                case 350:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg350);
                    break;
                // 360, reached at bearing 0, uses the same image as 0.
                case 360:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.peg0);
                    break;


            }

            // A fixed scale of 0.4 gives 78x148 px at every density, so after a turn this replaces
            // ResetMarker's density-based size; at density 2 that is 117x222.
            float zoom = 0.4f;

            int x = (int) (195 * zoom);
            int y = (int) (371 * zoom);
            bitmap = Bitmap.createScaledBitmap(bitmap, x, y, false);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            mMarker.setIcon(icon);
        }
    }




    /**
     * Moves the divider with vertical drags and resizes the two frames to match, saving the
     * position as "Kyoukai".
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        // Only ACTION_MOVE moves the divider; other actions just update oldx and oldy below, so
        // the first move is measured from the press.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:

                int left, top;

                left = dragView.getLeft();
                // The new top is the current top plus the raw y change since the last event.
                top = dragView.getTop() + (y - oldy);

                // Drags outside 25% to 80% of frameHight are ignored: with frameHight 1300, raw y
                // must stay within 325 to 1040.
                if (y<(frameHight * 0.25) || y>(frameHight * 0.80)){
                    Log.d("deb", "top:" + top);

                }else {

                    // layout() sets the position directly, so getY below returns the new top.
                    dragView.layout(left,
                            top,
                            left + dragView.getWidth(),
                            top + dragView.getHeight());
                    // Same conversion as LayOut: with the ad 100, the button 40 and a Y of 600,
                    // top is 720 and height is 1400.
                    top = (int)dragView.getY();
                    top = top + adView.getHeight() + imageButtonSize.getHeight() / 2;
                    int height = frameHight + adView.getHeight();
                    int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
                    View vi1 = findViewById(R.id.fLay1);
                    LinearLayout.LayoutParams lp2 =
                            new LinearLayout.LayoutParams(WC, WC);
                    // 720 / 1400 ≈ 0.514 becomes fLay2's weight, and fLay1 gets the remaining
                    // 0.486.
                    float fhiritu = (float)(top) / (float)(height);
                    lp2.weight = 1 - fhiritu;
                    vi1.setLayoutParams(lp2);
                    View vi2 = findViewById(R.id.fLay2);
                    lp2 = new LinearLayout.LayoutParams(WC, WC);
                    lp2.weight = fhiritu;
                    vi2.setLayoutParams(lp2);

                    top = (int)dragView.getY();
                    top = top + adView.getHeight()+ imageButtonSize.getHeight() / 2;
                    // Saved in the same form that LayOut reads back.
                    mSp.edit().putInt("Kyoukai",top).commit();

                }
                break;

            default:
                break;
        }
        // Updated for every action, including ACTION_DOWN, so the next move delta starts there.
        oldx = x;
        oldy = y;
        // Consuming every event keeps the drag going to this view.
        return true;
    }
    /**
     * Returns the search to a 38 dp square, hides the result list and shows the divider again.
     */
    private void CloseSearch(){
        mSearch.onActionViewCollapsed();
        mSearch.clearFocus();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(mDensity*38),(int)(mDensity*38));
        mSearch.setLayoutParams(params);
        // White with alpha 0xB4 (180 of 255, about 71%), so the map shows through.
        mSearch.setBackgroundColor(0xB4FFFFFF);
        mListView.setVisibility(View.INVISIBLE);
        imageButtonSize.setVisibility(View.VISIBLE);
    }

    /**
     * Portrait restores the ad's height and, if drive is enabled, the car button; landscape hides
     * both by giving the ad zero height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The car button returns only when the menu's drive option is on.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (bChkDrive) {
                imageButtonCar.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams params = adView.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            adView.setLayoutParams(params);
        }else{
            // The ad keeps its view but takes no height.
            imageButtonCar.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = adView.getLayoutParams();
            params.height = 0;
            adView.setLayoutParams(params);
        }
    }
    public void  Check(int no,boolean chk){
    }
    public void  Next(int no){
    }
    /**
     * Rebuilds the menu HTML from mapType, mapCov, bChkDrive and bChkZoom each time it is called,
     * so it always shows the current state.
     */
    private void SetMenu(){
        String strHtml = "<!DOCTYPE html>" +
                "<html><head><meta http-equiv='content-type' content='text/html; charset=UTF-8'/><meta name='description' content=''><meta name = 'format-detection' content = 'telephone=no'>" +
                "<style type='text/css'>a:link {color:#000000}a:visited {color:#000000}a {text-decoration:none;}<!--.table-css { border-collapse: collapse; font-size: 7pt;}" +
                ".td-css11  {border: 1px solid black;border-top-style:none;border-left-style:none;}" +
                ".td-css12  {border: 1px solid silver;border-top-style:none;border-left-style:none;border-right-style:none;border-bottom-style:none;font-size: 14pt;padding:6px 0px 4px 8px;}" +
                ".td-css12-1  {border: 1px solid silver;border-top-style:none;border-left-style:none;border-right-style:none;border-bottom-style:none;font-size: 14pt;padding:4px 0px 0px 10px;}" +
                ".td-css12-2  {border: 1px solid silver;border-left-style:none;border-right-style:none;border-bottom-style:none;font-size: 14pt;padding:4px 0px 0px 14px;}" +
                ".td-css12-3  {border: 1px solid silver;border-left-style:none;border-right-style:none;border-bottom-style:none;font-size: 13pt;padding:2px 0px 0px 10px;}" +
                ".td-css12-4  {border: 1px solid silver;border-top-style:none;border-left-style:none;border-right-style:none;border-bottom-style:none;font-size: 12pt;padding:4px 0px 0px 14px;}" +
                ".td-css12-5  {border: 1px solid silver;border-top-style:none;border-left-style:none;border-right-style:none;border-bottom-style:none;font-size: 13pt;padding:4px 0px 0px 6px;}" +
                ".td-css14  {border: 1px solid silver;border-top-style:none;border-left-style:none;border-right-style:none;background-color: #FFFFCC;}" +
                ".td-css13  { border-style:none; }" +
                ".td-css    { border: 1px solid black; }-->" +
                "</style>" +
                "<title></title><style type='text/css'><!--body { margin:0px;}--></style>" +
                "</head><body><table cellpadding='4' width='100%%' class='table-css'>";
        // Labels by position: 0 title, 1 to 4 map types, 5 coverage, 6 drive, 7 zoom; both arrays
        // must keep this order.
        String strja[] = {
                "地図の種類",
                "通常の地図",
                "航空写真",
                "地形図",
                "地図＋航空写真",
                "ストリートビュー対応道路",
                "ドライブ",
                "ズーム"
        };
        String stren[] = {
                "Map Type",
                "Normal",
                "Satellite",
                "Terrain",
                "Hybrid",
                "Street view coverage",
                "Drive",
                "Zoom"
        };
        String strimg[] = {
            "radio_to_on_mtrl_000.png",
            "radio_to_on_mtrl_000.png",
            "radio_to_on_mtrl_000.png",
            "radio_to_on_mtrl_000.png"
        };
        // mapType must be 0..3; any other value would throw ArrayIndexOutOfBoundsException here.
        strimg[mapType] = "radio_to_on_mtrl_015.png";

        Locale local = Locale.getDefault();
        String str;
        // Japanese labels appear only when the default locale equals Locale.JAPAN; any other
        // locale gets English.
        if (local.equals(Locale.JAPAN)) {
            str = strja[0];
        } else {
            str = stren[0];
        }
        strHtml += "<tr><td width='90%' valign='middle' class='td-css12-1'>" + str + "</td><td width='10%' valign='middle' class='td-css12-1'><a href='type://10'><img src='close.png' width='22' height='22'></a></td></tr></table>";

        if (local.equals(Locale.JAPAN)){
            str = strja[1];
        }
        else{
            str  = stren[1];
        }
        strHtml += "<table cellpadding='4' width='100%%' class='table-css'>";
        strHtml += "<tr><td width='15%%' valign='middle' class='td-css12-1'><a href='type://1'><img src='" + strimg[0] + "' width='26' height='26'></a></td><td width='85%%' valign='middle' class='td-css12'><a href='type://1'>" + str + "</a></td></tr>";

        if (local.equals(Locale.JAPAN)){
            str = strja[2];
        }
        else{
            str  = stren[2];
        }
        strHtml += "<tr><td width='15%%' valign='middle' class='td-css12-1'><a href='type://2'><img src='" + strimg[1] + "' width='26' height='26'></a></td><td width='85%%' valign='middle' class='td-css12'><a href='type://2'>" + str + "</a></td></tr>";

        if (local.equals(Locale.JAPAN)){
            str = strja[3];
        }
        else{
            str  = stren[3];
        }
        strHtml += "<tr><td width='15%%' valign='middle' class='td-css12-1'><a href='type://3'><img src='" + strimg[2] + "' width='26' height='26'></a></td><td width='85%%' valign='middle' class='td-css12'><a href='type://3'>" + str + "</a></td></tr>";

        if (local.equals(Locale.JAPAN)){
            str = strja[4];
        }
        else{
            str  = stren[4];
        }
        strHtml += "<tr><td width='15%%' valign='middle' class='td-css12-1'><a href='type://4'><img src='" + strimg[3] + "' width='26' height='26'></a></td><td width='85%%' valign='middle' class='td-css12'><a href='type://4'>" + str + "</a></td></tr>";

        if (local.equals(Locale.JAPAN)){
            str = strja[5];
        }
        else{
            str  = stren[5];
        }
        // The checkbox image follows mapCov, so the coverage row shows its state after each
        // toggle.
        String strCheck = "check_off.png";
        if (mapCov==true){
            strCheck = "check_on.png";
        }
        strHtml += "<tr><td width='15%%' valign='middle' class='td-css12-2'><a href='type://5'><img src='" + strCheck + "' width='21' height='21'></a></td><td width='85%%' valign='middle' class='td-css12-3'><a href='type://5'>" + str + "</a></td></tr>";

        strHtml +="</table></div</body></html>";

        if (local.equals(Locale.JAPAN)){
            str = strja[6];
        }
        else{
            str  = stren[6];
        }
        // Drive and zoom share one row, each with its own checkbox image and link.
        if (bChkDrive){
            strCheck = "check_on.png";
        } else {
            strCheck = "check_off.png";

        }
        strHtml += "<table cellpadding='4' width='100%%' class='table-css'" +
                "<tr><td width='10%%' valign='middle' class='td-css12-4'><a href='type://6'><img src='" + strCheck + "' width='21' height='21'></a></td>" +
                "<td width='40%%' align='left' valign='middle' class='td-css12-5'><a href='type://6'>" + str + "</a></td>";

        if (local.equals(Locale.JAPAN)){
            str = strja[7];
        }
        else{
            str  = stren[7];
        }
        if (bChkZoom){
            strCheck = "check_on.png";
        } else {
            strCheck = "check_off.png";

        }

        strHtml += "<td width='10%%' valign='middle' class='td-css12-4'><a href='type://7'><img src='" + strCheck + "' width='21' height='21'></a></td>" +
                "<td width='40%%' align='left' valign='middle' class='td-css12-5'><a href='type://7'>" + str + "</a></td></tr></table></div</body></html>";

        // With this base, relative names such as close.png and check_on.png load from the app's
        // drawable resources.
        mWebmenu.loadDataWithBaseURL("file:///android_res/drawable/",strHtml,"text/html","UTF-8", null);
    }
    /**
     * Reverse-geocodes the point on a worker thread and stores the first formatted address in
     * addressName. It writes mUrl, which setSearchWord also uses.
     */
    private boolean setAddress(final LatLng latlng) {

        String locale = Locale.getDefault().toString();
        // Locale.US keeps a dot as the decimal separator; %f writes six decimals, so 35.6819687
        // becomes 35.681969.
        mUrl = String.format(Locale.US, "http://maps.google.com/maps/api/geocode/json?latlng=%f,%f&sensor=false&language=%s",latlng.latitude,latlng.longitude,locale);

        // Same pattern as setSearchWord: 1-second timeouts, network errors end quietly, and JSON
        // errors are ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient objHttp = new DefaultHttpClient();
                HttpParams objParams = objHttp.getParams();
                int nConnectionTimeOut = 1 * 1000;
                int nSoTimeOut = 1 * 1000;
                HttpConnectionParams.setConnectionTimeout(objParams, nConnectionTimeOut);
                HttpConnectionParams.setSoTimeout(objParams, nSoTimeOut);

                String sReturn = "";
                try {
                    HttpGet objGet = new HttpGet(mUrl);
                    HttpResponse objResponse = objHttp.execute(objGet);
                    if (objResponse.getStatusLine().getStatusCode() < 400) {
                        InputStream objStream = objResponse.getEntity().getContent();
                        InputStreamReader objReader = new InputStreamReader(objStream);
                        BufferedReader objBuf = new BufferedReader(objReader);
                        StringBuilder objJson = new StringBuilder();
                        for (String sLine = null; (sLine = objBuf.readLine()) != null; ) {
                            objJson.append(sLine);
                        }
                        sReturn = objJson.toString();
                        objStream.close();
                    }
                } catch (IOException e) {
                    return;
                }
                try {


                    JSONObject response = new JSONObject(sReturn);
                    JSONArray json_members = response.getJSONArray("results");
                    // Takes only the first result; an empty results array leaves addressName
                    // unchanged.
                    for (int i = 0; i < json_members.length(); i++) {
                        JSONObject member = json_members.getJSONObject(i);
                        addressName = member.getString("formatted_address");
                        break;
                    }
                    Runnable runnable = new Runnable(){
                        @Override
                        public void run() {
                                }
                       };
                    // The posted runnable does nothing, so addressName changes without any view
                    // update.
                    mHandler.post(runnable);

                } catch (JSONException e) {
                }
            }
        }).start();
        return false;
    }

    /**
     * Runs on the Timer thread and hops to the UI thread, because the panorama may only be driven
     * there.
     */
    public class MainTimerTask extends TimerTask {
        @Override
        public void run() {
            // The posted block cancels mainTimer, so the panorama is placed at start-up and not
            // again by this task.
            mHandler.post( new Runnable() {
                public void run() {
                    // Zoom 0, tilt 1, bearing 0, animated over 1 s once the position is set.
                    StreetViewPanoramaCamera c = new StreetViewPanoramaCamera(0,1,0);
                    // A non-empty saved id wins over the saved position; drive steps blank it and
                    // panorama changes rewrite it.
                    String id = mSp.getString("Id","");

                    if (id.length()>0) {
                        mStreet.setPosition(id);
                    } else {
                        mStreet.setPosition(new LatLng(mLat, mLng));
                    }
                    mStreet.animateTo(c, 1000);
                    // Cancelling stops further runs; the Timer thread ends once no tasks remain.
                    mainTimer.cancel();
                }
            });
        }
    }
    /**
     * Builds a 256 px tile overlay whose tiles come from COVERAGE_URL_FORMAT. It is called by
     * getMapAsync, from onCreate when coverage is saved as on, and by the coverage and car
     * toggles.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        // getTileUrl may be called on map worker threads; it only reads mapCov and formats a URL.
        TileProvider tileProvider = new UrlTileProvider(256, 256) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int zoom) {
                // Tile coordinates and zoom go straight into the format in x, y, z order.
                String s = String.format(Locale.US, COVERAGE_URL_FORMAT, x, y, zoom);
                URL url = null;
            // Returning null means no tile, so with coverage off the overlay draws nothing even
            // while it exists.
            if (mapCov==false) {
                return null;
            }
            try {
                url = new URL(s);
            } catch (MalformedURLException e) {
                // The format is fixed and only gets numbers, so a malformed URL stops with an
                // AssertionError.
                throw new AssertionError(e);
            }
                return url;
            }
        };
        // One overlay at a time: getMapAsync and the coverage switches all call this.
        if (mCoverageTiles != null) {
            mCoverageTiles.remove();
        }
        // The provider is read live, so flipping mapCov changes which tiles load later without a
        // new overlay.
        mCoverageTiles = map.addTileOverlay(new TileOverlayOptions()
                .tileProvider(tileProvider));
    }
    /**
     * Toggle the fade-in of the coverage tiles.
     */
    public void setFadeIn(View v) {
        // v must be a CheckBox, or the cast throws ClassCastException; it does nothing before an
        // overlay exists.
        if (mCoverageTiles != null) {
            mCoverageTiles.setFadeIn(((CheckBox) v).isChecked());
        }
    }

    /**
     * Rotates (x1, y1) about (x2, y2) by Dangle degrees clockwise on the map and writes the result
     * into mLng and mLat.
     */
    void rotation2D(double x1, double y1, double x2, double y2, double Dangle) {
        // Uses 3.14 for pi, so 90 degrees becomes 1.57 rad, slightly short of a quarter turn.
        double angleToRadian = (Dangle) * 3.14 / 180;
        // Flipping y makes the rotation clockwise like a compass. Example with d = 0.00008 and 90
        // degrees: x becomes x2 + d * sin(1.57) ≈ x2 + d, and y stays ≈ y2, a step east.
        y1 = -y1;
        y2 = -y2;
        double x = (x1 - x2) * Math.cos(angleToRadian) - (y1 - y2) * Math.sin(angleToRadian) + x2 ;
        double y = -1 * ((x1 - x2) * Math.sin(angleToRadian) + (y1 - y2) * Math.cos(angleToRadian) + y2);

        // Both results replace the fields directly; the caller passes those same fields in.
        mLng = x;
        mLat = y;
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Fetches a JSON array of named panoramas and adds one marker per entry, recording name and id
     * in mMakers for the info-window click.
     */
    public void getParonama(){
        // The format arguments are not used, since the string has no format specifiers unless the
        // saved server value contains one.
        mUrlMap = String.format(mSp.getString("Server", "http://203.0.113.10") + "/Search/mapPanorama.php",0,5,mLat,mLng);
// GETのリクエストを生成
        JsonArrayRequest getRequest = new JsonArrayRequest(
                Request.Method.GET,         // GETを指定
                mUrlMap,               // URL
                (String) null,         // POSTパラメータ
// 成功時のコールバックを登録
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArr) {
                        try {
                            // Each entry needs name, id, lat and lng as strings; a missing key or
                            // bad number stops the loop, and markers added before that stay.
                            for (int j = 0; j <jsonArr.length(); j++) {
                                JSONObject jb = (JSONObject)jsonArr.get(j);
                                String name = jb.getString("name");
                                String id = jb.getString("id");
                                String slat = jb.getString("lat");
                                double dlat = Double.parseDouble(slat);
                                String slng = jb.getString("lng");
                                double dlng = Double.parseDouble(slng);
                                MarkerOptions option = new MarkerOptions();
                                option.position(new LatLng(dlat,dlng));
                                option.title(name);
                                mMap.addMarker(option);
                                // Keyed by name, so a later entry with the same name replaces the
                                // earlier id.
                                mMakers.put(name, id);
                            }
                        } catch (JSONException e) {
                            // Volley delivers this callback on the main thread, so adding markers
                            // here is allowed.
                            e.printStackTrace();
                        }


                    }
                },
// 失敗時のコールバックを登録
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
// エラー処理
                        error.getMessage();
                    }
                }
        );
        // 10-second timeout and 0 retries, so a failed request is tried only once.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
        10*1000, // 10秒
        0,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// リクエストの送信
        queue.add(getRequest);
}
/**
 * Asks for the panorama nearest mLat and mLng on a worker thread, parses an id and name from the
 * start of the reply, then shows that panorama on the UI thread.
 */
public void getId(){
    // Placeholders are filled in order: locale (%s), longitude (%f), latitude (%f).
    String ss = mSp.getString("Server", "https://www.google.co.jp") + "/maps/preview/photo?authuser=0&hl=%s&pb=!1e3!5m7!1e1!1e4!1e5!1e13!1e11!1e2!5smaps_sv.tactile!6m3!1s3U6zVemjDYXN0gTKl674Dw!7e81!15i11021!9m2!2d%f!3d%f!10d25";
    mLocale = Locale.getDefault().toString();
    // Locale.US keeps the decimal dot in the coordinates whatever the device language is.
    mUrlId = String.format(Locale.US, ss,mLocale,mLng,mLat );
    new Thread(
            new Runnable() {
            @Override
            public void run() {
                // Same 1-second connect and read timeouts as the other requests here; a timeout
                // ends in the ignored IOException.
                HttpClient objHttp = new DefaultHttpClient();
                HttpParams objParams = objHttp.getParams();
                int nConnectionTimeOut = 1 * 1000;
                int nSoTimeOut = 1 * 1000;
                HttpConnectionParams.setConnectionTimeout(objParams, nConnectionTimeOut);
                HttpConnectionParams.setSoTimeout(objParams, nSoTimeOut);
                String sReturn = "";
                try {
                    HttpGet objGet = new HttpGet(mUrlId);
                    HttpResponse objResponse = objHttp.execute(objGet);
                    if (objResponse.getStatusLine().getStatusCode() < 400) {
                        InputStream objStream = objResponse.getEntity().getContent();
                        InputStreamReader objReader = new InputStreamReader(objStream);
                        BufferedReader objBuf = new BufferedReader(objReader);
                        int nCount = 0;
                        // Reads the first line plus up to three more. A line that does not exist
                        // appends the text "null", since string concatenation turns a null into
                        // those four letters.
                        sReturn = objBuf.readLine();
                        // Stops after three appends, so at most four lines are searched for the id
                        // and name.
                        while (sReturn!=null) {
                            sReturn = sReturn + objBuf.readLine();
                            nCount = nCount + 1;
                            if (nCount == 3) break;
                        }
                        // The id is the text after the first `["` up to the next quote. In
                        // `["abc",` it is abc. The search for the closing quote starts at nLn + 3,
                        // so the id has at least one character. An empty reply or an id with no
                        // closing quote opens nothing.
                        int nLn = sReturn == null ? -1 : sReturn.indexOf("[\"");
                        int nLm = nLn == -1 ? -1 : sReturn.indexOf("\"", nLn + 3);
                        if (nLm!=-1) {
                            mId = sReturn.substring(nLn + 2, nLm);
                            mName = "";
                            // The name follows the first `11,"` up to the next quote. If either
                            // is missing, mName stays empty and nothing is recorded.
                            nLn = sReturn.indexOf("11,\"");
                            nLm = nLn == -1 ? -1 : sReturn.indexOf("\"", nLn + 4);
                            if (nLm!=-1){
                                mName = sReturn.substring(nLn + 4,nLm);
                            }
                            // Keeps the raw reply text.
                            mText = sReturn;
                            Runnable runnable = new Runnable(){
                                @Override
                                public void run() {
                                    // Runs on the UI thread, where the panorama may be moved;
                                    // onStreetViewPanoramaChange then moves the marker and map.
                                    mStreet.setPosition(mId);
                                    mSp.edit().putString("Id", mId).commit();
                                    // Only a reply that also had a name shows a toast and is
                                    // reported by PutData; an empty name still moves the panorama.
                                    if (mName.length() > 0){
                                        Toast.makeText(MapsActivity.this,mName,Toast.LENGTH_LONG).show();
                                        PutData();
                                    }
                                }
                            };
                            mHandler.post(runnable);
                        }
                    }
                } catch (IOException e){}
                // Closes the reply and its connection.
                objHttp.getConnectionManager().shutdown();
            }
    }).start();
}
    /**
     * Sends the found panorama's position, id, encoded name and locale. The response is not read,
     * only closed. mUrlId is shared with getId, so this must run after getId has finished using it,
     * as it does when posted from getId's result.
     */
    public void PutData(){
        // Fills lat, lng, id, encoded name and locale in that order, using Locale.US so the
        // coordinates keep a dot.
        String ss = mSp.getString("Server", "http://203.0.113.10") + "/Search/PanoramaAdd.php?lat=%f&lng=%f&id=%s&name=%s&locale=%s";
        String locale = Locale.getDefault().toString();
        String sEn="";
        try {
            // The name goes into a query string, so it is URL-encoded; the id is inserted as it
            // is.
            sEn = URLEncoder.encode(mName, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
        }
        // mLocale comes from the getId call that found this panorama.
        mUrlId = String.format(Locale.US, ss,mLat,mLng,mId,sEn,mLocale);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient objHttp = new DefaultHttpClient();
                HttpParams objParams = objHttp.getParams();
                int nConnectionTimeOut = 1 * 1000;
                int nSoTimeOut = 1 * 1000;
                HttpConnectionParams.setConnectionTimeout(objParams, nConnectionTimeOut);
                HttpConnectionParams.setSoTimeout(objParams, nSoTimeOut);
                try {
                    HttpGet objGet = new HttpGet(mUrlId);
                    HttpResponse objResponse = objHttp.execute(objGet);
                    // The status is checked, but the body is never read.
                    if (objResponse.getStatusLine().getStatusCode() < 400) {
                        InputStream objStream = objResponse.getEntity().getContent();
                        InputStreamReader objReader = new InputStreamReader(objStream);
                        BufferedReader objBuf = new BufferedReader(objReader);

                    }
                } catch (IOException e){}
                // Shutting down the connection manager releases the connection, whether the
                // request succeeded or threw.
                objHttp.getConnectionManager().shutdown();
            }
        }).start();
    }
}
