/*
 * Builds and shows the app's single status notification and its toasts. As a
 * NotificationCompat.Builder, it appends each recorded message as a numbered, timestamped line to
 * the NOTIFICATION_HISTORY set, rebuilds an inbox-style list sorted by that number and reposts
 * notification id 1. Toasts go through a main-thread Handler because the service and the client
 * thread call in from background threads. handleAction also opens the screen where a missing
 * setting is edited.
 */
package com.dalrelix.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;
import android.widget.Toast;

import com.dalrelix.porta.ActionsActivity;
import com.dalrelix.porta.R;
import com.dalrelix.porta.SettingsActivity;
import com.dalrelix.preferences.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class NotificationHelper extends NotificationCompat.Builder implements Runnable {
    /**
     * A constant id, so each notify replaces the same notification instead of adding a new one.
     */
    private final int notificationId = 1;
    private NotificationManager notificationManager;
    private Context context;
    private Handler handler;
    private AppPreferences preferences;

    public NotificationHelper(Context context) {
        super(context);
        this.notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;
        // Bound to the main looper so toasts requested from worker threads are shown on the UI
        // thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.preferences = new AppPreferences(context);

        setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        setAutoCancel(true);
        setSmallIcon(R.mipmap.product_icon);
        setContentTitle(context.getString(R.string.name));
        setPriority(NotificationCompat.PRIORITY_HIGH);
        setContentText(context.getString(R.string.bluetooth_connecting));
        setColor(context.getResources().getColor(R.color.colorAccent));
        setCategory(Notification.CATEGORY_SERVICE);

        // Tapping the notification opens ActionsActivity by default; the request code is the
        // current time truncated to int.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                new Intent(context, ActionsActivity.class), 0);
        setContentIntent(pendingIntent);
    }

    /**
     * Starts the activity with FOCUSABLE_EDIT_TEXT set to a view id, and makes the same activity
     * the notification's tap target. NEW_TASK is added because the context passed in by the
     * callers shown is an application context, not an activity.
     */
    private void launchActivityWithId(int id, Class activity) {
        Intent intent = new Intent(context, activity);
        intent.putExtra("FOCUSABLE_EDIT_TEXT", id);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
        setContentIntent(pendingIntent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as launchActivityWithId, except the extra is a String; here it carries the preference
     * key "MAC".
     */
    private void launchActivityWithText(String id, Class activity) {
        Intent intent = new Intent(context, activity);
        intent.putExtra("FOCUSABLE_EDIT_TEXT", id);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
        setContentIntent(pendingIntent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sorting by each entry's recorded number restores the recording order, whatever order the set
     * iterates in.
     */
    private void showNotificationHistory(Set<String> entries) {
        NotificationCompat.InboxStyle builderBigStyle = new NotificationCompat.InboxStyle();
        builderBigStyle.setBigContentTitle(context.getString(R.string.notification_big_content_title));

        List<HistoryEntry> list = HistoryEntry.parseEntries(entries);

        Collections.sort(list);

        for (HistoryEntry entry : list) {
            builderBigStyle.addLine(entry.toString());
        }

        setStyle(builderBigStyle);
    }

    /**
     * Written only by the Runnables from setToastMessage, on the main thread, just before run()
     * reads it.
     */
    private String toastMessage;

    /**
     * Returns a Runnable for postToast to hand to the handler. It keeps its own message and sets
     * it just before run() reads it on the main thread, so a later toast cannot overwrite it.
     */
    private Runnable setToastMessage(final String message) {
        return new Runnable() {
            @Override
            public void run() {
                toastMessage = message;
                NotificationHelper.this.run();
            }
        };
    }

    /**
     * The entry number is the set size plus one, so the third message recorded since the last
     * clear becomes "3 - text [07.250]". The stamp keeps only seconds and milliseconds, which is
     * enough to time the steps of one exchange.
     */
    private void recordNotification(String text) {
        Set<String> history = preferences.getStringSet("NOTIFICATION_HISTORY");

        SimpleDateFormat sdfFormatter = new SimpleDateFormat("ss.SSS");
        sdfFormatter.setTimeZone(Calendar.getInstance().getTimeZone());

        history.add(String.format("%s - %s [%s]", (history.size() + 1), text, sdfFormatter.format(new Date())));

        showNotificationHistory(history);

        setContentText(text);

        // build() takes the current style, text and content intent, so an earlier launchActivity
        // call also changes what this notification opens.
        notificationManager.notify(notificationId, build());
    }

    private void postToast(String message) {
        // Each call posts its own Runnable carrying its message, so toasts posted in quick
        // succession each keep their text.
        handler.post(setToastMessage(message));
    }

    private void notifyText(String text) {
        recordNotification(text);
    }

    /**
     * messageId picks the editor to open; an unlisted id opens nothing, but the toast still shows
     * actionId's and messageId's strings on two lines.
     */
    public void handleAction(int actionId, int messageId) {
        switch (messageId) {
            case R.string.widget_action_1_receive:
                launchActivityWithId(R.id.a1_toreceive, ActionsActivity.class);
                break;
            case R.string.widget_action_1_send:
                launchActivityWithId(R.id.a1_tosend, ActionsActivity.class);
                break;
            case R.string.widget_action_2_receive:
                launchActivityWithId(R.id.a2_toreceive, ActionsActivity.class);
                break;
            case R.string.widget_action_2_send:
                launchActivityWithId(R.id.a2_tosend, ActionsActivity.class);
                break;
            case R.string.widget_action_3_receive:
                launchActivityWithId(R.id.a3_toreceive, ActionsActivity.class);
                break;
            case R.string.widget_action_3_send:
                launchActivityWithId(R.id.a3_tosend, ActionsActivity.class);
                break;
            case R.string.preferences_device:
                launchActivityWithText("MAC", SettingsActivity.class);
                break;

        }

        postToast(context.getString(actionId) + "\n" + context.getString(messageId));
    }

    public void notifyMessage(int messageId, String response) {
        postToast(context.getString(messageId) + "\n" + response);
    }

    /**
     * This notificationId parameter shadows the field; it is a key in the NOTIFICATIONS
     * multi-select preference, not the Android notification id. An unset preference disables every
     * status notification.
     */
    public void notifyIfEnabled(String notificationId, int messageId) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        Set<String> notificationPreferences = preferences.getStringSet("NOTIFICATIONS", null);

        if (notificationPreferences == null)
            return;

        if (notificationPreferences.contains(notificationId))
            notifyById(messageId);
    }

    /**
     * Uses the same gate as notifyIfEnabled; the recorded text puts the string resource and param
     * on separate lines.
     */
    public void notifyIfEnabledFormatted(String notificationId, int stringId, String param) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        Set<String> notificationPreferences = preferences.getStringSet("NOTIFICATIONS", null);

        if (notificationPreferences == null)
            return;

        if (notificationPreferences.contains(notificationId))
            notifyText(String.format("%s \n %s", context.getString(stringId), param));
    }

    public void postToastById(int id) {
        postToast(context.getString(id));
    }

    public void notifyById(int id) {
        notifyText(context.getString(id));
    }

    /**
     * Shows the message last set by a Runnable from setToastMessage; postToast is the path that
     * reaches it.
     */
    @Override
    public void run() {
        Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
    }
}
