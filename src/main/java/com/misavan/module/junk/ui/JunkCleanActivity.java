/*
 * The six groups live in one map that the adapter shares, while only the adapter holds which
 * children are ticked; the activity reads those ticks back through isChosen to show the selected
 * total and to pick what clean removes. Scan results reach the map only through fill, and the end
 * of each task reaches the counter only through scanDone. Both run on the UI thread, so the groups
 * and the counter change on that one thread. Clean stays disabled until every task has reported.
 */
package com.misavan.module.junk.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.misavan.R;
import com.misavan.module.junk.adapter.JunkCleanAdapter;
import com.misavan.module.junk.callback.IScanCallback;
import com.misavan.module.junk.callback.ISizeTaskScan;
import com.misavan.module.junk.callback.OnSizeFinishClean;
import com.misavan.module.junk.model.JunkGroup;
import com.misavan.module.junk.model.JunkInfo;
import com.misavan.module.junk.task.BigFileScanTask;
import com.misavan.module.junk.task.OverallScanTask;
import com.misavan.module.junk.task.ProcessScanTask;
import com.misavan.module.junk.task.ThumbnailsScan;
import com.misavan.module.junk.utils.CleanUtil;
import com.misavan.utils.SharedPref;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Junk scan screen. The four scan tasks fill the adapter's six groups (keys JunkGroup.GROUP_*)
 * one after another on AsyncTask's serial executor; once the last one has finished, clean deletes
 * the ticked files, stops the ticked apps' background processes, stores the size deleted as
 * "sizeFile" and opens JunkCleaningActivity.
 */
public class JunkCleanActivity extends AppCompatActivity implements OnSizeFinishClean, ISizeTaskScan {

