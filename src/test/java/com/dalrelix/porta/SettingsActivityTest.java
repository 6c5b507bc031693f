/*
 * Robolectric tests of SettingsActivity. Each test builds the activity with an optional intent,
 * reaches the preference fragment in R.id.content_frame and drives the MAC choice. The outcome
 * depends on the adapter: a list of bonded device names when Bluetooth is on, an enable request
 * when it is off, and a toast when there is no adapter.
 */
package com.dalrelix.porta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.dalrelix.preferences.CustomListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity open(Intent intent) {
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private PreferenceFragment fragment(SettingsActivity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Arguments come in pairs, name then address; the LinkedHashSet keeps them in that order, and
     * the device list shows them in the same order.
     */
    private void bond(String... namesAndAddresses) {
        LinkedHashSet<BluetoothDevice> devices = new LinkedHashSet<>();
        for (int i = 0; i < namesAndAddresses.length; i += 2) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance(namesAndAddresses[i + 1]);
            shadowOf(device).setName(namesAndAddresses[i]);
            devices.add(device);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(devices);
        // Enabled as well, so the device choice shows the list rather than asking to enable
        // Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void showsTheLinkSettingsWithTheirDefaultsAndUpGoesToTheMainScreen() {
        SettingsActivity activity = open(null);
        PreferenceFragment settings = fragment(activity);

        assertEquals("0", ((CustomListPreference) settings.findPreference("MAC")).getValue());
        assertEquals("00001101-0000-1000-8000-00805f9b34fb", ((EditTextPreference) settings.findPreference("UUID")).getText());
        assertEquals("\\n", ((EditTextPreference) settings.findPreference("END_LINE")).getText());
        assertEquals("10", ((EditTextPreference) settings.findPreference("TIMEOUT")).getText());
        assertEquals(new HashSet<>(Arrays.asList("0", "4")),
                ((MultiSelectListPreference) settings.findPreference("NOTIFICATIONS")).getValues());
        // Without the FOCUSABLE_EDIT_TEXT extra nothing is opened on start, so no dialog exists.
        assertNull(ShadowDialog.getLatestDialog());

        // Up is handled by the support library, which navigates to the manifest's parent activity.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(ActionsActivity.class.getName(), activity.getParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void theChosenBondedDeviceIsStoredAsMac() {
        bond("Porta lock", "00:11:22:33:44:55", "Gate", "66:77:88:99:AA:BB");
        SettingsActivity activity = open(null);

        // Position 0 of the root adapter is the MAC row, so this taps it as the user would.
        fragment(activity).getPreferenceScreen().onItemClick(null, null, 0, 0);
        // Idling lets the work posted by the tap run before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertArrayEquals(new CharSequence[]{"Porta lock", "Gate"}, shadowOf(dialog).getItems());
        // Item 1 is the second pair given to bond, and MAC stores that device's address, not its
        // name.
        shadowOf(dialog).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("66:77:88:99:AA:BB", PreferenceManager.getDefaultSharedPreferences(activity).getString("MAC", null));
    }

    @Test
    public void theDeviceChoiceComesUpWhenOpenedAtMac() {
        bond("Porta lock", "00:11:22:33:44:55");
        // Given MAC as FOCUSABLE_EDIT_TEXT, SettingsFragment taps that row on creation, so the
        // dialog is up without any click.
        open(new Intent().putExtra("FOCUSABLE_EDIT_TEXT", "MAC"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void withBluetoothOffTheDeviceChoiceAsksToEnableIt() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SettingsActivity activity = open(new Intent().putExtra("FOCUSABLE_EDIT_TEXT", "MAC"));

        // With the adapter off, the tap starts the system enable request and shows no device list.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutAnAdapterTheDeviceChoiceSaysSo() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        SettingsActivity activity = open(new Intent().putExtra("FOCUSABLE_EDIT_TEXT", "MAC"));

        assertEquals(activity.getString(R.string.settings_noadapter), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // No adapter means neither a dialog nor the enable request, only the toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
