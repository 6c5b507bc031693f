package com.dalrelix.porta;

import android.app.Application;

import com.google.android.gms.a.e;
import com.google.android.gms.a.i;

public class AnalyticsApplication extends Application {

    private i tracker;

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
