/*
 * Writes first-run defaults into the default shared preferences. While FIRSTRUN is missing or
 * true, a construction stores FIRSTRUN as false. For each setting it keeps an existing value that
 * differs from the default and otherwise writes the default. Later constructions find FIRSTRUN
 * false and do nothing, so callers may create it freely.
 */
package com.dalrelix.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class DefaultPreferences {

    /**
     * Built once when the class loads and shared by every construction, both as the fallback for
     * NOTIFICATIONS and as the value written for it.
     */
    public static final Set<String> defaultNotifications = createDefaultNotifications();

    public DefaultPreferences(Context context) {

        //Read an existing sharedPreferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (sharedPreferences.getBoolean("FIRSTRUN", true)) {

            SharedPreferences.Editor editor = sharedPreferences.edit();
            //Proceed with the first run setup and update the sharedPreferences

            editor.putBoolean("FIRSTRUN", false);

            // Each read uses the default as its fallback, so a missing key compares equal and the
            // default is written. For example, a missing MAC reads as "0" and "0" is stored, while
            // a saved address differs and is left alone.
            String MAC = sharedPreferences.getString("MAC", "0");

            if (MAC.equals("0"))
                editor.putString("MAC", "0");

            String UUID = sharedPreferences.getString("UUID", "00001101-0000-1000-8000-00805f9b34fb");

            if (UUID.equals("00001101-0000-1000-8000-00805f9b34fb"))
                editor.putString("UUID", "00001101-0000-1000-8000-00805f9b34fb");

            String END_LINE = sharedPreferences.getString("END_LINE", "\\n");

            if (END_LINE.equals("\\n"))
                editor.putString("END_LINE", "\\n");

            String TIMEOUT = sharedPreferences.getString("TIMEOUT", "10");

            if (TIMEOUT.equals("10"))
                editor.putString("TIMEOUT", "10");

            Set<String> NOTIFICATIONS = sharedPreferences.getStringSet("NOTIFICATIONS",  defaultNotifications);

            if (NOTIFICATIONS.equals(defaultNotifications))
                editor.putStringSet("NOTIFICATIONS", defaultNotifications);


            // commit writes synchronously, so FIRSTRUN and the defaults are in place before the
            // constructor returns.
            editor.commit();

        }
    }

    private static Set<String> createDefaultNotifications(){
        Set<String> defaultNotifications = new HashSet<>();
        defaultNotifications.add("0");
        defaultNotifications.add("4");

        return defaultNotifications;
    }
}
