/*
 * Shows the CPU cooler screen: a scanning animation plays for four seconds before the snowfall and
 * scrolling content appear. Each time the screen starts it fills in the CPU name, animates the
 * memory and CPU usage gauges once, and runs an InfoCpuTask that keeps updating temperature,
 * performance and clock views every second. The task reads the public view fields directly, so
 * initView must bind them in onCreate before onStart runs, and onStop and back cancel it. The
 * cool-down button kills processes on a pool thread, stores the click time under coolerCpu and
 * opens CpuCoolerSuccessActivity; that stored time is cleared once it is over a minute old.
 */
package com.misavan.module.cpucooler.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.misavan.R;
import com.misavan.module.cpucooler.task.InfoCpuTask;
import com.misavan.module.cpucooler.utils.CpuUtils;
import com.misavan.module.cpucooler.view.CpuCoolerScanningView;
import com.misavan.module.memory.utils.AppRunningInForeground;
import com.misavan.module.memory.utils.ProcessFile;
import com.misavan.ui.MainActivity;
import com.misavan.utils.SharedPref;
import com.misavan.utils.UnifiedNativeUtils;
import com.misavan.widget.FontText;
import com.jetradarmobile.snowfall.SnowfallView;
import com.sccomponents.gauges.ScArcGauge;

import java.util.concurrent.ExecutionException;

public class CpuCoolerActivity extends AppCompatActivity {


    /**
     * temp cpu
     **/
    public ProgressBar pbTempCpu;
    /**
     * view temp cpu
     **/
    public View thumbTempCpu;
    /**
     * progress cpu info
     **/
    public ScArcGauge gaugeCpuInfo;
    /**
     * progress
     **/
    public ScArcGauge gauge;
    /**
     * progress memory
     **/
    public ScArcGauge gaugeMemory;
    /**
     * Replaced with a fresh task in every onStart, because an AsyncTask instance can be executed
     * only once.
     */
    public InfoCpuTask infoCpuTask;


    //text view
    public FontText tvCpuPerformance;
    public FontText tvCpuTemperature;
    public FontText tvCpuName;
    public FontText tvCpuCore;
    public FontText tvCpu0;
    public FontText tvCpu1;
    public FontText tvCpu2;
    public FontText tvCpu3;
    public FontText tvCpu4;
    public FontText tvCpu5;
    public FontText tvClockRange;
    /**
     * Label of the CPU usage gauge; like tvMemory it is set once per start by progressCircle, not
     * by the polling loop.
     */
    public FontText tvCpuPercent;
    public FontText tvMemory;
    private RelativeLayout rlRoot;
    private ScrollView svRoot;

    private FrameLayout flCoolDown;

    private CpuCoolerScanningView cpuCoolerScanningView;

