/*
 * Stand-in for the ad service's banner view, which can't be had here: it takes the request, logs
 * it under the tag "Ads" and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden at once, where the library's banner view stays visible.
        setVisibility(GONE);
    }

    /** Loads an ad for the request; there is no ad service, so none comes. */
    public void loadAd(AdRequest request) {
        Log.i("Ads", "request taken by " + getResources().getResourceEntryName(getId()));
    }
}
