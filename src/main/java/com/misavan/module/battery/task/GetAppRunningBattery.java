/*
 * Runs one battery scan: it starts the scanning view's animation on the calling thread, then loads
 * the running-app list on AsyncTask's shared pool. The list comes from MemoryHelper's database
 * when checkAppExitData returns true; otherwise it comes from AppRunningInForeground and is then
 * saved to that database. Back on the UI thread it animates the percent to 100 and hands the list
 * to the callback one second later. context must be an Activity, since the result is posted
 * through runOnUiThread.
 */
package com.misavan.module.battery.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.misavan.MyApplication;
import com.misavan.db.MemoryHelper;
import com.misavan.module.battery.listener.CallBackBattery;
import com.misavan.module.battery.widget.BatteryScanningView;
import com.misavan.module.memory.model.MemoryBean;
import com.misavan.module.memory.utils.AppRunningInForeground;

import java.io.IOException;
import java.util.List;

public class GetAppRunningBattery implements Runnable {
    Context context;
    BatteryScanningView batteryScanningView;
    MemoryHelper memoryHelper;
    List<MemoryBean> memoryBeans;
    CallBackBattery callBack;

    public GetAppRunningBattery(Context context, BatteryScanningView batteryScanningView, CallBackBattery callBack) {
        this.context = context;
        this.batteryScanningView = batteryScanningView;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        // This touches a view, so run must itself be called on the UI thread.
        batteryScanningView.startAnimation();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // onStarts runs on the pool thread, not the UI thread.
                    callBack.onStarts();
                    memoryHelper = new MemoryHelper(context);
                    try {
                        memoryHelper.createDatabase();
                    } catch ( IOException e) {
                        // A failure here is only printed; the lookups below still run.
                        e.printStackTrace();
                    }
                    if(memoryHelper.checkAppExitData()) {
                        memoryBeans = memoryHelper.getAllAppRunBackground(context);
                    } else {
                        AppRunningInForeground appRunningInForeground = new AppRunningInForeground(MyApplication.getInstance());
                        memoryBeans = appRunningInForeground.getlistMemory();
                        memoryHelper.insertAppsRunningInBackground(memoryBeans);
                    }
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            batteryScanningView.getTvPercent().setNumberWithAnim(100, 2500);
                            // This Handler is created inside the UI-thread runnable, so it posts
                            // to the main looper. The 1000 ms wait is shorter than the 2500 ms
                            // count, so onFinishs fires while the number is still rising.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onFinishs(memoryBeans);
                                }
                            }, 1000);
                        }
                    });

                }
            });
    }

}
