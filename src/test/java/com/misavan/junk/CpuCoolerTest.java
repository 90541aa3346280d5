/*
 * Robolectric tests check the CPU cooler screen and CpuUtils against kernel-style text files
 * written into a temporary folder. setUp saves CpuUtils' static directory paths, points them at
 * the folder and writes a four-core layout, two thermal zones, a cpuinfo and a stat file; tearDown
 * restores the paths for later tests. The screen tests open the cooler from its main-screen card
 * and wait with Cards.idleUntil for the polled readings, while cpuUtilsReadsTheProcAndSysText
 * calls the static readers directly and edits files between calls.
 */
package com.misavan.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.misavan.R;
import com.misavan.module.cpucooler.ui.CpuCoolerActivity;
import com.misavan.module.cpucooler.ui.CpuCoolerSuccessActivity;
import com.misavan.module.cpucooler.utils.CpuUtils;
import com.misavan.ui.SafeResultActivity;
import com.misavan.utils.SharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** CPU cooler (issues 6 and 17), on kernel files the test writes. */
@RunWith(RobolectricTestRunner.class)
public class CpuCoolerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Context context;
    /**
     * Original CpuUtils paths, saved so tearDown can put them back.
     */
    private String cpuDir, thermalDir, procDir;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        cpuDir = CpuUtils.CPU_DIR;
        thermalDir = CpuUtils.THERMAL_DIR;
        procDir = CpuUtils.PROC_DIR;
        CpuUtils.CPU_DIR = folder.getRoot() + "/cpu/";
        CpuUtils.THERMAL_DIR = folder.getRoot() + "/thermal/";
        CpuUtils.PROC_DIR = folder.getRoot() + "/proc/";
        // four cores, kHz; cpu3 is offline, "cpufreq" and "online" are not cores
        write("cpu/cpu0/cpufreq/cpuinfo_min_freq", "300000");
        // Only cpu0 has a minimum; with its maximum it gives the range "300 MHz - 2400 MHz".
        write("cpu/cpu0/cpufreq/cpuinfo_max_freq", "2400000");
        // Current over maximum gives 1200/2400 = 50 % for cpu0, 600/2400 = 25 % for cpu1 and
        // 2400/2400 = 100 % for cpu2.
        write("cpu/cpu0/cpufreq/scaling_cur_freq", "1200000");
        write("cpu/cpu1/cpufreq/cpuinfo_max_freq", "2400000");
        write("cpu/cpu1/cpufreq/scaling_cur_freq", "600000");
        write("cpu/cpu2/cpufreq/cpuinfo_max_freq", "2400000");
        write("cpu/cpu2/cpufreq/scaling_cur_freq", "2400000");
        new File(folder.getRoot(), "cpu/cpu3").mkdirs();
        new File(folder.getRoot(), "cpu/cpufreq").mkdirs();
        write("cpu/online", "0-2");
        // Temperatures are in millidegrees: the battery zone reads 30 °C and the cpu-thermal zone
        // 47 °C, and the tests expect the CPU zone's 47.
        write("thermal/thermal_zone0/type", "battery");
        write("thermal/thermal_zone0/temp", "30000");
        write("thermal/thermal_zone1/type", "cpu-thermal");
        write("thermal/thermal_zone1/temp", "47000");
        // The value of the "Hardware" line is what the screen and getCpuName show as the model.
        write("proc/cpuinfo", "processor\t: 0\nBogoMIPS\t: 38.40\nHardware\t: Qualcomm SDM845\n");
        // The aggregate line gives 200 user + 100 system + 700 idle = 1000 jiffies in total.
        write("proc/stat", "cpu  200 0 100 700 0 0 0 0 0 0\ncpu0 50 0 25 175 0 0 0 0 0 0\n");
    }

    @After
    public void tearDown() {
        CpuUtils.CPU_DIR = cpuDir;
        CpuUtils.THERMAL_DIR = thermalDir;
        CpuUtils.PROC_DIR = procDir;
    }

    private void write(String path, String text) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        // Appends a newline as kernel files do, so the readers must cope with a trailing line
        // break.
        Files.writeString(file.toPath(), text + "\n");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void coolerShowsTheReadingsInCelsiusThenFahrenheitAndEndsOnTheResult() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 4 GiB total with 1 GiB free is 3 GiB used, shown as 75%.
        memoryInfo.totalMem = 4L << 30;
        memoryInfo.availMem = 1L << 30;
        shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
        CpuCoolerActivity activity = Cards.open(R.string.cpu_cooler, CpuCoolerActivity.class);
        View root = activity.getWindow().getDecorView();
        // Waits for both the details view to show and the first temperature reading to arrive.
        Cards.idleUntil(() -> activity.findViewById(R.id.sv_cpu).getVisibility() == View.VISIBLE
                && text(root, R.id.tv_temp_cpu_value).equals("47°C"), Duration.ofMillis(100));
        assertEquals("Qualcomm SDM845", text(root, R.id.tv_model));
        // cpu0 to cpu3 count as cores, so a core without frequency files still counts.
        assertEquals("4", text(root, R.id.tv_cores));
        assertEquals("300 MHz - 2400 MHz", text(root, R.id.tv_clock_range));
        assertEquals("1200 MHz", text(root, R.id.tv_cpu0));
        assertEquals("600 MHz", text(root, R.id.tv_cpu1));
        // cpu3, which has no cpufreq files and lies outside "0-2" in online, shows Offline.
        assertEquals("Offline", text(root, R.id.tv_cpu3));
        assertEquals("75%", text(root, R.id.tv_memory_percent));
        // (50 % + 25 % + 100 %) / 3 cores with a clock
        assertEquals("58%", text(root, R.id.tv_cpu_info));

        // Storing the key "°F" with the value "°F" switches the display unit for the next poll.
        SharedPref.putKey(context, "°F", "°F");
        // 47 °C is 116.6 °F; the next poll shows it, and the thumb ends at 116/212 of the bar
        Cards.idleUntil(() -> text(root, R.id.tv_temp_cpu_value).equals("116°F"), Duration.ofMillis(100));
        // Stops the polling task, then runs 1.5 s of main-thread work before the bar is measured.
        activity.infoCpuTask.cancel(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        int width = activity.findViewById(R.id.pb_bar_cpu_temp).getWidth();
        assertTrue(width > 0);
        // The thumb's left margin is the reading over 212 times the bar width, truncated, e.g. a
        // 424 px bar gives 116 / 212 * 424 = 232.
        assertEquals((int) (116 / 212f * width),
                ((FrameLayout.LayoutParams) activity.findViewById(R.id.thumb_progress_bar_cpu_temp).getLayoutParams()).leftMargin);

        activity.findViewById(R.id.fl_cool_down).performClick();
        CpuCoolerSuccessActivity success = Cards.next(activity, CpuCoolerSuccessActivity.class);
        Cards.idleUntil(() -> shadowOf(success).peekNextStartedActivity() != null, Duration.ofMillis(100));
        Intent result = shadowOf(success).getNextStartedActivity();
        assertEquals(SafeResultActivity.class.getName(), result.getComponent().getClassName());
        // The "cpu_cooler" extra carries the string "cpu_cooler", which the result screen
        // receives.
        assertEquals("cpu_cooler", result.getStringExtra("cpu_cooler"));
    }

    @Test
    public void aQuickStopAndRestartKeepsTheReadingsComing() throws Exception {
        ActivityController<CpuCoolerActivity> cooler = Cards.start(R.string.cpu_cooler, CpuCoolerActivity.class);
        View root = cooler.get().getWindow().getDecorView();
        Cards.idleUntil(() -> text(root, R.id.tv_temp_cpu_value).equals("47°C"), Duration.ofMillis(100));
        // A full pause, stop, restart and resume comes before the temperature file changes, so 52
        // °C can only appear if polling is running again after the restart.
        cooler.pause().stop().restart().resume();
        write("thermal/thermal_zone1/temp", "52000");
        Cards.idleUntil(() -> text(root, R.id.tv_temp_cpu_value).equals("52°C"), Duration.ofMillis(100));
        // ends the polling, which would hold up every later AsyncTask
        cooler.pause().stop();
    }

    @Test
    public void cpuUtilsReadsTheProcAndSysText() throws Exception {
        assertEquals("4", CpuUtils.getNumCores());
        assertEquals("300 MHz - 2400 MHz", CpuUtils.getMinMaxClockRange());
        assertEquals("1200 MHz", CpuUtils.currentClock1());
        // cpu3 is offline, and cpu5 has no directory at all; both read as Offline.
        assertEquals("Offline", CpuUtils.currentClock4());
        assertEquals("Offline", CpuUtils.currentClock6());
        assertEquals("Qualcomm SDM845", CpuUtils.getCpuName());
        assertEquals(47f, CpuUtils.getCpuTemperature(context), 0);
        // The clock-based figure is the mean of 50, 25 and 100 %, i.e. 175 / 3 ≈ 58.33.
        assertEquals((50 + 25 + 100) / 3f, CpuUtils.percentPerformances(), 0.01);
        // the load covers the time since the previous reading: 1000 more jiffies, 500 of them idle
        CpuUtils.getPercentUsingCpu();
        write("proc/stat", "cpu  500 0 300 1200 0 0 0 0 0 0");
        // Against that baseline the new totals of 2000 and 1200 idle give deltas of 1000 and 500,
        // hence 50 % load.
        assertEquals(50f, CpuUtils.getPercentUsingCpu(), 0.01);

        // a one-word chip name gets a second word; no CPU zone means the battery's temperature;
        // no /proc/stat means the clock-based figure
        write("proc/cpuinfo", "Hardware\t: MT6765");
        assertEquals("MT6765 CPU", CpuUtils.getCpuName());
        new File(folder.getRoot(), "thermal/thermal_zone1/type").delete();
        // The battery extra is in tenths of a degree, so 315 reads as 31.5 °C.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        assertEquals(31.5f, CpuUtils.getCpuTemperature(context), 0.01);
        new File(folder.getRoot(), "proc/stat").delete();
        // Without the stat file the load equals percentPerformances, here about 58.33.
        assertEquals(CpuUtils.percentPerformances(), CpuUtils.getPercentUsingCpu(), 0);
    }
}
