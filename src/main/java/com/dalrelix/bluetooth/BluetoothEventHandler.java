/*
 * Turns the connection thread's callbacks into user feedback for one widget action. The action
 * fixed at construction picks which saved send string buildOutgoingMessage returns and which
 * expected answer onDataReceived checks against. Progress callbacks post toasts and record status
 * notifications through NotificationHelper. Each status notification is gated by a numbered key in
 * the NOTIFICATIONS preference: "0" connecting, "1" connection, "2" sending, "3" listening, "4"
 * result.
 */
package com.dalrelix.bluetooth;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dalrelix.notification.NotificationHelper;
import com.dalrelix.porta.R;
import com.dalrelix.preferences.AppPreferences;
import com.dalrelix.widget.WidgetActionType;

import java.util.regex.PatternSyntaxException;

/**
 * BluetoothListener declares no methods, so BluetoothClientThread calls these callbacks on this
 * class directly.
 */
public class BluetoothEventHandler implements
        BluetoothListener {

    private Context context;
    private NotificationHelper notifier;
    private AppPreferences preferences;

    /**
     * Selects the A1, A2 or A3 preference keys; any other value leaves the outgoing message null
     * and skips response checking.
     */
    private WidgetActionType action;

    public BluetoothEventHandler(Context context, NotificationHelper notifier,
                                 WidgetActionType action) {
        this.context = context;
        this.notifier = notifier;
        this.preferences = new AppPreferences(context);
        this.action = action;
    }

    /**
     * Tries an exact match first, then treats expected as a regular expression that must match the
     * whole response. Example: expected "OPEN.*" and response "OPEN 12" fails equals but passes
     * matches. An invalid pattern reports the pattern instead of the response. Each outcome toasts
     * and also records a notification when key "4" is enabled.
     */
    private void verifyResponse(String response, String expected) {
        if (expected.equals(response)) {
            notifier.notifyMessage(R.string.bluetooth_message_ok, response);

            notifier.notifyIfEnabledFormatted("4", R.string.bluetooth_message_ok, response);
        } else {
            try {
                if (response.matches(expected)) {
                    notifier.notifyMessage(R.string.bluetooth_regex_ok, response);

                    notifier.notifyIfEnabledFormatted("4", R.string.bluetooth_regex_ok, response);
                } else {
                    notifier.postToastById(R.string.bluetooth_message_erro);

                    notifier.notifyIfEnabled("4", R.string.bluetooth_message_erro);
                }
            } catch (PatternSyntaxException e) {
                notifier.notifyMessage(R.string.bluetooth_regex_fails, expected);

                notifier.notifyIfEnabledFormatted("4", R.string.bluetooth_regex_fails, expected);
            }
        }
    }

    public String buildOutgoingMessage() {
        String outgoingMessage = null;

        String a1Send = preferences.getString("A1TOSEND");
        String a2Send = preferences.getString("A2TOSEND");
        String a3Send = preferences.getString("A3TOSEND");

        // END_LINE defaults to the two characters backslash and n, which the length check below
        // turns into a real line feed.
        String endLineMarker = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("END_LINE", "\\n");

//        If is not just \n and sequence of characters
        if (endLineMarker.length() > 1) {
            // Turns typed escape sequences into control characters; for example, the
            // four-character text \r\n becomes a carriage return plus a line feed. A one-character
            // marker is used as is.
            endLineMarker = endLineMarker
                    .replace("\\n", "\n")
                    .replace("\\t", "\t")
                    .replace("\\r", "\r");
        }

        switch (action) {
            case ACTION1:
                // The marker is appended so the device can find the end of the command.
                outgoingMessage = a1Send + endLineMarker;
                break;
            case ACTION2:
                outgoingMessage = a2Send + endLineMarker;
                break;
            case ACTION3:
                outgoingMessage = a3Send + endLineMarker;
                break;
        }

        return outgoingMessage;
    }

    /**
     * Receives both the device's answer and the thread's timeout signal; the timeout is recognised
     * by equality with the string resource, so a device answer with exactly that text is also
     * handled as a timeout.
     */
    public void onDataReceived(String response) {
        String a1Receive = preferences.getString("A1TORECEIVE");
        String a2Receive = preferences.getString("A2TORECEIVE");
        String a3Receive = preferences.getString("A3TORECEIVE");

        if (response.equals(context.getString(R.string.bluetooth_error_timeout))) {
            notifier.postToastById(R.string.bluetooth_error_timeout);
            notifier.notifyIfEnabled("4", R.string.bluetooth_error_timeout);
        } else {
            switch (action) {
                case ACTION1:
                    verifyResponse(response, a1Receive);
                    break;
                case ACTION2:
                    verifyResponse(response, a2Receive);
                    break;
                case ACTION3:
                    verifyResponse(response, a3Receive);
                    break;
            }
        }
    }

    public void onSocketCreateFailed() {
    }

    public void onConnecting() {
        notifier.postToastById(R.string.bluetooth_connecting);
        notifier.notifyIfEnabled("0", R.string.bluetooth_connecting);
    }

    /**
     * Called both when the socket fails to connect and when a read fails while listening.
     */
    public void onConnectFailed() {
        notifier.postToastById(R.string.bluetooth_error_onconnect);
        notifier.notifyIfEnabled("1", R.string.bluetooth_error_onconnect);
    }

    public void onConnected() {
        notifier.notifyIfEnabled("1", R.string.bluetooth_connected);
    }

    public void onStreamFailed() {
    }

    public void onSent() {
        notifier.notifyIfEnabled("2", R.string.bluetooth_sending);
    }

    public void onSendFailed() {
    }

    public void onListening() {
        notifier.notifyIfEnabled("3", R.string.bluetooth_listening);
    }

    public void onClosed() {
    }
}
