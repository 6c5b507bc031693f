/*
 * Static helpers over Bluetooth device sets: find a bonded device by address, and turn a set into
 * arrays of names or addresses.
 */
package com.dalrelix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

public class BluetoothDeviceUtils {
    /**
     * Compares each bonded device's address to macAddress by exact, case-sensitive string
     * equality; returns null when none matches.
     */
    public static BluetoothDevice findBondedDevice(String macAddress, BluetoothAdapter adapter) {
        for (BluetoothDevice bluetoothDevice : adapter.getBondedDevices()) {
            if (bluetoothDevice.getAddress().equals(macAddress))
                return bluetoothDevice;
        }

        return null;
    }

    /**
     * Both array helpers walk the set in its iteration order, so for the same unchanged set, index
     * i of the names and index i of the addresses belong to the same device.
     */
    public static CharSequence[] getDeviceNames(Set<BluetoothDevice> devices) {
        CharSequence[] names = new CharSequence[devices.size()];

        int i = 0;

        for (BluetoothDevice currentDevice : devices) {
            names[i] = currentDevice.getName();

            i++;
        }

        return names;
    }

    public static CharSequence[] getDeviceAddresses(Set<BluetoothDevice> devices) {
        CharSequence[] addresses = new CharSequence[devices.size()];

        int i = 0;

        for (BluetoothDevice currentDevice : devices) {
            addresses[i] = currentDevice.getAddress();

            i++;
        }

        return addresses;
    }
}
