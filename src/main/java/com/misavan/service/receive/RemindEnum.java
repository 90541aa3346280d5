/*
 * Lists reminder kinds and stores, for each, its resources, tap action and preference keys; it
 * also answers whether a reminder is due, based on the last show time kept in SharedPref.
 * lastShownTime reads that time and, when none is stored, stores the current time, so the first
 * check starts the interval instead of firing at once. CreateRemind calls putTime after each post.
 * percentMemory and bitmap are public fields the constructor leaves null.
 */
package com.misavan.service.receive;

import android.content.Context;
import android.graphics.Bitmap;

import com.misavan.R;
import com.misavan.utils.SharedPref;

/**
 * Each constant holds its small icon, notification id, title, description and button
 * strings, tap action, and the preference keys for last show time and enabled flag.
 */
public enum RemindEnum {
    /**
     * The second argument is the notification id; every constant passes its icon drawable again,
     * so constants that share a drawable also share an id.
     */
    BOOST_LAGGING(
            R.drawable.ic_icon_memory_booster,
            R.drawable.ic_icon_memory_booster,
            R.string.notification_remind_boost_lagging_title,
            R.string.notification_remind_boost_lagging_desc,
            R.string.notification_remind_boost_lagging_btn,
            "anti.notification.ACTION_BOOST_LAGGING",
            "remind_last_time_show_boost_lagging",
            "remind_enable_boost_lagging"),

    BOOST_MEMORY(R.drawable.ic_icon_memory_booster, R.drawable.ic_icon_memory_booster,
            R.string.memory_boost_notification_title,
            R.string.memory_boost_notification_desc,
            R.string.memory_boost_notification_btn,
            "anti.notification.ACTION_BOOST_MEMORY",
            "remind_last_time_show_memory",
            "remind_enable_memory"),

    CLEANER(R.drawable.icon_junk_clean_blue, R.drawable.icon_junk_clean_blue,
            R.string.notification_remind_cleaner_title,
            R.string.notification_remind_cleaner_desc,
            R.string.notification_remind_cleaner_btn,
            "anti.notification.ACTION_CLEANER",
            "remind_last_time_show_cleanner",
            "remind_enable_cleanner"),


    BATTERY_SAVER(R.drawable.icon_battery_blue, R.drawable.icon_battery_blue,
            R.string.notification_remind_battery_saver_title,
            R.string.notification_remind_battery_saver_desc,
            R.string.notification_remind_battery_saver_btn,
            "anti.notification.ACTION_BATTERY_SAVER",
            "remind_last_time_show_battery",
            "remind_enable_batterysaver"),


    COOLER(R.drawable.notify_remind_small_cooler, R.drawable.notify_remind_small_cooler,
            R.string.notification_remind_cooler_title,
            R.string.notification_remind_cooler_desc,
            R.string.notification_remind_cooler_btn,
            "anti.notification.ACTION_COOLER", "", ""),

    SCAN_NOW(R.drawable.notify_remind_small_scan_now, R.drawable.notify_remind_small_scan_now,
            R.string.notification_remind_san_now_title,
            R.string.notification_remind_san_now_desc,
            R.string.notification_remind_san_now_btn,
            "anti.notification.ACTION_SCAN_NOW",
            "remind_last_time_show_scan_now",
            "remind_enable_scan_now");


    /**
     * The fields are public and not final, so a change to any of them is seen by every user of
     * that constant in the process.
     */
    public int icon, notificationId, title, desc, btn;
    public String action, timeKey, enableKey, percentMemory;
    public Bitmap bitmap;

    RemindEnum(int icon, int notificationId, int title, int desc, int btn, String action, String timeKey, String enableKey) {
        this.icon = icon;
        this.notificationId = notificationId;
        this.title = title;
        this.desc = desc;
        this.btn = btn;
        this.action = action;
        this.timeKey = timeKey;
        this.enableKey = enableKey;
    }

    /**
     * Returns the stored time. A stored 0 counts as never shown, so it saves and returns now,
     * which makes checkTime false for any positive interval.
     */
    private long lastShownTime(Context context) {
        long time = SharedPref.getKeyLong(context, timeKey);
        if (time != 0) {
            return time;
        }
        long now = System.currentTimeMillis();
        putTime(context);

        return now;
    }

    /**
     * interval is in milliseconds. For example, with 3,600,000, a reminder qualifies one hour after
     * it was last shown.
     */
    public boolean checkTime(Context context, long interval) {
        return System.currentTimeMillis() - lastShownTime(context) >= interval;
    }

    /**
     * Reads the enable flag under enableKey; the value for an absent key comes from SharedPref.
     */
    public boolean getKeyTurnOnOff(Context context) {
        return SharedPref.getKeyBoolean(context, enableKey);
    }

    /**
     * Overwrites the last-shown time with now; it is called after each post and on the first call
     * to lastShownTime.
     */
    public void putTime(Context context) {
        SharedPref.putKeyLong(context, timeKey, System.currentTimeMillis());
    }

}
