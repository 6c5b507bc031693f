/*
 * Turns a list preference into a picker of paired Bluetooth devices. When the dialog is requested,
 * it checks that an adapter exists and asks the user to enable Bluetooth if it is off. Only when
 * Bluetooth is on does it fill the entries from the bonded devices and open the dialog.
 */
package com.dalrelix.preferences;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.Toast;

import com.dalrelix.bluetooth.BluetoothDeviceUtils;
import com.dalrelix.porta.R;

import java.util.Set;

public class CustomListPreference extends ListPreference {

    /**
     * Kept for toasts, for starting the enable-Bluetooth activity and for reading the default
     * shared preferences.
     */
    private Context context;

    public CustomListPreference(Context context) {
        super(context);
        this.context = context;
    }

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private boolean isBluetoothAvailable(){

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        boolean isEnabled = true;

        if (adapter == null) {
            Toast toast = Toast.makeText(context, R.string.settings_noadapter, Toast.LENGTH_SHORT);
            toast.show();
            isEnabled = false;
        }

        return isEnabled;
    }

    private void populateDevices(){

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();

        // ListPreference pairs entries and values by index, so names are shown, addresses are
        // stored, and both arrays must list devices in the same order.
        setEntries(BluetoothDeviceUtils.getDeviceNames(devices));
        setEntryValues(BluetoothDeviceUtils.getDeviceAddresses(devices));

        // "0" is the value DefaultPreferences writes when no device is stored, so a default is set
        // only for a real saved address.
        String defaultValue = PreferenceManager.getDefaultSharedPreferences(context).getString("MAC", "0");

        if(!defaultValue.equals("0"))
            setDefaultValue(defaultValue);

    }

    @Override
    protected void showDialog(Bundle state) {
        if(isBluetoothAvailable()) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // While Bluetooth is off no dialog opens, and the user must tap the preference again
            // after enabling it.
            if(!adapter.isEnabled())
            {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                context.startActivity(enableBtIntent);
            }
            else {
                    populateDevices();
                    super.showDialog(state);
            }
        }
    }

}
