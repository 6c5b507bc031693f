/*
 * Runs one request and answer exchange with a bonded Bluetooth device on its own thread. run
 * builds an RFCOMM socket from the saved MAC and UUID preferences. connect opens the socket and
 * openStreams fetches its streams. communicate then writes the listener's outgoing message once
 * and polls the input until a line feed, the timeout or a read error. Each step reports progress
 * and failures to the BluetoothEventHandler, and the failure and close paths clear the
 * FLAG_IN_ACTION preference so the next widget action can start.
 */
package com.dalrelix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalrelix.porta.R;
import com.dalrelix.preferences.AppPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothClientThread extends Thread {
    private BluetoothAdapter adapter;
    private Context context;
    private BluetoothEventHandler listener;
    /**
     * Same preference store in which BluetoothService sets FLAG_IN_ACTION before starting this
     * thread.
     */
    private AppPreferences preferences;

    /**
     * Only stores collaborators; no Bluetooth work happens until start() runs run on the new
     * thread.
     */
    public BluetoothClientThread(Context context,
                                 BluetoothEventHandler valueListener) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.context = context;
        this.listener = valueListener;
        this.preferences = new AppPreferences(context);
    }

    /**
     * Reports onConnecting, resolves the saved MAC to a bonded device and creates an unconnected
     * RFCOMM socket for the saved UUID; on an IOException it returns null and clears the busy
     * flag.
     */
    private BluetoothSocket createSocket() {
        BluetoothSocket socket = null;

        try {
            listener.onConnecting();

            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(context);

            // Falls back to a fixed UUID string when no UUID preference is saved.
            UUID uuid = UUID.fromString(sharedPreferences.getString(
                    "UUID", "00001101-0000-1000-8000-00805f9b34fb"));

            // The "0" default for MAC is the same value BluetoothService.isDeviceConfigured
            // rejects before starting this thread.
            BluetoothDevice target = BluetoothDeviceUtils.findBondedDevice(
                    sharedPreferences.getString("MAC", "0"),
                    BluetoothAdapter.getDefaultAdapter());

            // No bonded device has the saved address, as when it was unpaired or Bluetooth is off.
            if (target == null)
                throw new IOException("No bonded device matches the saved address");

            // Creating the socket does not connect it; connect() does that.
            socket = target.createRfcommSocketToServiceRecord(uuid);
        } catch (IOException e) {
            listener.onSocketCreateFailed();

            resetActionFlag();
        }

        return socket;
    }

    private void connect(BluetoothSocket socket) {
        // Discovery is cancelled before connecting, since an active discovery scan competes with
        // the connection attempt.
        adapter.cancelDiscovery();

        if (socket != null) {
            try {
                // Blocks until the connection succeeds or fails; on success openStreams runs the
                // whole exchange on this same thread, so connect returns only after it ends.
                socket.connect();

                openStreams(socket);
            } catch (IOException ex) {
                // The flag is cleared before closing, so a later request is not locked out even if
                // close also throws.
                resetActionFlag();

                try {
                    socket.close();

                    ex.printStackTrace();

                    listener.onConnectFailed();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * buffer collects bytes across reads until a line feed, with size counting them; once size
     * reaches 1024, further bytes before the line feed are dropped. Example: a read of "OK\r" then
     * a read of "\n" leaves 'O','K','\r' in buffer with size 3, and at the line feed those 3 bytes
     * are copied and trimmed to "OK".
     */
    private void communicate(BluetoothSocket socket, InputStream in,
                             OutputStream out) {

        byte[] buffer = new byte[1024];
        int size = 0;
        boolean sent = false;

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        // TIMEOUT is stored as a string of seconds, so "10" gives 10000 ms; a non-numeric value
        // makes Integer.valueOf throw NumberFormatException.
        int timeout = Integer.valueOf(sharedPreferences.getString(
                "TIMEOUT", "10")) * 1000;

        // The timeout counts from here, before sending, so it covers both the write and the wait
        // for the answer.
        long initialTime = System.currentTimeMillis();

        // Polls available() with no pause; the loop ends only on a line feed, the timeout or a
        // read error.
        while (true) {
            if (sent == false) {
                String outgoingMessage = listener.buildOutgoingMessage();

                if (outgoingMessage != null) {
                    try {
                        out.write(outgoingMessage.getBytes());
                        listener.onSent();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        listener.onSendFailed();
                    }
                }

                // Set even when the message is null or the write fails, so the send is tried once
                // and later passes only wait for data or the timeout.
                sent = true;

                listener.onListening();
            }

            if ((System.currentTimeMillis() - initialTime) >= timeout) {
                // The timeout is reported through onDataReceived as the timeout string itself,
                // which BluetoothEventHandler detects by comparing against the same resource.
                listener.onDataReceived(context
                        .getString(R.string.bluetooth_error_timeout));

                break;
            }

            try {
                // Checking available() first keeps read from blocking, so the timeout check keeps
                // running.
                int bufferSize = in.available();

                if (bufferSize > 0) {
                    byte[] response = new byte[bufferSize];

                    in.read(response);

                    // A line feed ends the device's answer
                    for (int i = 0; i < bufferSize; i++) {
                        if (response[i] == '\n') {
                            // Only the bytes before the line feed are used; bytes after it in the
                            // same read are discarded.
                            byte[] filtered = new byte[size];
                            System.arraycopy(buffer, 0, filtered, 0,
                                    filtered.length);

                            // Decoded with the platform default charset; trim also removes a
                            // carriage return before the line feed.
                            String messageFromDevice = new String(filtered)
                                    .trim();

                            listener.onDataReceived(messageFromDevice);

                            // Closing here and returning skips the close after the loop, so the
                            // streams are closed once.
                            closeStreams(socket, in, out);

                            return;
                        } else if (size < buffer.length) {
                            buffer[size++] = response[i];
                        }
                    }
                }
            } catch (IOException e) {
                // The connection dropped while listening: report it and stop, instead of spinning
                // until the timeout.
                e.printStackTrace();
                listener.onConnectFailed();
                break;
            }
        }

        // Reached after a timeout or a read error.
        closeStreams(socket, in, out);
    }

    /**
     * Clears the busy flag that BluetoothService checks, which lets the next widget action run.
     */
    private void resetActionFlag() {
        preferences.putBoolean("FLAG_IN_ACTION", false);
    }

    /**
     * Reports onConnected, fetches both streams and hands them to communicate, which closes them
     * when the exchange ends.
     */
    private void openStreams(BluetoothSocket socket) {
        InputStream in = null;
        OutputStream out = null;

        listener.onConnected();

        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException ex) {
            ex.printStackTrace();

            listener.onStreamFailed();

            closeStreams(socket, in, null);
        }

        communicate(socket, in, out);
    }

    /**
     * Closes input, output and socket in that order, then reports onClosed; if a close throws, the
     * later closes and onClosed are skipped.
     */
    private void closeStreams(BluetoothSocket socket, InputStream in,
                              OutputStream out) {
        try {
            in.close();
            out.close();

            socket.close();

            listener.onClosed();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Outside the try, so the flag is cleared even when a close throws.
        resetActionFlag();
    }

    @Override
    public void run() {
        // createSocket returns null after a socket failure or when no bonded device matches.
        // connect then only cancels discovery.
        connect(createSocket());
    }
}
