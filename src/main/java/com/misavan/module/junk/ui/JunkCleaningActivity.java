/*
 * Runs a ProcessScanTask behind a VacuumCleanerView animation and shows each reported app's icon
 * on the cleaner view as results arrive. The results are collected into one process group stored
 * in mJunkGroups under GROUP_PROCESS. When the scan finishes, the screen waits a fixed time and
 * then opens SafeResultActivity.
 */
package com.misavan.module.junk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.misavan.R;
import com.misavan.module.junk.callback.IScanCallback;
import com.misavan.module.junk.model.JunkGroup;
import com.misavan.module.junk.model.JunkInfo;
import com.misavan.module.junk.task.ProcessScanTask;
import com.misavan.module.virus.utils.StaticTools;
import com.misavan.ui.SafeResultActivity;
import com.misavan.widget.VacuumCleanerView;

import java.util.ArrayList;
import java.util.HashMap;

public class JunkCleaningActivity extends AppCompatActivity implements VacuumCleanerView.OnFinish {


    private VacuumCleanerView mCleanerView;
    private HashMap<Integer, JunkGroup> mJunkGroups = null;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_cleaning);
        ivBack = findViewById(R.id.iv_back);
        mCleanerView = findViewById(R.id.vcv_cleaning);

        ivBack.setOnClickListener(v -> {
            onBackPressed();
        });

        // The group must be put into the map before scanAppJunk runs, because onFinish looks it up
        // by GROUP_PROCESS and dereferences it without a null check.
        mJunkGroups = new HashMap<>();
        JunkGroup group = new JunkGroup();
        group.mName = getString(R.string.process_clean);
        group.mChildren = new ArrayList<>();
        mJunkGroups.put(JunkGroup.GROUP_PROCESS, group);
        mCleanerView.setListener(this);
        scanAppJunk();
    }

    public void scanAppJunk() {
        new ProcessScanTask(JunkCleaningActivity.this, new IScanCallback() {

            @Override
            public void onBegin() {
            }

            @Override
            public void onProgress(JunkInfo info) {
                try {
                    // An icon lookup failure, such as a package that cannot be found, is caught
                    // here. That item then gets no icon, and the scan keeps going.
                    mCleanerView.addIcon(StaticTools.getIconFromPackage(info.mPackageName, JunkCleaningActivity.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish(ArrayList<JunkInfo> junkInfos) {
                JunkGroup group = mJunkGroups.get(JunkGroup.GROUP_PROCESS);
                // Running the scan again would append to the same children list and add to the
                // same total.
                group.mChildren.addAll(junkInfos);
                for (JunkInfo info : junkInfos) {
                    // The total grows by each item's size, so items of 1000 and 2500 raise
                    // group.mSize by 3500.
                    group.mSize += info.mSize;
                }
                try {
                    // This pauses for 6200 ms on whatever thread delivers onFinish before the
                    // result screen opens.
                    Thread.sleep(6200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(JunkCleaningActivity.this, SafeResultActivity.class);
                // The result screen receives the extra "memory_junk" under the key of the same
                // name.
                intent.putExtra("memory_junk","memory_junk");
                startActivity(intent);
            }
        }).execute();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onAnimationComplete() {

    }
}
