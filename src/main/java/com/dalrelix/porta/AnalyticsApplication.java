package com.dalrelix.porta;

import android.app.Application;

import com.dalrelix.preferences.AppPreferences;
import com.google.android.gms.a.e;
import com.google.android.gms.a.i;

public class AnalyticsApplication extends Application {

    private i tracker;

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
    synchronized public i getTracker() {
        if (tracker == null) {
            e analytics = e.a(this);
            // Assign a shared app tracker to the app via an xml file.
            tracker = analytics.a(R.xml.global_tracker);
        }
        return tracker;
    }
}