    private SnowfallView snowfallView;

    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler);

        cpuCoolerScanningView = findViewById(R.id.cpu_scan_layout);

        UnifiedNativeUtils unifiedNativeUtils = new UnifiedNativeUtils(CpuCoolerActivity.this);
        unifiedNativeUtils.refreshAd(CpuCoolerActivity.this, 1);

        snowfallView = findViewById(R.id.snow_fall_view);

        svRoot = findViewById(R.id.sv_cpu);

        cpuCoolerScanningView.startAnimation();
        // After 4000 ms the scan view is removed from layout and the results become visible; the
        // delay does not wait for any scan work to finish.
        cpuCoolerScanningView.postDelayed(new Runnable() {
            @Override
            public void run() {
                cpuCoolerScanningView.setVisibility(View.GONE);
                snowfallView.setVisibility(View.VISIBLE);
                svRoot.setVisibility(View.VISIBLE);
            }
        }, 4000);

        gauge = findViewById(R.id.gauge);

        gaugeMemory = findViewById(R.id.gauge_memory);

        gaugeCpuInfo = findViewById(R.id.progress_cpu_info);

        // Same pointer setup for all three gauges: the low pointer is shown and the halo width is
        // zero.
        gauge.setPointerLowVisibility(true);
        gaugeMemory.setPointerLowVisibility(true);
        gaugeCpuInfo.setPointerLowVisibility(true);
        gauge.setPointerHaloWidth(0);
        gaugeMemory.setPointerHaloWidth(0);
        gaugeCpuInfo.setPointerHaloWidth(0);

        // Gives the field a task from creation; getInfoCpu replaces it before anything is
        // executed.
        infoCpuTask = new InfoCpuTask(CpuCoolerActivity.this);

        Log.d("getNumCores", String.valueOf(CpuUtils.getNumCores()));
        Log.d("getClockRange", String.valueOf(CpuUtils.getMinMaxClockRange()));
        Log.d("currentClock1", CpuUtils.currentClock1());
        Log.d("currentClock2", CpuUtils.currentClock2());
        Log.d("currentClock3", CpuUtils.currentClock3());
        Log.d("currentClock4", CpuUtils.currentClock4());
        Log.d("currentClock5", CpuUtils.currentClock5());
        Log.d("currentClock6", CpuUtils.currentClock6());

        initView();


    }

    private void initView() {

        ivBack = findViewById(R.id.iv_back);

        tvCpuPerformance = findViewById(R.id.tv_cpu_info);

        tvCpuTemperature = findViewById(R.id.tv_temp_cpu_value);

        tvCpuName = findViewById(R.id.tv_model);

        tvCpuCore = findViewById(R.id.tv_cores);

        tvClockRange = findViewById(R.id.tv_clock_range);

        pbTempCpu = findViewById(R.id.pb_bar_cpu_temp);

        thumbTempCpu = findViewById(R.id.thumb_progress_bar_cpu_temp);

        //info chipset

        tvCpu0 = findViewById(R.id.tv_cpu0);
        tvCpu1 = findViewById(R.id.tv_cpu1);
        tvCpu2 = findViewById(R.id.tv_cpu2);
        tvCpu3 = findViewById(R.id.tv_cpu3);
        tvCpu4 = findViewById(R.id.tv_cpu4);
        tvCpu5 = findViewById(R.id.tv_cpu5);

        rlRoot = findViewById(R.id.rl_root);

        tvMemory = findViewById(R.id.tv_memory_percent);

        tvCpuPercent = findViewById(R.id.tv_cpu_percent);

        flCoolDown = findViewById(R.id.fl_cool_down);

        flCoolDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does not wait for the kill to finish: the work is queued on
                // AsyncTask's shared pool and the success screen opens at once.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        new ProcessFile().killProcesses(CpuCoolerActivity.this, new AppRunningInForeground(CpuCoolerActivity.this).getlistMemory());
                    }
                });
                // The click time is stored as a millisecond string, which the check below parses
                // back.
                SharedPref.putKey(getApplicationContext(), "coolerCpu", String.valueOf(System.currentTimeMillis()));
                Intent intent = new Intent(CpuCoolerActivity.this, CpuCoolerSuccessActivity.class);
                startActivity(intent);
            }
        });

        if (SharedPref.check(getApplicationContext(), "coolerCpu")){
            double time = Double.parseDouble(SharedPref.getKey(getApplicationContext(), "coolerCpu"));

            // Example: stored 1000000 and reopened at 1070000 gives 70000 > 60000, so the key is
            // removed; within 60 s of the click it stays.
            if ((System.currentTimeMillis() - time) > 60000){
                SharedPref.remove(getApplicationContext(), "coolerCpu");
            }
        }

        ivBack.setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getInfoCpu declares checked exceptions; they are only printed here, so onStart carries
        // on.
        try {
            getInfoCpu();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // cancel(true) interrupts the task's one-second sleep, so the background loop exits
        // promptly and stops posting updates while the screen is stopped.
        infoCpuTask.cancel(true);
    }

    private void getInfoCpu() throws ExecutionException, InterruptedException {
        String nameCpu = CpuUtils.getCpuName();
        // Shows only the first two space-separated words, e.g. Vendor Model X1 becomes Vendor
        // Model; N/A is shown alone.
        String name[] = nameCpu.split(" ");
        if (name[0].equals("N/A")) {
            tvCpuName.setText(name[0]);
        } else {
            tvCpuName.setText(name[0] + " " + name[1]);
        }

        // A new task is needed on each start since a finished or cancelled AsyncTask cannot be
        // executed again.
        infoCpuTask = new InfoCpuTask(CpuCoolerActivity.this);

        // Both usage gauges animate once here on the UI thread; afterwards the task's loop updates
        // only the performance gauge, the temperature views and the clock labels.
        infoCpuTask.progressCircle(gaugeMemory, (int) CpuUtils.getStoragePercent(this), tvMemory);

        infoCpuTask.progressCircle(gauge, (int) CpuUtils.getPercentUsingCpu(), tvCpuPercent);

        infoCpuTask.execute();



    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always goes to MainActivity in a new task with the old task cleared, instead of to
        // whatever screen came before.
        Intent intent = new Intent(CpuCoolerActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        // Cancelled here as well; onStop also cancels it once the activity stops.
        infoCpuTask.cancel(true);
    }
}
