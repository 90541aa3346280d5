/*
 * Robolectric tests of the RAM booster. The KillLog shadow replaces
 * ActivityManager.killBackgroundProcesses and records each package name it gets. setUp clears that
 * log, reports a quarter of memory free and installs three apps with recent usage stats. Each flow
 * test opens the booster, waits for its clean button, toggles row or select-all boxes, then checks
 * the apps left in MemoryHelper's store, the killed packages and the result screen. A separate
 * test checks CleanHelper.formatSize, including Arabic unit placement.
 */
package com.misavan.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misavan.R;
import com.misavan.db.MemoryHelper;
import com.misavan.module.memory.model.MemoryBean;
import com.misavan.module.memory.ui.ManageMemoryActivity;
import com.misavan.module.memory.utils.CleanHelper;
import com.misavan.ui.SafeResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** RAM booster (issues 6 and 17). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RamBoosterTest.KillLog.class)
public class RamBoosterTest {
    private Context context;

    /** Records every package whose background processes are killed. */
    @Implements(ActivityManager.class)
    public static class KillLog extends ShadowActivityManager {
        /**
         * A static, thread-safe list that outlives each test, so setUp must clear it.
         */
        static final List<String> killed = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        KillLog.killed.clear();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB total and 1L << 30 is 1 GiB free. This quarter matches the "25" the
        // first test expects in tv_space.
        memoryInfo.totalMem = 4L << 30;
        memoryInfo.availMem = 1L << 30;
        shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
        // Apps used in the last minutes: what the booster lists from API 26 on.
        long now = System.currentTimeMillis();
        String[] labels = {"One", "Two", "Three"};
        for (int i = 0; i < labels.length; i++) {
            PackageInfo info = new PackageInfo();
            // Labels are lowercased into package names, for example Two into com.example.two. The
            // kill assertions use these names.
            info.packageName = "com.example." + labels[i].toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = labels[i];
            shadowOf(context.getPackageManager()).installPackage(info);
            // Each app has a ten-minute window (600,000 ms) with 60,000 ms in the foreground. Its
            // last-use times differ by i milliseconds.
            shadowOf(context.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                    ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(info.packageName)
                            .setFirstTimeStamp(now - 600_000).setLastTimeStamp(now).setLastTimeUsed(now - i)
                            .setTotalTimeInForeground(60_000).build());
        }
    }

    private ManageMemoryActivity openBooster() {
        ManageMemoryActivity activity = Cards.open(R.string.memory_speed_up, ManageMemoryActivity.class);
        // Polls for up to 500 ms until tv_clean becomes visible, which the tests treat as the list
        // being ready.
        Cards.idleUntil(() -> activity.findViewById(R.id.tv_clean).getVisibility() == View.VISIBLE, Duration.ofMillis(500));
        return activity;
    }

    private CheckBox rowBox(ManageMemoryActivity activity, String name) {
        // Lays out the list at fixed bounds so every row exists, then matches a row by its tv_name
        // text. It throws an AssertionError if no row shows that name.
        RecyclerView list = activity.findViewById(R.id.memory_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().equals(name)) {
                return list.getChildAt(i).findViewById(R.id.cb_select_all);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private List<String> stored() {
        List<String> names = new ArrayList<>();
        for (MemoryBean bean : new MemoryHelper(context).getAllAppRunBackground(context)) {
            names.add(bean.name);
        }
        // Sorted so the store's row order does not matter. That is why Three comes before Two in
        // the expected lists.
        Collections.sort(names);
        return names;
    }

    @Test
    public void cleanClosesAndRemovesTheTickedAppsAndOpensTheResult() {
        ManageMemoryActivity activity = openBooster();
        assertEquals(List.of("One", "Three", "Two"), stored());
        assertEquals("25", ((TextView) activity.findViewById(R.id.tv_space)).getText().toString());
        assertEquals(context.getString(R.string.white_app_num, 3), ((TextView) activity.findViewById(R.id.tv_num)).getText().toString());
        // Every listed app starts ticked.
        for (String name : new String[]{"One", "Two", "Three"}) {
            assertTrue(rowBox(activity, name).isChecked());
        }

        rowBox(activity, "Two").performClick();
        // Unticking Two drops the count in the clean button's label from 3 to 2.
        assertEquals(context.getString(R.string.ram_speed_count, "2"), ((TextView) activity.findViewById(R.id.tv_clean)).getText().toString());
        activity.findViewById(R.id.tv_clean).performClick();
        // The clean removes the ticked apps from the store at once, leaving only Two.
        assertEquals(List.of("Two"), stored());

        // Kills and the next screen come later, so this waits up to 300 ms for a started activity.
        Cards.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, Duration.ofMillis(300));
        // Compared as a set because kill order is not asserted.
        assertEquals(Set.of("com.example.one", "com.example.three"), new HashSet<>(KillLog.killed));
        SafeResultActivity result = Cards.next(activity, SafeResultActivity.class);
        assertEquals(context.getString(R.string.success_memory_booster),
                ((TextView) result.findViewById(R.id.tv_success_clean)).getText().toString());
    }

    @Test
    public void selectAllThenUntickOneRemovesJustTheOthers() {
        ManageMemoryActivity activity = openBooster();
        CheckBox all = activity.findViewById(R.id.cb_apps);
        // All rows start ticked, so the first select-all click unticks them all and the second
        // ticks them again.
        all.performClick();
        assertFalse(rowBox(activity, "One").isChecked());
        all.performClick();
        assertTrue(rowBox(activity, "One").isChecked());
        // With Three unticked, the clean removes One and Two and leaves Three stored.
        rowBox(activity, "Three").performClick();

        activity.findViewById(R.id.tv_clean).performClick();
        assertEquals(List.of("Three"), stored());
    }

    /** Rule: a row's size keeps its fraction, with the unit after the number, or before it in Arabic. */
    @Test
    public void rowSizesKeepTheirFraction() {
        // 3L << 29 is 1,610,612,736 bytes, or 1.5 GB shown with two decimals. 3L << 19 is
        // 1,572,864 bytes, or 1.5 MB shown with one decimal. String.format uses the default
        // locale, so the decimal separator matches.
        assertEquals(String.format("%.2f", 1.5f) + "GB", CleanHelper.formatSize(3L << 29, context));
        assertEquals(String.format("%.1f", 1.5f) + "MB", CleanHelper.formatSize(3L << 19, context));
        // Switching resources to Arabic moves the unit in front of the number.
        RuntimeEnvironment.setQualifiers("ar");
        assertEquals("MB" + String.format("%.1f", 1.5f), CleanHelper.formatSize(3L << 19, context));
    }
}
