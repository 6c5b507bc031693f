/*
 * Backs the home-screen widgets. Each subclass supplies a WidgetActionType, and onUpdate gives
 * every widget a label and a click that broadcasts TOGGLE_ACTION back to the same subclass. On
 * that click, onReceive shows a toast if there is no adapter, or starts BluetoothService with the
 * action as the ACTIONID extra if Bluetooth is on. If Bluetooth is off, it asks the user to enable
 * it and registers stateReceiver so the service starts once the adapter turns on. A flag persisted
 * in AppPreferences keeps this code from registering a second receiver while one is recorded.
 */
package com.dalrelix.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalrelix.bluetooth.BluetoothService;
import com.dalrelix.porta.AnalyticsApplication;
import com.dalrelix.porta.R;
import com.dalrelix.preferences.AppPreferences;
import com.dalrelix.preferences.DefaultPreferences;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * The same constant is set on the click intent in onUpdate and matched in onReceive, so both
     * sides agree on its exact text.
     */
    public static String TOGGLE_ACTION = "TOGGLE_DATA_DEF ";

    protected abstract WidgetActionType getActionType();

    /**
     * Registered on the application context so it outlives the single broadcast that this provider
     * instance handles.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // States other than on, off or error, such as turning on, are ignored, so the
                // receiver stays registered until one of those three arrives.
                switch (state) {

                    case BluetoothAdapter.STATE_ON:
                        //Start service
                        Intent i = new Intent(context.getApplicationContext(), BluetoothService.class);
                        i.putExtra("ACTIONID", getActionType());
                        context.startService(i);
                    // STATE_ON has no break, so after starting the service it falls through here
                    // and also unregisters and clears the flag.
                    case BluetoothAdapter.ERROR:
                    case BluetoothAdapter.STATE_OFF:
                        //Stop listening for state changes
                        context.unregisterReceiver(this);
                        new AppPreferences(context.getApplicationContext()).putBoolean("FLAG_HAS_BROADCAST_LISTENER", false);
                        break;
                }
            }
        }
    };


    @Override
    public void onReceive(Context context, Intent intent) {

        // Makes sure first-run defaults exist before any click can start the service.
        new DefaultPreferences(context);

        if(intent.getAction().equals(TOGGLE_ACTION)){

            Tracker tracker = ((AnalyticsApplication) context.getApplicationContext()).getTracker();

            Log.i("LOG", "CustomWidget:Widget Click: " + getActionType());

            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory("Click").setAction("Widget").setLabel(getActionType().toString());
            tracker.send(builder.build());

            Intent bluetoothIntent;

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(bluetoothAdapter == null)
                Toast.makeText(context, R.string.settings_noadapter, Toast.LENGTH_SHORT).show();
            else if(!bluetoothAdapter.isEnabled())
            {
                AppPreferences preferences = new AppPreferences(context.getApplicationContext());

                // The flag is persisted because each broadcast gets a fresh provider instance.
                // Without it, every click while Bluetooth is off would register another receiver.
                // AnalyticsApplication clears it when a new process starts.
                if (!preferences.getBoolean("FLAG_HAS_BROADCAST_LISTENER", false)) {
                    context.getApplicationContext().registerReceiver(this.stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                    preferences.putBoolean("FLAG_HAS_BROADCAST_LISTENER", true);
                }

                // FLAG_ACTIVITY_NEW_TASK is needed because the context passed to a broadcast
                // receiver is not an activity.
                bluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                bluetoothIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(bluetoothIntent);
            }
            else{
                bluetoothIntent = new Intent(context.getApplicationContext(), BluetoothService.class);
                bluetoothIntent.putExtra("ACTIONID", getActionType());
                context.startService(bluetoothIntent);
            }


        }
        // The superclass dispatches standard widget broadcasts, such as updates, to onUpdate.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {

            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget);
            remoteView.setTextViewText(R.id.widget_action, context.getString(getActionType().getLabelResId()));

            Intent i = new Intent(context, getClass());
            i.setAction(TOGGLE_ACTION);
            // With request code 0 and an identical intent, all widgets of one subclass share a
            // single PendingIntent, which suffices because the click does not depend on the widget
            // id.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
            remoteView.setOnClickPendingIntent(R.id.widget_action, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, remoteView);
        }
    }
}
