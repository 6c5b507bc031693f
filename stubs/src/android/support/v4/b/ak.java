/*
 * Stand-in for the support library's notification styles (obfuscated as ak), which no registry
 * serves. The inbox style f is the platform Notification.InboxStyle.
 */
package android.support.v4.b;

import android.app.Notification;

public class ak {

    public static class f extends Notification.InboxStyle {

        /** Big content title. */
        public f a(CharSequence title) {
            setBigContentTitle(title);
            return this;
        }

        /** Adds a line. */
        public f b(CharSequence line) {
            addLine(line);
            return this;
        }
    }
}
