/*
 * Stand-in for the analytics service's entry point, which can't be had here: there is no
 * analytics server, so its trackers log each hit instead of sending it.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static GoogleAnalytics getInstance(Context context) {
        // A new instance on each call, where the library returns one shared instance.
        return new GoogleAnalytics(context.getApplicationContext());
    }

    /** A tracker set up by the XML resource with this id. */
    public Tracker newTracker(int configResId) {
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }
}
