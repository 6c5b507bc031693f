/*
 * Hosts SettingsFragment under a toolbar with an up arrow and passes the launching intent's extras
 * to it as arguments. It also loads a banner ad and reports a settings screen view to the shared
 * tracker on every resume.
 */
package com.dalrelix.porta;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.dalrelix.preferences.DefaultPreferences;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SettingsActivity extends AppCompatActivity {

    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set default values from resources only once
        new DefaultPreferences(getApplicationContext());

        setContentView(R.layout.activity_preferences);

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        SettingsFragment settingsFragment = new SettingsFragment();
        // Extras are null when the starting intent carries none, as with ActionsActivity's menu
        // item, and the fragment then receives null arguments.
        Bundle args = getIntent().getExtras();
        settingsFragment.setArguments(args);

        // The fragment is added into R.id.content_frame, so the activity_preferences layout must
        // contain that container.
        getFragmentManager().beginTransaction().add(R.id.content_frame, settingsFragment).commit();

        AdView adView = (AdView) findViewById(R.id.settings_adview);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // Obtain the shared Tracker instance.
        //Analytics part
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("LOG", "Setting screen ANALYTICS_NAME: " + "Settings");
        // The screen name is set before the send because the screen view hit takes its name from
        // the tracker's current screen.
        tracker.setScreenName("Image~Settings");

        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