    /**
     * Keyed by group constant. The adapter and the child-click listener index it by group
     * position, so a key and its position must be the same number.
     */
    private final HashMap<Integer, JunkGroup> mJunkGroups = new HashMap<>();
    private JunkCleanAdapter mAdapter;
    private TextView tvTotal, tvClean;
    /**
     * Scan tasks still running; clean is enabled when it reaches 0.
     */
    private int pendingScans = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clean);
        ImageView ivBack = findViewById(R.id.iv_back);
        ExpandableListView listView = findViewById(R.id.elv_junk);
        tvTotal = findViewById(R.id.tv_total_size);
        tvClean = findViewById(R.id.tv_junk_clean);

        // names[g] is indexed by the group key itself, so the keys must run from 0 to 5 in the
        // order of this array. showTotal and clean rely on the same range when they call get(g)
        // for g below the map's size.
        int[] names = {R.string.process_clean, R.string.junk_group_cache, R.string.junk_group_apk,
                R.string.junk_group_log, R.string.junk_group_big_file, R.string.junk_group_thumbnails};
        for (int g = JunkGroup.GROUP_PROCESS; g <= JunkGroup.GROUP_THUMB; g++) {
            JunkGroup group = new JunkGroup();
            group.mName = getString(names[g]);
            group.mChildren = new ArrayList<>();
            mJunkGroups.put(g, group);
        }
        // No task fills the cache group, so it shows as scanned and empty.
        mJunkGroups.get(JunkGroup.GROUP_CACHE).isCheckScan = true;

        // The activity is passed twice, as OnSizeFinishClean and as ISizeTaskScan, so the adapter
        // can ask it for group sizes and report tick changes back to it.
        mAdapter = new JunkCleanAdapter(this, mJunkGroups, this, this);
        listView.setAdapter(mAdapter);
        // An app's cache is cleared by hand on its details screen, through the adapter's dialog.
        listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            JunkInfo info = mJunkGroups.get(groupPosition).mChildren.get(childPosition);
            // A row without a package name is a file, not an app; returning false leaves the click
            // to the list's default handling.
            if (info.mPackageName == null) {
                return false;
            }
            mAdapter.dialogDeleteItemCache(info.name, info.mPackageName, CleanUtil.formatShortFileSize(this, info.mSize));
            return true;
        });
        ivBack.setOnClickListener(v -> onBackPressed());
        // The button stays off until scanDone has counted all four tasks, so clean never runs on
        // half-filled groups.
        tvClean.setEnabled(false);
        tvClean.setOnClickListener(v -> clean());
        // With every group still empty, the selected total starts at zero.
        showTotal();

        // The tasks run in this order: processes, then apk and log files, then big files, then
        // thumbnails.
        new ProcessScanTask(this, scanCallback(JunkGroup.GROUP_PROCESS)).execute();
        new OverallScanTask(this, new IScanCallback() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onProgress(JunkInfo item) {
            }

            @Override
            public void onFinish(ArrayList<JunkInfo> containers) {
                // Up to two containers: the .apk files, then the .log files.
                ArrayList<JunkInfo> apks = new ArrayList<>();
                ArrayList<JunkInfo> logs = new ArrayList<>();
                // Any child whose name does not end in ".apk" goes to the log group; for example,
                // "base.apk" lands in GROUP_APK and "crash.log" in GROUP_TMP.
                for (JunkInfo container : containers) {
                    for (JunkInfo info : container.mChildren) {
                        (info.name.endsWith(".apk") ? apks : logs).add(info);
                    }
                }
                fill(JunkGroup.GROUP_APK, apks);
                fill(JunkGroup.GROUP_TMP, logs);
                // This task calls scanDone only once, although it fills two groups, so the count
                // of four still matches the four tasks.
                scanDone();
            }
        }, item -> {
        }).execute();
        new BigFileScanTask(this, scanCallback(JunkGroup.GROUP_BIGFILE)).execute();
        new ThumbnailsScan(this, scanCallback(JunkGroup.GROUP_THUMB)).execute();
    }

    private IScanCallback scanCallback(final int groupKey) {
        return new IScanCallback() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onProgress(JunkInfo item) {
            }

            @Override
            public void onFinish(ArrayList<JunkInfo> children) {
                // The copy keeps the group's list separate from the list the task handed over.
                fill(groupKey, new ArrayList<>(children));
                scanDone();
            }
        };
    }

    /**
     * Tasks call back on their own thread, so the group changes on the UI thread.
     */
    private void fill(final int groupKey, final List<JunkInfo> children) {
        // In each callback fill is queued before scanDone, so on the UI thread a group is filled
        // before the counter drops.
        runOnUiThread(() -> {
            JunkGroup group = mJunkGroups.get(groupKey);
            group.mChildren.addAll(children);
            for (JunkInfo info : children) {
                // group.mSize sums all children, ticked or not, and sizeItemJunk hands it to the
                // adapter; showTotal counts only the ticked ones.
                group.mSize += info.mSize;
            }
            group.isCheckScan = true;
            mAdapter.notifyDataSetChanged();
            showTotal();
        });
    }

    private void scanDone() {
        runOnUiThread(() -> {
            // The counter goes 4, 3, 2, 1, 0, and only the task that finishes last enables the
            // button.
            if (--pendingScans == 0) {
                tvClean.setEnabled(true);
            }
        });
    }

    private boolean isChosen(int groupPosition, int childPosition) {
        // getCheckedPositions maps a group position to its ticked child positions; a group with no
        // entry counts as having nothing ticked.
        SparseBooleanArray checked = mAdapter.getCheckedPositions().get(groupPosition);
        return checked != null && checked.get(childPosition);
    }

    private void showTotal() {
        long total = 0;
        // Walks every child of every group; for example, ticked children of 2 MB and 500 KB give a
        // shown total of about 2.5 MB.
        for (int g = 0; g < mJunkGroups.size(); g++) {
            List<JunkInfo> children = mJunkGroups.get(g).mChildren;
            for (int c = 0; c < children.size(); c++) {
                if (isChosen(g, c)) {
                    total += children.get(c).mSize;
                }
            }
        }
        tvTotal.setText(getString(R.string.junk_selected_size, CleanUtil.formatShortFileSize(this, total)));
    }

    private void clean() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        long cleaned = 0;
        for (int g = 0; g < mJunkGroups.size(); g++) {
            List<JunkInfo> children = mJunkGroups.get(g).mChildren;
            for (int c = 0; c < children.size(); c++) {
                JunkInfo info = children.get(c);
                if (!isChosen(g, c)) {
                    continue;
                }
                // Process rows are apps, not files: the app is stopped, and its size is not added
                // to cleaned.
                if (g == JunkGroup.GROUP_PROCESS) {
                    activityManager.killBackgroundProcesses(info.mPackageName);
                } else if (new File(info.mPath).delete()) {
                    cleaned += info.mSize;
                }
            }
        }
        // The amount is stored as formatted text, not as a byte count.
        SharedPref.putKey(this, "sizeFile", CleanUtil.formatShortFileSize(this, cleaned));
        startActivity(new Intent(this, JunkCleaningActivity.class));
        // finish removes the scan screen, so pressing back on the next screen does not return
        // here.
        finish();
    }

    @Override
    public Long sizeItemJunk(JunkGroup groupJunk) {
        return groupJunk.mSize;
    }

    /**
     * Called before the adapter ticks or unticks the group's children, so the total is counted
     * after that.
     */
    @Override
    public void onGroupCheckChanged(int groupPosition) {
        // The warning shows whenever the process group has its isCheckGroup flag set at the time
        // of this call.
        if (groupPosition == JunkGroup.GROUP_PROCESS && mJunkGroups.get(groupPosition).isCheckGroup) {
            // Cleaning stops the apps; their caches are cleared only from each app's details.
            mAdapter.warningCleanCache();
        }
        // post queues showTotal behind the main-thread work that is running now, which includes
        // the adapter's change to the ticks.
        tvTotal.post(this::showTotal);
    }

    @Override
    public void updateSizeChild(int groupPosition, int childPosition, SparseArray<SparseBooleanArray> checkedArray) {
        // Only one child's tick has changed, but the total is counted again from the adapter's
        // tick state; checkedArray is not read.
        showTotal();
    }
}
