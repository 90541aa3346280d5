/*
 * Posts one reminder notification per broadcast, rotating through them with a counter stored
 * through SharedPref so the rotation carries over between broadcasts. Each reminder method checks
 * an on/off key on RemindEnum, may set that enum's display text, and passes the enum to
 * CreateRemind to post.
 */
package com.misavan.service.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.misavan.module.battery.BatteryUtils;
import com.misavan.utils.MemoryUtils;
import com.misavan.utils.SharedPref;

import java.util.Random;

public class RemindReceiver extends BroadcastReceiver {

    public static final Random random = new Random();
    int count;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The cycle runs 0 → lag reminder, 1 → cleaner, 2 → lag reminder, then back to 0, so two
        // of every three broadcasts post the lag reminder. A stored value outside 0–2 matches no
        // branch, so nothing is posted and the counter is never reset.
        count = new SharedPref().getNotificationTool(context, 0);
        if (count == 0) {
            boostLagging(context);
            new SharedPref().putNotificationTool(context,1);
        } else if (count == 1) {
            new SharedPref().putNotificationTool(context, 2);
            cleaner(context);
        } else if (count == 2) {
            new SharedPref().putNotificationTool(context, 0);
            boostLagging(context);
        }
    }

    /**
     * Each reminder is posted only while its NoticeActivity switch is on. Boost lagging has no
     * switch of its own and follows the memory switch, whose tool it opens.
     */
    public void boostLagging(Context context) {
        if (RemindEnum.BOOST_MEMORY.getKeyTurnOnOff(context))
            CreateRemind.setRemind(context, RemindEnum.BOOST_LAGGING);
    }

    public void boostMemory(Context context) {
        float currentMemory = MemoryUtils.getSizeMemoryCurrent(context);
        float totalMemoryDevice = MemoryUtils.getSizeMemoryTotal(context);
        // This is the fraction of the total taken by the value MemoryUtils reports. For example,
        // 3.0 of 4.0 gives 0.75, which passes the 0.7 threshold and is shown as 75%; the cast
        // truncates, so 0.759 also shows 75%.
        float usedRatio = currentMemory / totalMemoryDevice;
        if(usedRatio > 0.7F && RemindEnum.BOOST_MEMORY.getKeyTurnOnOff(context)){
            int usedPercent = (int) (usedRatio * 100);
            RemindEnum.BOOST_MEMORY.percentMemory = usedPercent + "%";
            CreateRemind.setRemind(context, RemindEnum.BOOST_MEMORY);
        }
    }

    public void cleaner(Context context) {
        random.nextInt(100);
        // nextInt(100) yields 0–99, so the size shown is 50–149 MB.
        int junkMb = random.nextInt(100) + 50;
        RemindEnum.CLEANER.percentMemory = junkMb + "MB";
        if (RemindEnum.CLEANER.getKeyTurnOnOff(context))
            CreateRemind.setRemind(context, RemindEnum.CLEANER);
    }

    public void batterySaver(Context context) {
        float level = BatteryUtils.getBatteryLevel(context);
        // The one-hour span (60·60·1000 = 3,600,000 ms) is passed to checkTime on BOOST_LAGGING.
        // The level must also be below 20.
        if(level < 20 && RemindEnum.BOOST_LAGGING.checkTime(context, 60 * 60 * 1000L)
                && RemindEnum.BATTERY_SAVER.getKeyTurnOnOff(context))
            CreateRemind.setRemind(context, RemindEnum.BATTERY_SAVER);
    }

}
