/*
 * Shows a fixed HTML page on tilt steering for drive mode. onCreate makes a WebView the whole
 * content view and loads HELP into it from a string, not from a URL.
 */
package com.lorlanix.streetviewplus;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Help page for drive mode, opened by MapsActivity the first time drive mode is switched on. It
 * tells how onSensorChanged reads the phone's tilt.
 */
public class WebActivity extends Activity {

    /**
     * helpPageTellsHowToSteer matches three phrases of this text word for word, including the
     * &deg; entity. Rewording those phrases fails that test.
     */
    static final String HELP = "<!DOCTYPE html><html><head><meta http-equiv='content-type' content='text/html; charset=UTF-8'/></head><body>" +
            "<h3>Drive mode</h3><p>Hold the phone in portrait and steer by tilting it.</p><ul>" +
            "<li>Tilt the top away from you to walk forward: a little (30&deg;) walks slowly, more (45&deg;) walks, and 60&deg; or more goes fast.</li>" +
            "<li>Tilt it to the left or to the right (more than 20&deg;) to turn that way, 10&deg; a step.</li>" +
            "<li>Hold it upright (under 30&deg;) to stop.</li>" +
            "<li>Press the car button again to leave drive mode; the map turns back to north.</li>" +
            "</ul></body></html>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        setContentView(web);
        // With a null base URL the string is shown as given. The UTF-8 argument and the charset
        // meta tag in HELP both state the same encoding.
        web.loadDataWithBaseURL(null, HELP, "text/html", "UTF-8", null);
    }
}
