/*
 * Robolectric tests of the widget providers. place() creates a widget from R.layout.widget and
 * returns its view. A tap starts BluetoothService with the widget's action when Bluetooth is on.
 * Otherwise the tap starts the enable request and registers one receiver for adapter state
 * changes, which must be gone again once the adapter turns on or off.
 */
package com.dalrelix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalrelix.bluetooth.BluetoothService;
import com.dalrelix.porta.R;
import com.dalrelix.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private TextView place(Class<? extends BaseWidgetProvider> provider) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(provider, R.layout.widget);
        return (TextView) widgets.getViewFor(id);
    }

    @Test
    public void aPlacedWidgetShowsItsLabelAndATapWithBluetoothOnStartsTheService() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TextView widget = place(WidgetAction2.class);

        assertEquals("Action 2", widget.getText().toString());
        widget.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothService.class.getName(), service.getComponent().getClassName());
        assertEquals(WidgetActionType.ACTION2, service.getSerializableExtra("ACTIONID"));
    }

    private int stateReceivers() {
        // Counts the receivers currently registered for adapter state changes, which is how the
        // tests see the widget register and unregister.
        return shadowOf(app).getReceiversForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)).size();
    }

    private void adapterTurns(int state) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView tapTwiceWithBluetoothOff() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        TextView widget = place(WidgetAction3.class);
        widget.performClick();
        widget.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // The tap comes from a widget rather than an activity, so the request needs
        // FLAG_ACTIVITY_NEW_TASK to start.
        assertTrue((request.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Two taps still leave a single receiver, so a repeated tap does not register twice.
        assertEquals(1, stateReceivers());
        assertNull(shadowOf(app).getNextStartedService());
        return widget;
    }

    @Test
    public void aTapWithBluetoothOffAsksToEnableItAndStartsTheServiceOnceItIsOn() {
        tapTwiceWithBluetoothOff();

        adapterTurns(BluetoothAdapter.STATE_TURNING_ON);
        // TURNING_ON is not yet on, so the receiver stays and waits for STATE_ON.
        assertEquals(1, stateReceivers());
        adapterTurns(BluetoothAdapter.STATE_ON);

        // STATE_ON starts the service for the widget that was tapped, ACTION3, and the receiver
        // unregisters itself.
        assertEquals(WidgetActionType.ACTION3, shadowOf(app).getNextStartedService().getSerializableExtra("ACTIONID"));
        assertEquals(0, stateReceivers());
    }

    @Test
    public void aRefusedRequestRemovesTheStateReceiverSoTheNextTapRegistersAgain() {
        TextView widget = tapTwiceWithBluetoothOff();

        adapterTurns(BluetoothAdapter.STATE_OFF);
        // A refused request shows up as STATE_OFF, which removes the receiver without starting the
        // service.
        assertEquals(0, stateReceivers());
        assertNull(shadowOf(app).getNextStartedService());

        widget.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stateReceivers());
    }

    @Test
    public void aReceiverLostWithTheProcessIsRegisteredAgainByTheNextTap() {
        // The last process registered a receiver and was killed before Bluetooth changed state.
        new AppPreferences(app).putBoolean("FLAG_HAS_BROADCAST_LISTENER", true);
        // onCreate runs the application's start-up as a new process would, and the helper's check
        // for one receiver requires that the stale flag does not stop the tap from registering.
        app.onCreate();

        tapTwiceWithBluetoothOff();
    }
}
