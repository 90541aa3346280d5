/*
 * Robolectric tests of the junk cleaner. setUp puts files of known sizes on external storage and
 * installs one package that reports 7000 cache bytes. Most tests then open the scan screen, tick
 * rows of its six-group expandable list and check which files survive, which package is killed in
 * the background and what size the result screen reports. AsyncTasks run inline, so idling the
 * main looper delivers scan results, and tearDown clears that executor override. The last test
 * runs BigFileScanTask on its own to check its size limit, the extensions it skips and its
 * ordering.
 */
package com.misavan.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.misavan.R;
import com.misavan.module.junk.callback.IScanCallback;
import com.misavan.module.junk.model.JunkInfo;
import com.misavan.module.junk.task.BigFileScanTask;
import com.misavan.module.junk.ui.JunkCleanActivity;
import com.misavan.module.junk.ui.JunkCleaningActivity;
import com.misavan.module.junk.utils.CleanUtil;
import com.misavan.ui.SafeResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/** Junk cleaner (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {
    /**
     * Group indexes in the scan list. Index 1 has no constant, and the first test expects it to
     * have no children.
     */
    private static final int APPS = 0, APK = 2, LOG = 3, BIG = 4, THUMB = 5;
    private Context context;
    /**
     * Files made by setUp. Their sizes are the terms of the totals the tests expect.
     */
    private File root, apk, log1, log2, big, thumb;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The scans run where they are started; their results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        root = Environment.getExternalStorageDirectory();
        apk = file("Download/old.apk", 3000);
        log1 = file("logs/a.log", 1000);
        log2 = file("Android/data/b.log", 2000);
        big = file("Movies/film.mp4", 16_000_000);
        thumb = file("DCIM/.thumbnails/t1.jpg", 500);

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.cache";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Cache app";
        // The stats below are registered under UUID_DEFAULT, so the app must report that volume
        // for the lookup to find its 7000 cache bytes.
        info.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
        shadowOf(context.getPackageManager()).installPackage(info);
        // StorageStats is built and filled reflectively. cacheBytes of 7000 is the app's share of
        // the selected total in the first test.
        StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
        ReflectionHelpers.setField(stats, "cacheBytes", 7000L);
        shadowOf(context.getSystemService(StorageStatsManager.class))
                .addStorageStats(StorageManager.UUID_DEFAULT, info.packageName, Process.myUserHandle(), stats);
    }

    @After
    public void tearDown() {
        // Drops the inline executor so later tests get the default behaviour back.
        ShadowPausedAsyncTask.reset();
    }

    /** A file of the given length; the big ones are sparse. */
    private File file(String path, long length) throws Exception {
        File f = new File(root, path);
        // Creates missing parents such as Android/data or DCIM/.thumbnails before the file is
        // opened.
        f.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            // setLength sets the size without writing data. The single byte then goes at offset 0,
            // inside that length, so a 3000-byte request stays 3000 bytes; only a length of 0
            // would end as 1 byte.
            out.setLength(length);
            out.write(1);
        }
        return f;
    }

    private JunkCleanActivity openScan() {
        JunkCleanActivity activity = Cards.open(R.string.junk_clean, JunkCleanActivity.class);
        // Lets the scan results posted to the main looper reach the screen. The enabled clean
        // button checked next is the sign that the scan has finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.tv_junk_clean).isEnabled());
        return activity;
    }

    /** The row of a group (child -1) or of a child, laid out. */
    private View row(ExpandableListView list, int group, int child) {
        // Fixed bounds of 480 by 4000 pixels lay out every row, so the wanted one exists as a
        // child view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        // getChildAt counts from the first visible row, so the flat position is shifted by it.
        // With nothing scrolled, the shift is 0.
        return list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
    }

    @Test
    public void cleanDeletesTheTickedFilesStopsTheTickedAppsAndShowsTheSize() throws Exception {
        JunkCleanActivity activity = openScan();
        ExpandableListView list = activity.findViewById(R.id.elv_junk);
        assertEquals("Cache app", ((JunkInfo) list.getExpandableListAdapter().getChild(APPS, 0)).name);
        // Expected children per group: one app, none, one APK, two logs, one big file and one
        // thumbnail.
        int[] counts = {1, 0, 1, 2, 1, 1};
        for (int g = 0; g < counts.length; g++) {
            assertEquals(counts[g], list.getExpandableListAdapter().getChildrenCount(g));
        }

        // Ticking a group header ticks all its children. BIG is expanded and its one child ticked
        // directly, because a tick on the BIG header is refused.
        row(list, LOG, -1).findViewById(R.id.cb_group).performClick();
        row(list, APPS, -1).findViewById(R.id.cb_group).performClick();
        list.expandGroup(BIG);
        row(list, BIG, 0).findViewById(R.id.cb_child_level1).performClick();
        // The result screen counts only deleted file bytes: 1000 + 2000 + 16,000,000 = 16,003,000.
        // The selected total below also adds the 7000 cache bytes, giving 16,010,000.
        String size = CleanUtil.formatShortFileSize(context, 1000 + 2000 + 16_000_000);
        assertEquals(context.getString(R.string.junk_selected_size,
                CleanUtil.formatShortFileSize(context, 7000 + 1000 + 2000 + 16_000_000)),
                ((TextView) activity.findViewById(R.id.tv_total_size)).getText().toString());
        // The assertions follow the click with no idling, so deletion and the kill happen inside
        // the click.
        activity.findViewById(R.id.tv_junk_clean).performClick();

        assertFalse(log1.exists());
        assertFalse(log2.exists());
        assertFalse(big.exists());
        // The APK and thumbnail groups were left unticked, so their files stay.
        assertTrue(apk.exists());
        assertTrue(thumb.exists());
        // The shadow records the package last passed to killBackgroundProcesses. Here that is the
        // ticked app.
        assertEquals("com.example.cache",
                shadowOf(context.getSystemService(ActivityManager.class)).getBackgroundPackage());
        assertTrue(activity.isFinishing());

        // The clean goes on to the cleaning screen, which in turn opens the result screen.
        JunkCleaningActivity cleaning = Cards.next(activity, JunkCleaningActivity.class);
        SafeResultActivity result = Cards.next(cleaning, SafeResultActivity.class);
        assertEquals(size + " " + context.getString(R.string.size_file_junk),
                ((TextView) result.findViewById(R.id.tv_success_clean)).getText().toString());
    }

    @Test
    public void tappingAnAppOpensItsDetailsThroughTheCacheDialog() {
        JunkCleanActivity activity = openScan();
        ExpandableListView list = activity.findViewById(R.id.elv_junk);
        list.expandGroup(APPS);
        View app = row(list, APPS, 0);
        list.performItemClick(app, list.getPositionForView(app), 0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("com.example.cache", ((TextView) dialog.findViewById(R.id.tv_pkg_value)).getText().toString());
        dialog.findViewById(R.id.btn_clean).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.cache", settings.getDataString());
    }

    @Test
    public void aGroupTickTicksItsChildrenButTheBigFileGroupCannotBeTicked() {
        JunkCleanActivity activity = openScan();
        ExpandableListView list = activity.findViewById(R.id.elv_junk);
        row(list, APK, -1).findViewById(R.id.cb_group).performClick();
        CheckBox bigGroup = row(list, BIG, -1).findViewById(R.id.cb_group);
        // A click on the BIG header shows the warning dialog and leaves the box unchecked.
        bigGroup.performClick();

        assertFalse(bigGroup.isChecked());
        assertEquals(context.getString(R.string.big_file_warning),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        list.expandGroup(APK);
        list.expandGroup(BIG);
        // The APK group tick reached its child, and the BIG child stayed unticked.
        assertTrue(((CheckBox) row(list, APK, 0).findViewById(R.id.cb_child_level1)).isChecked());
        assertFalse(((CheckBox) row(list, BIG, 0).findViewById(R.id.cb_child_level1)).isChecked());

        activity.findViewById(R.id.tv_junk_clean).performClick();
        // Only the ticked APK is deleted; the big file survives.
        assertFalse(apk.exists());
        assertTrue(big.exists());
    }

    @Test
    public void bigFileScanKeepsFilesOver15MbWithoutApkOrJunkExtension() throws Exception {
        // Sizes are chosen around the limit. 20,000,000 and 15,000,001 bytes are kept, but exactly
        // 15,000,000 is not, so the limit is strict. b.zip sits in a subdirectory, so the scan
        // recurses.
        file("a.mp4", 20_000_000);
        file("sub/b.zip", 15_000_001);
        file("c.mp4", 15_000_000);
        // These three files pass the size limit but are dropped for their .apk, .tmp and .log
        // extensions.
        file("d.apk", 20_000_000);
        file("e.tmp", 20_000_000);
        file("f.log", 20_000_000);
        List<String> found = new ArrayList<>();
        // Only onFinish matters here. It collects the names of the kept files in the order
        // delivered.
        new BigFileScanTask(context, new IScanCallback() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onProgress(JunkInfo item) {
            }

            @Override
            public void onFinish(ArrayList<JunkInfo> child) {
                for (JunkInfo info : child) {
                    found.add(info.name);
                }
            }
        }).execute();
        // The task ran inline, so this idle delivers its posted onFinish.
        shadowOf(Looper.getMainLooper()).idle();
        // largest first; the 16,000,000-byte film of setUp counts too
        assertEquals(List.of("a.mp4", "film.mp4", "b.zip"), found);
    }
}
