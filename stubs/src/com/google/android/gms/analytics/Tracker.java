/*
 * Stand-in for the analytics tracker, which can't be had here: it logs each hit, with the screen
 * that was set, under the tag "Analytics".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Only logs hits, unlike the real Tracker, which sends them to Google Analytics.
 */
public class Tracker {

    private final String name;
    private String screen;

    Tracker(String name) {
        this.name = name;
    }

    /** Sets the screen that later hits belong to. */
    public void setScreenName(String screenName) {
        screen = screenName;
    }

    /** Sends a hit. */
    public void send(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<>(hit);
        sent.put("screen", screen);
        Log.i("Analytics", name + " " + sent);
    }
}
