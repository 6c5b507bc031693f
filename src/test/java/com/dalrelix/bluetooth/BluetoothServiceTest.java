/*
 * Runs BluetoothService end to end under Robolectric. Each test adjusts texts and settings, queues
 * the device's answer on the shadow socket and starts the service through PortaStart.runService,
 * which returns only once the exchange is over. It then checks the bytes sent, the toasts, the
 * history lines of notification 1, any activity opened and the busy flag. The @Before method gives
 * every test a paired, enabled device, two actions and a TIMEOUT of "1", so each test changes only
 * what its case needs.
 */
package com.dalrelix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalrelix.notification.NotificationHelper;
import com.dalrelix.porta.ActionsActivity;
import com.dalrelix.porta.PortaStart;
import com.dalrelix.porta.R;
import com.dalrelix.porta.SettingsActivity;
import com.dalrelix.widget.WidgetActionType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {

    private static final String MAC = "00:11:22:33:44:55";
    /**
     * Equal to the default UUID that ActionsActivityTest expects in the settings.
     */
    private static final UUID SERIAL = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences porta;
    private SharedPreferences settings;
    /**
     * Answers are written to this socket's input feeder, and the bytes sent are read back from its
     * output sink.
     */
    private BluetoothSocket socket;

    @Before
    public void pairTheDevice() throws IOException {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(MAC);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device)));
        socket = device.createRfcommSocketToServiceRecord(SERIAL);

        porta = app.getSharedPreferences("PORTA", Context.MODE_PRIVATE);
        // A2TORECEIVE holds the pattern OK, a space and digits; the doubled backslash leaves one
        // backslash in the stored text.
        porta.edit().putString("A1TOSEND", "PING").putString("A1TORECEIVE", "PONG")
                .putString("A2TOSEND", "STATUS").putString("A2TORECEIVE", "OK \\d+").commit();
        settings = PreferenceManager.getDefaultSharedPreferences(app);
        // The five NOTIFICATIONS values turn on every step of the history. With all five, the
        // first test sees five lines; with only 0 and 4, the second test sees just the connecting
        // line and the result.
        settings.edit().putBoolean("FIRSTRUN", false).putString("MAC", MAC).putString("TIMEOUT", "1")
                .putStringSet("NOTIFICATIONS", new HashSet<>(Arrays.asList("0", "1", "2", "3", "4"))).commit();
    }

    private void deviceAnswers(String answer) throws IOException {
        shadowOf(socket).getInputStreamFeeder().write(answer.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the service as the widget does and waits until the exchange has ended. */
    private void exchange(WidgetActionType action) throws InterruptedException {
        PortaStart.runService(new Intent(app, BluetoothService.class).putExtra("ACTIONID", action));
    }

    private String sent() throws IOException {
        return new String(shadowOf(socket).getOutputStreamSink().readAllBytes(), StandardCharsets.UTF_8);
    }

    private boolean toasted(int id, String... rest) {
        // Joins the resource string and the extra lines with newlines. trim drops the trailing
        // newline when no extra is given, so toasted(R.string.bluetooth_regex_fails, "[") expects
        // the message, a newline and [, and toasted(R.string.bluetooth_error_timeout) expects the
        // message alone.
        return ShadowToast.showedToast(String.join("\n", app.getString(id), String.join("\n", rest)).trim());
    }

    private Notification notification() {
        // Null when the service posted nothing under id 1, which the busy test relies on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private String notifiedText() {
        return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private List<String> history() {
        List<String> lines = new ArrayList<>();
        for (CharSequence line : notification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES))
            lines.add(line.toString().replaceAll(" \\[\\d\\d\\.\\d{3}]$", ""));
        return lines;
    }

    @Test
    public void anExactAnswerIsReportedWithEveryEnabledStep() throws Exception {
        // The answer ends in CR LF while the action expects exactly PONG, so the test needs the
        // line ending dropped before comparing.
        deviceAnswers("PONG\r\n");

        exchange(WidgetActionType.ACTION1);

        // With no END_LINE stored, a single newline ends the text; the next test stores the
        // escaped form \r\n and gets CR LF.
        assertEquals("PING\n", sent());
        assertTrue(toasted(R.string.bluetooth_message_ok, "PONG"));
        assertEquals(Arrays.asList("1 - Connecting…", "2 - Connected", "3 - Sent", "4 - Waiting for the answer…",
                "5 - The answer matches \n PONG"), history());
        assertEquals(ActionsActivity.class.getName(),
                shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
        // getBoolean's default is true, so this passes only if the flag was written back as false,
        // not merely left unset.
        assertFalse(porta.getBoolean("FLAG_IN_ACTION", true));
    }

    @Test
    public void aPatternAnswerMatchesAfterCrLfAndOnlyTheDefaultStepsAreNotified() throws Exception {
        settings.edit().putString("END_LINE", "\\r\\n").putStringSet("NOTIFICATIONS", new HashSet<>(Arrays.asList("0", "4"))).commit();
        // Only LF ends this answer although END_LINE is CR LF, and it is still read, so the
        // configured ending is not required on what comes back.
        deviceAnswers("OK 42\n");

        exchange(WidgetActionType.ACTION2);

        assertEquals("STATUS\r\n", sent());
        // OK 42 differs from the text OK \d+ but matches it as a pattern, which gives the pattern
        // toast rather than the exact one.
        assertTrue(toasted(R.string.bluetooth_regex_ok, "OK 42"));
        assertEquals(Arrays.asList("1 - Connecting…", "2 - The answer matches the pattern \n OK 42"), history());
    }

    @Test
    public void anAnswerThatMatchesNeitherWayIsAMismatch() throws Exception {
        // Used as a pattern, PONG would be found inside PONG!, so a mismatch here shows that the
        // whole answer must match.
        deviceAnswers("PONG!\n");

        exchange(WidgetActionType.ACTION1);

        assertTrue(toasted(R.string.bluetooth_message_erro));
        assertEquals(app.getString(R.string.bluetooth_message_erro), notifiedText());
    }

    @Test
    public void anInvalidPatternIsReportedWithThePattern() throws Exception {
        porta.edit().putString("A1TORECEIVE", "[").commit();
        deviceAnswers("PONG\n");

        exchange(WidgetActionType.ACTION1);

        assertTrue(toasted(R.string.bluetooth_regex_fails, "["));
        // The toast puts the pattern on its own line, while the notification joins message and
        // pattern with a space, a newline and a space.
        assertEquals(app.getString(R.string.bluetooth_regex_fails) + " \n [", notifiedText());
    }

    @Test
    public void noAnswerWithinTheTimeoutIsReportedAsATimeout() throws Exception {
        exchange(WidgetActionType.ACTION1);

        assertTrue(toasted(R.string.bluetooth_error_timeout));
        assertEquals(app.getString(R.string.bluetooth_error_timeout), notifiedText());
        assertFalse(porta.getBoolean("FLAG_IN_ACTION", true));
    }

    @Test
    public void aFailedConnectionIsReported() throws Exception {
        // Robolectric's socket refuses to connect once closed.
        socket.close();

        exchange(WidgetActionType.ACTION1);

        assertTrue(toasted(R.string.bluetooth_error_onconnect));
        assertEquals(Arrays.asList("1 - Connecting…", "2 - Could not connect to the device"), history());
        assertFalse(porta.getBoolean("FLAG_IN_ACTION", true));
    }

    @Test
    public void aDeviceNoLongerPairedLeavesTheServiceFreeForTheNextRequest() throws Exception {
        settings.edit().putString("MAC", "66:77:88:99:AA:BB").commit();

        exchange(WidgetActionType.ACTION1);

        assertFalse(porta.getBoolean("FLAG_IN_ACTION", true));
    }

    @Test
    public void aSecondRequestWhileBusyOnlySaysSo() throws Exception {
        porta.edit().putBoolean("FLAG_IN_ACTION", true).commit();

        exchange(WidgetActionType.ACTION1);

        // The busy toast is the only output: there is no second toast and no notification.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(toasted(R.string.widget_action_busy));
        assertNull(notification());
    }

    @Test
    public void withNoDeviceChosenTheSettingsOpenAtTheDevice() throws Exception {
        // "0" is the MAC value that ActionsActivityTest expects as the default, the case of no
        // device chosen.
        settings.edit().putString("MAC", "0").commit();

        exchange(WidgetActionType.ACTION1);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        // SettingsActivity receives the preference key as a string, which SettingsFragment uses to
        // open that preference.
        assertEquals("MAC", opened.getStringExtra("FOCUSABLE_EDIT_TEXT"));
        assertTrue(toasted(R.string.shared_preferences_undefined, app.getString(R.string.preferences_device)));
        assertFalse(porta.getBoolean("FLAG_IN_ACTION", true));
    }

    @Test
    public void anEmptyTextOpensTheMainScreenAtThatField() throws Exception {
        porta.edit().putString("A2TORECEIVE", "").commit();

        exchange(WidgetActionType.ACTION2);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActionsActivity.class.getName(), opened.getComponent().getClassName());
        // The main screen, unlike the settings, receives the view id of the empty field as an int
        // under the same extra name.
        assertEquals(R.id.a2_toreceive, opened.getIntExtra("FOCUSABLE_EDIT_TEXT", 0));
        assertTrue(toasted(R.string.shared_preferences_undefined, app.getString(R.string.widget_action_2_receive)));
        assertFalse(porta.getBoolean("FLAG_IN_ACTION", true));
    }

    @Test
    public void historyLinesAreSortedByTheirNumber() {
        NotificationHelper notifier = new NotificationHelper(app);
        for (int i = 0; i < 10; i++)
            notifier.notifyById(R.string.bluetooth_sending);

        List<String> lines = history();
        // Sorted as text, "10 - Sent" would come before "2 - Sent", so the last two positions show
        // that the order is numeric.
        assertEquals("9 - Sent", lines.get(8));
        assertEquals("10 - Sent", lines.get(9));
    }
}
