/*
 * Builds and posts reminder notifications for a RemindEnum constant, taking the title, text,
 * button label, icon and tap action from it. From API 31 it uses a decorated custom style with
 * separate collapsed and expanded layouts. Earlier releases get one combined layout that also
 * shows the icon. Each post records the show time through the constant, so later interval checks
 * measure from it.
 */
package com.misavan.service.receive;

import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationManagerCompat;

import com.misavan.R;

import java.util.Locale;

public class CreateRemind {

    /**
     * Collapsed view for the decorated style: title and description only, with no button or icon.
     */
    private static RemoteViews layoutSmall(Context context, RemindEnum remind) {
        RemoteViews layout = new RemoteViews(context.getPackageName(), R.layout.notification_reminder_small);
        layout.setTextViewText(R.id.notification_remind_common_title, getTitle(context, remind));
        layout.setTextViewText(R.id.notification_remind_common_desc, context.getResources().getString(remind.desc));
        return layout;
    }

    private static RemoteViews layoutBig(Context context, RemindEnum remind) {
        RemoteViews layout = new RemoteViews(context.getPackageName(), R.layout.notification_reminder_big);
        layout.setTextViewText(R.id.notification_remind_common_title, getTitle(context, remind));
        layout.setTextViewText(R.id.notification_remind_common_desc, context.getResources().getString(remind.desc));
        layout.setTextViewText(R.id.notification_remind_common_button, context.getResources().getString(remind.btn));
        return layout;
    }

    /**
     * Used before API 31, where this layout is the whole notification, so it also sets the icon
     * image.
     */
    private static RemoteViews layout(Context context, RemindEnum remind) {
        RemoteViews layout = new RemoteViews(context.getPackageName(), R.layout.notification_reminder);
        layout.setTextViewText(R.id.notification_remind_common_title, getTitle(context, remind));
        layout.setTextViewText(R.id.notification_remind_common_desc, context.getResources().getString(remind.desc));
        layout.setTextViewText(R.id.notification_remind_common_button, context.getResources().getString(remind.btn));
        layout.setImageViewResource(R.id.notification_remind_common_icon, remind.icon);
        return layout;
    }

    static class SettingRemind {
        /**
         * One slot per constant, indexed by ordinal; Java initialises every slot to 0.
         */
        static final int[] value = new int[RemindEnum.values().length];
    }

    private static String getTitle(Context context, RemindEnum remind) {
        String title = context.getString(remind.title);
        // Only slot values 1 to 5 treat the title as a format string filled with percentMemory;
        // any other value, including the default 0, returns the title unchanged.
        int slotValue = SettingRemind.value[remind.ordinal()];
        if (slotValue != 1 && slotValue != 2 && slotValue != 3 && slotValue != 4 && slotValue != 5) {
            return title;
        }
        return String.format(title, remind.percentMemory, Locale.ENGLISH);
    }

    public static void setRemind(Context context, RemindEnum remind) {
        // DecoratedCustomViewStyle has the system draw the standard header around the custom views
        // on API 31 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            // The id is notificationId. BOOST_LAGGING and BOOST_MEMORY share the same
            // drawable, so each replaces the other's notification.
            manager.notify(remind.notificationId, Notification.createBuilder(context).setStyle(new android.app.Notification.DecoratedCustomViewStyle()).
                    setSmallIcon(remind.icon).setContent(layoutSmall(context, remind)).setCustomBigContentView(layoutBig(context, remind))
                    .setAutoCancel(true).setContentIntent(NotifyActionReceiver.send(context, remind.action)).build());
        } else {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            manager.notify(remind.notificationId, Notification.createBuilder(context).
                    setSmallIcon(remind.icon).setContent(layout(context, remind))
                    .setAutoCancel(true).setContentIntent(NotifyActionReceiver.send(context, remind.action)).build());
        }
        // Recorded after posting, so checkTime measures its interval from this moment.
        remind.putTime(context);
    }
}
