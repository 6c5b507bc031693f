/*
 * Stand-in for the analytics tracker (obfuscated as i), which can't be had here: it logs each hit,
 * with the screen that was set, under the tag "Analytics".
 */
package com.google.android.gms.a;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class i {

    private final String name;
    private String screen;

    i(String name) {
        this.name = name;
    }

    /** Sets the screen that later hits belong to. */
    public void a(String screenName) {
        screen = screenName;
    }

    /** Sends a hit. */
    public void a(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<>(hit);
        sent.put("screen", screen);
        Log.i("Analytics", name + " " + sent);
    }
}
