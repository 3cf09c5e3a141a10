// Stand-in for the support library's android.support.v4.app.NotificationCompat, with the shrunk member names
// (a, b, c) the project calls, handed to the platform Notification.Builder and its styles. On API 26+ the
// builder posts to the "push" channel, made on the NotificationManager when missing.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager.getNotificationChannel("push") == null) {
                    CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                    manager.createNotificationChannel(new NotificationChannel("push", name, NotificationManager.IMPORTANCE_HIGH));
                }
                builder = new Notification.Builder(context, "push");
            } else {
                builder = new Notification.Builder(context);
            }
        }

        /** setSmallIcon */
        public Builder a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setContentTitle */
        public Builder a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setContentText */
        public Builder b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setContentIntent */
        public Builder a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setPriority */
        public Builder c(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** setDefaults */
        public Builder b(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        /** setAutoCancel */
        public Builder a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setStyle */
        public Builder a(Style style) {
            builder.setStyle(style.platform());
            return this;
        }

        /** setSound */
        public Builder a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** build */
        public Notification a() {
            return builder.build();
        }
    }

    public abstract static class Style {
        abstract Notification.Style platform();
    }

    public static class BigTextStyle extends Style {
        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        Notification.Style platform() {
            return style;
        }

        /** bigText */
        public BigTextStyle b(CharSequence text) {
            style.bigText(text);
            return this;
        }

        /** setBigContentTitle */
        public BigTextStyle a(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }
    }

    public static class BigPictureStyle extends Style {
        private final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        Notification.Style platform() {
            return style;
        }

        /** bigPicture */
        public BigPictureStyle a(Bitmap picture) {
            style.bigPicture(picture);
            return this;
        }

        /** setSummaryText */
        public BigPictureStyle b(CharSequence text) {
            style.setSummaryText(text);
            return this;
        }

        /** setBigContentTitle */
        public BigPictureStyle a(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }
    }
}
