/*
 * Stand-in for the analytics service's entry point (obfuscated as e), which can't be had here:
 * there is no analytics server, so its trackers log each hit instead of sending it.
 */
package com.google.android.gms.a;

import android.content.Context;

public class e {

    private final Context context;

    private e(Context context) {
        this.context = context;
    }

    public static e a(Context context) {
        return new e(context.getApplicationContext());
    }

    /** A tracker set up by the XML resource with this id. */
    public i a(int configResId) {
        return new i(context.getResources().getResourceEntryName(configResId));
    }
}
