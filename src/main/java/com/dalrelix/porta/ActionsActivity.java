/*
 * Keeps three pairs of send and receive text fields across pauses. onCreate finds the six EditText
 * views and sets up the ad and the shared analytics tracker. onPause writes each field's text to
 * AppPreferences under its own key, and onResume reads it back into the field. Because onResume
 * always runs after onCreate, the view fields are assigned before loadText uses them. An optional
 * intent extra names a view to focus with the keyboard shown, and the settings menu item sends a
 * click event and then opens SettingsActivity.
 */
package com.dalrelix.porta;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;

import com.dalrelix.preferences.AppPreferences;
import com.dalrelix.preferences.DefaultPreferences;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ActionsActivity extends AppCompatActivity {

    /**
     * Screen name that is sent to the tracker on every resume.
     */
    final private static String ANALYTICS_NAME = "Image~Main";
    private AppPreferences preferences;
    private Tracker tracker;

    private EditText a1ToSend;
    private EditText a1ToReceive;

    private EditText a2ToSend;
    private EditText a2ToReceive;

    private EditText a3ToSend;
    private EditText a3ToReceive;

    /**
     * Stores the field's current text under key and returns the commit's success flag from
     * AppPreferences.putString, which onPause ignores.
     */
    private boolean saveText(String key, EditText editText){

        return preferences.putString(key, editText.getText().toString());
    }

    /**
     * The id comes from an intent extra, and a missing extra reads as 0. A null lookup is skipped.
     * A view of another type throws ClassCastException, which the catch swallows, so a bad id
     * never makes onCreate fail. The keyboard is forced visible only if the view actually took
     * focus.
     */
    private void focusEditText(int id){

        try{

            EditText edit = (EditText) findViewById(id);

            if (edit != null) {
                edit.setFocusableInTouchMode(true);
                if (edit.requestFocus())
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A key never saved reads back as an empty string, so the field is set to empty text.
     */
    private void loadText(String key, EditText editText){

        editText.setText(preferences.getString(key));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set default values from resources only once
        new DefaultPreferences(getApplicationContext());

        setContentView(R.layout.activity_main);

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // This runs before preferences is assigned, which is fine because focusEditText does not
        // use preferences.
        if(getIntent().getExtras() != null)
            focusEditText(getIntent().getExtras().getInt("FOCUSABLE_EDIT_TEXT"));

        preferences = new AppPreferences(getApplicationContext());

        AdView adView = (AdView) findViewById(R.id.main_adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();

        a1ToSend = (EditText)findViewById(R.id.a1_tosend);
        a1ToReceive = (EditText)findViewById(R.id.a1_toreceive);
        a2ToSend = (EditText)findViewById(R.id.a2_tosend);
        a2ToReceive = (EditText)findViewById(R.id.a2_toreceive);
        a3ToSend = (EditText)findViewById(R.id.a3_tosend);
        a3ToReceive = (EditText)findViewById(R.id.a3_toreceive);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        if(item.getItemId() == R.id.action_settings){
            
            Log.i("LOG", "ActionsActivity:onOptionsItemSelected:action_settings");

            // The click is reported to analytics before SettingsActivity starts, and the item is
            // still passed to the superclass afterwards.
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory("Click").setAction("OptionsItem").setLabel("action_settings");
            tracker.send(builder.build());
            
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Each key here must match the one onResume loads for the same field, or the text will not
        // come back.
        saveText("A1TORECEIVE", a1ToReceive);
        saveText("A1TOSEND", a1ToSend);
        saveText("A2TORECEIVE", a2ToReceive);
        saveText("A2TOSEND", a2ToSend);
        saveText("A3TORECEIVE", a3ToReceive);
        saveText("A3TOSEND", a3ToSend);

        Log.i("LOG", "ActionsActivity:onPause()");
        // The event is built but not sent to the tracker.
        new HitBuilders.EventBuilder().setCategory("Pause").setAction("Save").setLabel("Actions");
    }

    @Override
    protected void onResume() {
        super.onResume();

        tracker.setScreenName(ANALYTICS_NAME);

        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Loading here rather than in onCreate reapplies what onPause saved each time the screen
        // comes back, for example after returning from SettingsActivity.
        loadText("A1TOSEND", a1ToSend);
        loadText("A1TORECEIVE", a1ToReceive);
        loadText("A2TOSEND", a2ToSend);
        loadText("A2TORECEIVE", a2ToReceive);
        loadText("A3TOSEND", a3ToSend);
        loadText("A3TORECEIVE", a3ToReceive);

        Log.i("LOG", "ActionsActivity:onResume()");
        // The event is built but not sent to the tracker.
        new HitBuilders.EventBuilder().setCategory("Resume").setAction("Load").setLabel("Actions");
    }
}
