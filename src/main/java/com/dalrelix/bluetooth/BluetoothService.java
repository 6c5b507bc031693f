/*
 * Handles widget intents on IntentService's worker thread. It checks and sets the FLAG_IN_ACTION
 * preference so that only one action runs at a time, clears the notification history and reads the
 * action from the ACTIONID extra. It then logs a screen view and checks that a device and both
 * strings for the action are saved before starting a BluetoothClientThread. When a check fails it
 * clears the flag itself; otherwise the thread clears it.
 */
package com.dalrelix.bluetooth;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalrelix.notification.NotificationHelper;
import com.dalrelix.porta.AnalyticsApplication;
import com.dalrelix.porta.R;
import com.dalrelix.preferences.AppPreferences;
import com.dalrelix.widget.WidgetActionType;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BluetoothService extends IntentService {
    private BluetoothClientThread clientThread;
    private WidgetActionType action;
    private NotificationHelper notifier;
    private AppPreferences preferences;

    public BluetoothService() {
        super(BluetoothService.class.getSimpleName());
    }

    private void sendAnalyticsEvent() {
        Tracker tracker = ((AnalyticsApplication) getApplication()).getTracker();
        tracker.setScreenName("Image~Bluetooth");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * An empty saved string counts as undefined: the helper opens the matching editor and toasts,
     * and the caller returns false.
     */
    private boolean checkPreference(String key, int description) {
        if (preferences.getString(key).equals("")) {
            notifier.handleAction(R.string.shared_preferences_undefined, description);

            return false;
        }

        return true;
    }

    private void startConnection() {
        // Short-circuit evaluation stops at the first missing setting, so each attempt opens at
        // most one editor.
        if (isDeviceConfigured() && isActionConfigured()) {

            clientThread = new BluetoothClientThread(getApplicationContext(),
                    new BluetoothEventHandler(getApplicationContext(), notifier, action));

            // The thread runs independently, so onHandleIntent returns without waiting for the
            // exchange to finish.
            clientThread.start();
        } else {
            preferences.putBoolean("FLAG_IN_ACTION", false);
        }
    }

    private boolean isActionConfigured() {
        Log.d("LOG", action.toString());
        switch (action) {
            case ACTION1:
                return checkPreference("A1TOSEND", R.string.widget_action_1_send) &&
                        checkPreference("A1TORECEIVE", R.string.widget_action_1_receive);
            case ACTION2:
                return checkPreference("A2TOSEND", R.string.widget_action_2_send) &&
                        checkPreference("A2TORECEIVE", R.string.widget_action_2_receive);
            case ACTION3:
                return checkPreference("A3TOSEND", R.string.widget_action_3_send) &&
                        checkPreference("A3TORECEIVE", R.string.widget_action_3_receive);
            default:
                return false;
        }
    }

    private boolean isDeviceConfigured() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        // The "0" default is the same fallback BluetoothClientThread uses, so an unsaved MAC is
        // caught here.
        if (preferences.getString("MAC", "0").equals("0")) {
            notifier.handleAction(R.string.shared_preferences_undefined, R.string.preferences_device);

            return false;
        }
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without extras are ignored entirely.
        if (intent.getExtras() != null) {
            this.preferences = new AppPreferences(getApplicationContext());
            notifier = new NotificationHelper(getApplicationContext());

            // The flag persists across intents until the client thread or startConnection clears
            // it, so a second tap during an exchange only shows the busy toast.
            if (!preferences.getBoolean("FLAG_IN_ACTION", false)) {
                preferences.putBoolean("FLAG_IN_ACTION", true);

                preferences.getStringSet("NOTIFICATION_HISTORY").clear();

                // ACTIONID must hold a WidgetActionType; any other type makes the cast throw
                // ClassCastException.
                action = (WidgetActionType) intent.getExtras()
                        .get("ACTIONID");

                sendAnalyticsEvent();
                startConnection();
            } else {
                notifier.postToastById(R.string.widget_action_busy);
            }
        }
    }
}
