package com.misavan.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.misavan.R;
import com.misavan.module.MainFunction;
import com.misavan.module.deepclean.ui.DeepCleanActivity;
import com.misavan.module.manageApp.ManageApplicationActivity;
import com.misavan.service.receive.RemindReceiver;
import com.misavan.utils.SharedPref;
import com.misavan.utils.Utils;
import com.misavan.widget.FontText;

/**
 * Start screen. It lists every function as a card and opens deep clean, app manager and settings.
 * On the first run the splash is opened above it, and a reminder's boolean extra opens its tool.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Extra names set by NotifyActionReceiver, each with the MainFunction id it opens.
     * "notify_organizer" has no screen in the app.
     */
    private static final String[][] REMIND_EXTRAS = {
            {"ram_booster", SharedPref.ID_RAM_BOOSTER},
            {"clean", SharedPref.ID_JUNK_CLEANER},
            {"app_lock", SharedPref.ID_APP_LOCKER},
            {"scan_virus", SharedPref.ID_ANTI_VIRUS},
            {"battery_saver", SharedPref.ID_BATTERY_SAVER}};

    LinearLayout llFunction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        llFunction = findViewById(R.id.ll_list_function);
        for (MainFunction f : SharedPref.getListMainFunction(this)) {
            llFunction.addView(mainFunctionLayout(f));
        }
        findViewById(R.id.tv_setting).setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));
        findViewById(R.id.ll_deep_clean).setOnClickListener(v -> startActivity(new Intent(this, DeepCleanActivity.class)));
        findViewById(R.id.ll_manage_app).setOnClickListener(v -> startActivity(new Intent(this, ManageApplicationActivity.class)));

        scheduleRemind();
        // SplashActivity's start button stores false; the splash finishes back to this screen
        // once the settings screens it opened come back.
        if (getSharedPreferences("App", MODE_PRIVATE).getBoolean("isFirstRun", true)) {
            startActivity(new Intent(this, SplashActivity.class));
        }
        // A recreated screen keeps its intent, so the tool is opened only on a fresh start.
        if (savedInstanceState == null) {
            openRemindTool(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openRemindTool(intent);
    }

    private void openRemindTool(Intent intent) {
        for (String[] extra : REMIND_EXTRAS) {
            if (intent.getBooleanExtra(extra[0], false)) {
                MainFunction f = new MainFunction();
                f.setId(extra[1]);
                startActivity(new Intent(this, f.getIntentClass(this)));
                return;
            }
        }
    }

    /**
     * RemindReceiver posts the next reminder of its rotation on each alarm. The alarm is set again
     * on every start, so the first one comes an interval after the app was last opened.
     */
    private void scheduleRemind() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent alarmPending = PendingIntent.getBroadcast(this, 0,
                new Intent(this, RemindReceiver.class), 0);
        long dtInterval = AlarmManager.INTERVAL_HOUR * 4;
        alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + dtInterval, dtInterval, alarmPending);
    }

    private ConstraintLayout mainFunctionLayout(MainFunction f) {
        ConstraintLayout cl = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.layout_main_function, null);
        ImageView ivVirus = cl.findViewById(R.id.iv_virus);
        FontText tvTitle = cl.findViewById(R.id.tv_virus_title);
        FontText tvDes = cl.findViewById(R.id.tv_virus_des);
        FontText tvAction = cl.findViewById(R.id.tv_virus_action);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(Utils.dpToPx(this, 15), Utils.dpToPx(this, 10), Utils.dpToPx(this, 15), 0);
        cl.setLayoutParams(layoutParams);
        ivVirus.setImageResource(drawableOf(f));
        tvTitle.setText(f.getName());
        tvDes.setText(f.getDescription());
        tvAction.setText(f.getAction());
        View.OnClickListener open = v -> startActivity(new Intent(this, f.getIntentClass(this)));
        cl.setOnClickListener(open);
        tvAction.setOnClickListener(open);
        return cl;
    }

    /**
     * Stored drawable ids belong to the build that stored them, so they are taken from the
     * current R by function id, as SharedPref.getListLongTimeNoUseFunction does.
     */
    private static int drawableOf(MainFunction f) {
        switch (f.getId()) {
            case SharedPref.ID_JUNK_CLEANER:
                return R.drawable.ic_junk_cleaner_circle;
            case SharedPref.ID_BATTERY_SAVER:
                return R.drawable.ic_battery_saver_circle;
            case SharedPref.ID_CPU_COOLER:
                return R.drawable.ic_cpu_cooler_circle;
            case SharedPref.ID_RAM_BOOSTER:
                return R.drawable.ic_ram_booster_circle;
            case SharedPref.ID_ANTI_VIRUS:
                return R.drawable.ic_kill_virus_circle;
            case SharedPref.ID_APP_LOCKER:
                return R.drawable.ic_app_locker_circle;
            case SharedPref.ID_GAME_BOOSTER:
                return R.drawable.ic_game_booster_circle;
            default:
                return f.getDrawableId();
        }
    }
}
