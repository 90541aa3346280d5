/*
 * Lists every launcher app with a checkbox that marks it locked or unlocked through AppLockUtil,
 * and shows how many apps are locked. onCreate queries the package manager and builds one
 * AppLockItem per launcher activity. It counts the locked ones, then sorts locked apps first and
 * orders each group by a lowercase, accent-stripped label, before the adapter renders the list.
 * The static counter numberAppLock is shared by the initial scan and the checkbox handlers, which
 * write it back to AppLockUtil. onStop starts or stops AppLockService based on the stored count.
 */
package com.misavan.module.applock.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.misavan.R;
import com.misavan.module.applock.util.AppLockUtil;
import com.misavan.module.applock.util.VnCharUtil;
import com.misavan.service.AppLockService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLockActivity extends AppCompatActivity {

    ListView lvAppLock;
    PackageManager packageManager;
    AppListAdapter adapter;
    ArrayList<AppLockItem> items;
    TextView tvLocked;
    TextView tvSetting;
    ImageView ivBack;
    /**
     * The field is static, so it outlives the activity. onCreate resets it to zero before
     * getAllApps counts, otherwise reopening the screen would add to the old total.
     */
    static int numberAppLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock);
        numberAppLock = 0;
        lvAppLock = findViewById(R.id.lv_app_lock);
        tvLocked = findViewById(R.id.tv_locked);
        tvSetting = findViewById(R.id.tv_setting);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(view -> onBackPressed());
        tvSetting.setOnClickListener(view -> {
            Intent intent = new Intent(this, AppLockSettingActivity.class);
            startActivity(intent);
        });
        items = new ArrayList<>();
        packageManager = getPackageManager();
        // Items are filled and sorted before the adapter is attached, so the first draw already
        // shows the full sorted list without a notifyDataSetChanged call.
        getAllApps();
        adapter = new AppListAdapter();
        lvAppLock.setAdapter(adapter);
    }

    private void getAllApps() {
        // MAIN plus LAUNCHER yields one entry per launcher activity. A package with two launcher
        // activities appears twice, and both rows read the same lock flag by package name.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : list) {
            AppLockItem item = new AppLockItem();
            item.packageName = info.activityInfo.packageName;
            item.resolveInfo = info;
            // This string is only the sort key. The label shown on screen is loaded again in
            // getView.
            item.sortName = info.activityInfo.loadLabel(packageManager).toString().toLowerCase();
            item.sortName = VnCharUtil.removeAccent(item.sortName);
            item.isLock = AppLockUtil.getInstance(this).isLocked(item.packageName);
            if (item.isLock) {
                numberAppLock++;
            }
            items.add(item);
        }
        tvLocked.setText(getResources().getString(R.string.locked) + " " + numberAppLock);
        // Locked apps come first, and each group is ordered by sortName. For example, a locked
        // "zoom" comes before an unlocked "alarm".
        Collections.sort(items, (first, second) -> {
            if (first.isLock == second.isLock) {
                return first.sortName.compareTo(second.sortName);
            }
            if (first.isLock) {
                return -1;
            } else {
                return 1;
            }
        });
    }

    private class AppListAdapter extends ArrayAdapter<AppLockItem> {

        public AppListAdapter() {
            super(AppLockActivity.this, R.layout.item_app_lock, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. Inflating with a null parent means the row root's layout
            // params are not applied.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_app_lock, null);
            }
            AppLockItem item = getItem(position);

            TextView tvName = convertView.findViewById(R.id.tv_name);
            tvName.setText(item.resolveInfo.loadLabel(packageManager));

            ImageView ivIcon = convertView.findViewById(R.id.iv_icon);
            ivIcon.setBackground(item.resolveInfo.loadIcon(packageManager));

            // The checkbox must be set on every bind, because a recycled row may still show
            // another app's state.
            CheckBox cbApp = convertView.findViewById(R.id.cb_select_all);
            if (item.isLock == true) {
                cbApp.setChecked(true);
            } else {
                cbApp.setChecked(false);
            }
            // Each bind replaces the listener with one that captures this row's item. It is a
            // click listener, so the setChecked calls above do not fire it.
            cbApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isChecked already holds the toggled state when onClick runs. Both branches
                    // update the item, the stored lock flag, the static and stored count, and the
                    // label, so they must stay in step.
                    if (cbApp.isChecked()) {
                        item.isLock = true;
                        AppLockUtil.getInstance(AppLockActivity.this).setLock(item.packageName, true);
                        numberAppLock++;
                        AppLockUtil.getInstance(AppLockActivity.this).setNumberAppLock(numberAppLock);
                        tvLocked.setText(getResources().getString(R.string.locked) + " " + numberAppLock);
                    } else {
                        item.isLock = false;
                        numberAppLock--;
                        AppLockUtil.getInstance(AppLockActivity.this).setNumberAppLock(numberAppLock);
                        AppLockUtil.getInstance(AppLockActivity.this).setLock(item.packageName, false);
                        tvLocked.setText(getResources().getString(R.string.locked) + " " + numberAppLock);
                    }
                }
            });
            return convertView;
        }
    }


    /**
     * Row model for one app. isLock mirrors the stored flag and is updated by the checkbox, so a
     * recycled row rebinds with the current state.
     */
    private class AppLockItem {
        String packageName = "";
        String sortName = "";
        ResolveInfo resolveInfo = null;
        boolean isLock = false;
    }

    /**
     * Runs whenever the screen leaves view, including when the settings screen opens on top. It
     * reads the stored count, not the static field. With at least one locked app it starts the
     * service, otherwise it stops it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (AppLockUtil.getInstance(this).getNumberAppLock() > 0) {
            startService(new Intent(this, AppLockService.class));
        } else {
            stopService(new Intent(this, AppLockService.class));
        }
    }
}
