package com.dalrelix.porta;

import android.app.Application;

import com.dalrelix.preferences.AppPreferences;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

    private Tracker tracker;

    /**
     * A state receiver that a widget registered died with the last process, so its flag is
     * cleared for the next tap to register one again.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        new AppPreferences(this).putBoolean("FLAG_HAS_BROADCAST_LISTENER", false);
    }

    /**
     * Synchronized lazy creation so that activities and widget receivers share one instance per
     * process.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Assign a shared app tracker to the app via an xml file.
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
}
