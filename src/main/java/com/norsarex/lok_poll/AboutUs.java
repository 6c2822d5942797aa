/*
 * Records an "About Us" screen view on the application's shared tracker, then loads the about page
 * into the web view.
 */
package com.norsarex.lok_poll;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsarex.utilities.Constants;

/**
 * Shows the page at Constants.aboutUrl, which SplashScreen takes from the server's about_url.
 */
public class AboutUs extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // The cast needs the manifest's application class to be MyApplicationClass, or it throws
        // ClassCastException; every screen asking for APP_TRACKER gets the same Tracker instance.
        Tracker t = ((MyApplicationClass) getApplication()).getTracker(MyApplicationClass.TrackerName.APP_TRACKER);
        t.setScreenName("About Us");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        ((WebView) findViewById(R.id.web_about)).loadUrl(Constants.aboutUrl);
    }
}
