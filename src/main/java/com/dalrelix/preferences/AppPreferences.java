/*
 * Wraps a private SharedPreferences file named "PORTA" with typed getters and setters. Each put
 * commits synchronously and returns whether the write succeeded. Construction also runs
 * DefaultPreferences, so first-run defaults exist.
 */
package com.dalrelix.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

public class AppPreferences {

    private SharedPreferences preferences;

    public AppPreferences(Context context) {
        // This file is separate from the default shared preferences that DefaultPreferences and
        // CustomListPreference use.
        preferences = context.getSharedPreferences("PORTA", Context.MODE_PRIVATE);

        // Make sure the default preferences have been set
        new DefaultPreferences(context);
    }

    private boolean resetStringSet(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(key, new LinkedHashSet<String>());
        return editor.commit();
    }

    public String getString(String key) {
        return getStringWithDefault(key, "");
    }

    public String getStringWithDefault(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * A missing set is first stored as an empty set and then read again, so callers get an empty
     * set. The result is null only if that commit fails.
     */
    public Set<String> getStringSet(String key) {
        Set<String> values = preferences.getStringSet(key, null);

        if(values == null) {
            if(resetStringSet(key)) {
                values = preferences.getStringSet(key, null);
            }
        }

        return values;
    }

    public boolean putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(key, value);

        return editor.commit();
    }

    public boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(key, value);

        return editor.commit();
    }
}
