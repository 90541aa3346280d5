/*
 * Makes a platform notification builder. From API 26 it first registers two high-importance
 * channels, named with the app name and described with the slogan string. The builder is tied to
 * the first channel, and the second is registered but not used here. Registering on every call
 * does not reset an existing channel's settings.
 */
package com.misavan.service.receive;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.misavan.R;

public class Notification {

    public static android.app.Notification.Builder createBuilder(Context context) {
        NotificationManager notificationManager;
        String name, description;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID_0 = "an_security_notify_channel_1";
            name = context.getString(R.string.app_name);
            description = context.getString(R.string.splash_slogan);

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_0, name, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(description);

            String CHANNEL_ID_1 = "an_security_notify_channel_2";
            NotificationChannel channel_1 = new NotificationChannel(CHANNEL_ID_1, name, NotificationManager.IMPORTANCE_HIGH);
            channel_1.setDescription(description);

            notificationManager = context.getSystemService(NotificationManager.class);

            notificationManager.createNotificationChannel(channel);
            notificationManager.createNotificationChannel(channel_1);
        }

        // Before API 26 the builder has no channel; the same SDK check above ensures the channel
        // exists whenever the builder names it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new android.app.Notification.Builder(context, "an_security_notify_channel_1")
                : new android.app.Notification.Builder(context);
    }
}
