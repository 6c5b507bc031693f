/*
 * Runs as a JUnit test so that Robolectric supplies the Android framework, with system properties
 * steering the run. The main activity is built from the package's launch intent, optionally filled
 * in and printed. The action path then pauses it, sets up the adapter, bonded device, MAC setting
 * and queued answer, and taps the placed widget. It answers an enable request if one appears, then
 * runs the service through runService, which BluetoothServiceTest shares. All output goes to
 * standard out as tagged lines.
 */
package com.dalrelix.porta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v7.widget.Toolbar;

import com.dalrelix.bluetooth.BluetoothClientThread;
import com.dalrelix.bluetooth.BluetoothService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * The app's start: Robolectric is its host. Launches the launcher activity as the launcher does and
 * prints what the screen shows. With -Dsettings it opens the settings from the menu and prints them.
 * With -Daction=N it types -Dsend and -Dexpect into action N's fields, pairs a stand-in device
 * (Robolectric's Bluetooth shadows) that answers -Danswer, places widget N and taps it, with
 * Bluetooth off first when -Dbluetooth=off, and runs the exchange.
 */
@RunWith(RobolectricTestRunner.class)
public class PortaStart {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        String action = System.getProperty("action");
        if (action != null) {
            // Field ids are looked up by name, so action 2 fills a2_tosend and a2_toreceive; a
            // missing -Dsend or -Dexpect empties the field.
            type(main.get(), "a" + action + "_tosend", System.getProperty("send", ""));
            type(main.get(), "a" + action + "_toreceive", System.getProperty("expect", ""));
        }
        print(main.get().getWindow().getDecorView());
        if (System.getProperty("settings") != null) {
            shadowOf(main.get()).clickMenuItem(R.id.action_settings);
            print(Robolectric.buildActivity(SettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup()
                    .get().getWindow().getDecorView());
        }
        if (action == null)
            return;
        // Pausing lets the main screen store the typed texts in the PORTA file, where the exchange
        // takes its texts from.
        main.pause().stop();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Porta device");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // Enabled unless -Dbluetooth=off, in which case the tap below asks for Bluetooth instead
        // of starting the service.
        shadowOf(adapter).setEnabled(!"off".equals(System.getProperty("bluetooth")));
        // The device chosen on the settings screen.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        settings.edit().putString("MAC", device.getAddress()).commit();
        String answer = System.getProperty("answer");
        // A newline is appended so -Danswer arrives as one complete line; without -Danswer nothing
        // is queued and the exchange ends by timeout.
        if (answer != null)
            shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString(settings.getString("UUID", null))))
                    .getInputStreamFeeder()
                    .write((answer + "\n").getBytes(StandardCharsets.UTF_8));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The provider class is found by name, so -Daction must be a number with a matching class
        // such as WidgetAction2.
        View widget = widgets.getViewFor(widgets.createWidget(Class.forName("com.dalrelix.widget.WidgetAction" + action)
                .asSubclass(AppWidgetProvider.class), R.layout.widget));
        System.out.println("[widget] " + ((TextView) widget).getText());
        widget.performClick();
        // Idling the main looper runs the work the click posted, so a started service or activity
        // is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // An activity here is the request to enable Bluetooth. Turning the adapter on and
        // broadcasting STATE_ON plays the user accepting it, which lets the widget's state
        // receiver start the service.
        if (started != null) {
            System.out.println("[opened] " + started.getAction());
            shadowOf(adapter).setEnabled(true);
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
            shadowOf(Looper.getMainLooper()).idle();
        }
        runService(shadowOf(app).getNextStartedService());

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        if (notification != null)
            for (CharSequence line : notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES))
                System.out.println("[notification] " + line.toString().replace("\n", " / "));
        // After the exchange an activity may have been opened, such as the settings at MAC when no
        // device is set; its extras show which field.
        if ((started = shadowOf(app).getNextStartedActivity()) != null)
            System.out.println("[opened] " + started.getComponent().getShortClassName() + " " + started.getExtras());
    }

    /**
     * Runs the service with this intent as the system would, until its exchange has ended, printing
     * each toast as it shows.
     */
    public static void runService(Intent intent) throws InterruptedException {
        ServiceController<BluetoothService> service = Robolectric.buildService(BluetoothService.class, intent)
                .create().startCommand(0, 1);
        int toasts = 0;
        long end = System.currentTimeMillis() + 30000;
        boolean running;
        do {
            running = System.currentTimeMillis() < end
                    && (!shadowOf(service.get()).isStoppedBySelf() || clientRunning());
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast().replace("\n", " / "));
            }
        } while (running);
    }

    private static boolean clientRunning() {
        // Thread.getAllStackTraces lists only live threads, so this is true while any
        // BluetoothClientThread has not yet finished.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof BluetoothClientThread)
                return true;
        return false;
    }

    private static void type(Activity activity, String field, String text) {
        ((EditText) activity.findViewById(activity.getResources().getIdentifier(field, "id", activity.getPackageName())))
                .setText(text);
    }

    private static void print(View view) {
        // A hidden view is skipped with all its children, so the GONE ad view and anything else
        // not shown never prints.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Toolbar is tested before ViewGroup because it is one, so its title prints and its
        // children are not walked; android.R.id.title marks a preference's title in the settings
        // list.
        if (view instanceof Toolbar)
            System.out.println("[toolbar] " + ((Toolbar) view).getTitle());
        else if (view instanceof EditText)
            System.out.println("[field] " + ((EditText) view).getHint() + ": " + ((EditText) view).getText());
        else if (view.getId() == android.R.id.title)
            System.out.println("[setting] " + ((TextView) view).getText());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
