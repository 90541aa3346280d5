/*
 * Runs one scan of background apps. run() starts the scanning animation, then a pool worker
 * gathers the list: it takes a live list and stores it when checkAppExitData is false, and reads
 * the stored list otherwise. Each bean is reported through onProgress, then on the UI thread the
 * percent counter animates to 100 and onFinish receives the list one second later. context must be
 * an Activity because of the runOnUiThread cast.
 */
package com.misavan.module.memory.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.misavan.MyApplication;
import com.misavan.db.MemoryHelper;
import com.misavan.module.memory.CallBack;
import com.misavan.module.memory.MemoryScanningView;
import com.misavan.module.memory.model.MemoryBean;
import com.misavan.module.memory.utils.AppRunningInForeground;

import java.io.IOException;
import java.util.List;

public class GetAppBgScanTask implements Runnable {

	Context context;
	MemoryScanningView memoryScanningView;
	CallBack callBack;
	List<MemoryBean> memoryBeans;
	MemoryHelper memoryHelper;

	public GetAppBgScanTask(Context context, MemoryScanningView memoryScanningView, CallBack callBack) {
		this.context = context;
		this.memoryScanningView = memoryScanningView;
		this.callBack = callBack;
	}

	@Override
	public void run() {
		// Runs on the thread that posted the task; the activity posts it via View.post, so this is
		// the UI thread.
		memoryScanningView.startAnimation();
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// onBegin and onProgress are called from the worker thread, not the UI thread.
				callBack.onBegin();

				memoryHelper = new MemoryHelper(context);
				try {
					// A failed database creation is only printed, and the scan continues with the
					// same helper.
					memoryHelper.createDatabase();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (!memoryHelper.checkAppExitData()) {
					AppRunningInForeground runningInForeground = new AppRunningInForeground(MyApplication.getInstance());
					memoryBeans = runningInForeground.getlistMemory();
					memoryHelper.insertAppsRunningInBackground(memoryBeans);
				} else {
					memoryBeans = memoryHelper.getAllAppRunBackground(context);
				}

				for (MemoryBean memoryBean : memoryBeans) {
					callBack.onProgress(memoryBean);
				}

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						memoryScanningView.getTvPercent().setNumberWithAnim(100, 2500L);
						// Created on the UI thread, so the Handler binds to the main looper and
						// onFinish also runs there, 1000 ms after the percent animation starts.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								callBack.onFinish(memoryBeans);
							}
						}, 1000L);

					}
				});
			}
		});
	}

}
