/*
 * Stand-in for the support library's notification builder (obfuscated as o.b), which no registry
 * serves. It hands on to the platform Notification.Builder.
 */
package android.support.v7.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.support.v4.b.ak;

public class o {

    public static class b {

        private final Notification.Builder builder;

        public b(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Sound. */
        public b a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** Auto-cancel. */
        public b a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Small icon. */
        public b a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Title. */
        public b a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Priority. */
        public b b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** Text. */
        public b b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Colour. */
        public b c(int color) {
            builder.setColor(color);
            return this;
        }

        /** Category. */
        public b a(String category) {
            builder.setCategory(category);
            return this;
        }

        /** Content intent. */
        public b a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Style. */
        public b a(ak.f style) {
            builder.setStyle(style);
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            return builder.build();
        }
    }
}
