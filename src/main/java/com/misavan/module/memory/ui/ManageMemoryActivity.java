/*
 * Scans running apps, lists them all preselected, and on clean stops the ticked apps' processes,
 * deletes their stored rows and plays a cleaning animation before closing. onCreate builds the
 * handler, then startScanMemory posts GetAppBgScanTask, whose callbacks become handler messages;
 * MSG_APP_RUNING_FINISH builds the adapter through onMemoryScanFinish. size and count hold the
 * ticked total bytes and number of ticked rows, updated by row clicks in onSetCheckBox and the
 * select-all box in onClick. After the clean click, onProgress steps through the checked beans,
 * and MSG_CLEAN_ANIM_FINISH then MSG_DELETE_APP_AND_FINISH end the animation.
 */
package com.misavan.module.memory.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misavan.R;
import com.misavan.db.MemoryHelper;
import com.misavan.module.memory.CallBack;
import com.misavan.module.memory.MemoryScanningView;
import com.misavan.module.memory.OnListenerCheckBox;
import com.misavan.module.memory.adapter.MemoryRecyclerViewAdapter;
import com.misavan.module.memory.model.MemoryBean;
import com.misavan.module.memory.task.GetAppBgScanTask;
import com.misavan.module.memory.utils.ProcessFile;
import com.misavan.ui.MainActivity;
import com.misavan.utils.SetupDimention;
import com.misavan.widget.CleanAnimPresent;
import com.misavan.widget.InitAnimation;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ManageMemoryActivity extends AppCompatActivity implements OnListenerCheckBox,
		View.OnClickListener, InitAnimation.OnListener {
	/**
	 * BEGIN and POS are sent by the scan callbacks but have no case in the handler and fall to
	 * default.
	 */
	public static final int MSG_APP_RUNING_BEGIN = 1;
	public static final int MSG_APP_RUNING_POS = 2;
	public static final int MSG_APP_RUNING_FINISH = 3;
	private static final int MSG_CLEAN_ANIM_FINISH = 4;
	private static final int MSG_DELETE_APP_AND_FINISH = 6;

	public MemoryScanningView memoryScanningView;
	private CleanAnimPresent cleanAnimPresent;
	private Handler handler;
	/**
	 * Set only when the scan finishes; the clean button is made visible at that same point.
	 */
	private List<MemoryBean> memory;
	/**
	 * position is the index given to cancelAnim and grows by one per checked bean in onProgress;
	 * count is the number of ticked rows.
	 */
	private int position = 0, count;
	/**
	 * size is the byte total of ticked rows; sumSize is the total of every scanned row.
	 */
	private long size, sumSize;

	private ConstraintLayout clHeader, clRoot;
	private CheckBox cbApps;
	private TextView tvClean, tvAppNum, tvNum, tvSpace, tvSizeUnit;
	private ImageView ivBack;

	private RecyclerView recyclerView;
	private LinearLayout llMemoryList, llRoot;

	private MemoryRecyclerViewAdapter memoryAdapter;

	private WeakReference<ManageMemoryActivity> weakReference;

	private MemoryHelper memoryHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_memory);
		weakReference = new WeakReference<>(this);
		llRoot = findViewById(R.id.vf_root);
		clRoot = findViewById(R.id.cl_root);
		clHeader = findViewById(R.id.cl_header);

		llMemoryList = findViewById(R.id.ll_memory_list);

		ivBack = findViewById(R.id.iv_back);
		recyclerView = findViewById(R.id.memory_list);
		tvSpace = findViewById(R.id.tv_space);
		tvSizeUnit = findViewById(R.id.tv_size_unit);
		tvNum = findViewById(R.id.tv_num);
		cbApps = findViewById(R.id.cb_apps);
		tvAppNum = findViewById(R.id.tv_app_num);

		tvClean = findViewById(R.id.tv_clean);


		memoryScanningView = findViewById(R.id.animation_view);
		memoryScanningView.setVisibility(View.VISIBLE);
		memoryHelper = new MemoryHelper(this);

		ivBack.setOnClickListener(this);

		tvClean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The ticked rows are taken before deleteSelectedApps() empties the selection; their
				// processes are stopped on a worker thread.
				final List<MemoryBean> ticked = new ArrayList<>();
				// The ticked rows are taken from the adapter's position set, not from the beans'
				// isChecked flags.
				for (int position : memoryAdapter.getSelectedItems()) {
					ticked.add(memory.get(position));
				}
				AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {
						ProcessFile processFile = new ProcessFile();
						processFile.killProcesses(ManageMemoryActivity.this, ticked);
					}
				});
				// Must follow the snapshot above, because it clears the selection the snapshot is
				// read from.
				deleteSelectedApps();
				clRoot.setVisibility(View.GONE);
				// Passes the ticked byte total and row count as they stand at the click.
				cleanAnimPresent = new CleanAnimPresent(ManageMemoryActivity.this, size, count);
				cleanAnimPresent.setLayout(llRoot);
				cleanAnimPresent.setListener(ManageMemoryActivity.this);
				cleanAnimPresent.onStart();
			}
		});
		// Creates the handler before the scan starts so the scan callbacks always have a target.
		messageHandle();
		startScanMemory();
		tvNum.setText(getString(R.string.white_app_num, 0));
		tvClean.setText(getString(R.string.ram_speed_count, String.valueOf(0)));
		cbApps.setOnClickListener(this);
	}

	public void onMemoryScanFinish(Message msg) {

		memory = (List) msg.obj;
		// sumSize is only added to, so it starts from its initial 0 only on the first scan result
		// in this instance.
		for (MemoryBean memoryBean : memory) {
			sumSize += memoryBean.getSize();
		}
		/**
		 * From Android 8.0 on, show the percentage of available memory instead of the apps' total size.
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			tvSpace.setText(getPercentMemory());
			tvSizeUnit.setText("%");
		} else {
			SetupDimention dimention = new SetupDimention();
			dimention.checkTypeByte(sumSize, tvSpace, tvSizeUnit);
		}
		cbApps.setChecked(count == memory.size());

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		memoryAdapter = new MemoryRecyclerViewAdapter(this, memory, this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(memoryAdapter);
		// For example, three apps of 100, 200 and 300 bytes give sumSize 600, size 600 and count
		// 3.
		size = sumSize;
		count = memory.size();
		cbApps.setButtonDrawable(R.drawable.ic_checkbox_checked);
		cbApps.setChecked(true);
		// Starts from an empty set, so toggling each index once selects every position.
		if (memory.size() > 0) {
			for (int i = 0; i < memory.size(); i++) {
				memoryAdapter.toggleSelection(i);
			}
		}
		// Bean flags are set to match the full selection so rows bind as checked.
		for (MemoryBean bean : memory) {
			bean.isChecked = true;
		}
		tvNum.setText(getString(R.string.white_app_num, count));
		tvClean.setText(getString(R.string.ram_speed_count, String.valueOf(count)));
		memoryAdapter.notifyDataSetChanged();
	}

	/**
	 * Delete Apps
	 */
	private void deleteSelectedApps() {
		List<Integer> selectedItems = memoryAdapter.getSelectedItems();
		// Walks the selected positions from last to first; memory itself is not changed, so each
		// index still maps to its bean.
		for (int i = (selectedItems.size() - 1); i >= 0; i--) {
			Log.d("getItems", String.valueOf(i) + " " + selectedItems.size());
			memoryHelper.deleteAppRunningInBackground(memory.get(selectedItems.get(i)));
		}
		memoryAdapter.clearSelections();
	}

	public void messageHandle() {
		// Created on the UI thread in onCreate, so messages sent from worker threads are handled
		// on the main looper.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case MSG_APP_RUNING_FINISH:
						onMemoryScanFinish(msg);
						memoryScanningView.setVisibility(View.GONE);
						tvSpace.setVisibility(View.VISIBLE);
						tvSizeUnit.setVisibility(View.VISIBLE);
						clHeader.setBackgroundResource(R.drawable.bg_header_blue);
						llMemoryList.setVisibility(View.VISIBLE);
						tvClean.setVisibility(View.VISIBLE);
						tvClean.setVisibility(View.VISIBLE);
						break;

					case MSG_CLEAN_ANIM_FINISH:
						// Relays to MSG_DELETE_APP_AND_FINISH, which ends the animation.
						sendEmptyMessage(MSG_DELETE_APP_AND_FINISH);

						break;
					case MSG_DELETE_APP_AND_FINISH:
						ManageMemoryActivity memoryActivity = weakReference.get();
						// cleanAnimPresent is set only by the clean click, which precedes the
						// messages that lead here.
						cleanAnimPresent.finish();
						break;
					default:
						break;
				}
			}
		};
	}

	public void startScanMemory() {
		GetAppBgScanTask getAppBgScanTask =
				new GetAppBgScanTask(ManageMemoryActivity.this, memoryScanningView, new CallBack() {
					@Override
					public void onBegin() {
						handler.obtainMessage(MSG_APP_RUNING_BEGIN).sendToTarget();
					}

					@Override
					public void onProgress(MemoryBean memoryBean) {
						handler.obtainMessage(MSG_APP_RUNING_POS).sendToTarget();
					}

					@Override
					public void onFinish(List<MemoryBean> memoryBeans) {
						Message message = handler.obtainMessage(MSG_APP_RUNING_FINISH);
						message.obj = memoryBeans;
						message.sendToTarget();
					}
				});
		// View.post runs the task on the UI thread once the view is attached.
		memoryScanningView.post(getAppBgScanTask);
	}

	@Override
	public void onSetCheckBox(int position, boolean isChecked, long size) {
		if (isChecked) {
			this.size += size;
			count++;
		} else {
			this.size -= size;
			count--;
		}
		// Relies on the row's set membership matching its old flag, so a toggle keeps the two in
		// step.
		memoryAdapter.toggleSelection(position);
		tvNum.setText(getString(R.string.white_app_num, count));
		tvClean.setText(getString(R.string.ram_speed_count, String.valueOf(count)));

		if (count < memory.size() && count >= 1) {
			tvClean.setText(getString(R.string.ram_speed_count, String.valueOf(count)));
			cbApps.setChecked(true);
		} else if (count == memory.size()) {
			cbApps.setChecked(false);
			cbApps.setButtonDrawable(R.drawable.ic_checkbox_checked);
		} else {
			cbApps.setChecked(false);
			cbApps.setButtonDrawable(R.drawable.item_checkbox_selector_blue);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.cb_apps) {
			// The click has already flipped the box, so this is the new state.
			boolean check = ((CheckBox) view).isChecked();
			// The selection is set, not toggled: cleared here, then every row added when checked.
			memoryAdapter.clearSelections();
			if (check) {
				size = this.sumSize;
				count = memory.size();
				cbApps.setButtonDrawable(R.drawable.ic_checkbox_checked);
				cbApps.setChecked(true);
				for (int i = 0; i < memory.size(); i++) {
					memoryAdapter.toggleSelection(i);
				}
			} else {
				// Unticking everything resets both totals to zero instead of subtracting row by
				// row.
				size = 0;
				count = 0;
				cbApps.setButtonDrawable(R.drawable.item_checkbox_selector_blue);
				cbApps.setChecked(false);
			}
			for (MemoryBean bean : memory) {
				bean.isChecked = check;
			}
			tvNum.setText(getString(R.string.white_app_num, count));
			tvClean.setText(getString(R.string.ram_speed_count, String.valueOf(count)));
			memoryAdapter.notifyDataSetChanged();
		} else if (view.getId() == R.id.top_left_id) {
			finish();
		} else if (view.getId() == R.id.top_right_ids) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.google.com.vn/")));
		} else if (view.getId() == R.id.iv_back) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	private String getPercentMemory() {
		ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(memoryInfo);
		long mAvailSpace = memoryInfo.availMem / (1024 * 1024);
		double availSpace = memoryInfo.availMem;
		double totalSpace = memoryInfo.totalMem;
		// For example, 1024 MiB available of 4096 MiB gives 25.0, which the "#0" pattern formats
		// as "25".
		double percentAvailable = (availSpace / totalSpace) * 100;

		DecimalFormat mDecimalFormat = new DecimalFormat("#0");
		return mDecimalFormat.format(percentAvailable);
	}

	@Override
	public void onBackPressed() {
		// Clears the task and opens MainActivity before finishing this screen.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onFinish() {
		// Skips finish() when the activity is already closing.
		if (!isFinishing() && !isDestroyed()) {
			finish();
		}
	}

	@Override
	public void onProgress() {

		// A worker walks memory; for each checked bean it posts cancelAnim to the UI thread,
		// sleeps 300 ms and increments position. Three checked beans give calls about 300 ms apart
		// before the finish message is queued 500 ms later.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < memory.size(); i++) {
					MemoryBean memoryBean = memory.get(i);
					if (memoryBean.isChecked) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								cleanAnimPresent.cancelAnim(memoryBean, position);
							}
						});
						SystemClock.sleep(300);
						position++;
					}
				}
				handler.sendEmptyMessageDelayed(MSG_CLEAN_ANIM_FINISH, 500);
			}
		});

	}

	@Override
	public void finish() {
		super.finish();
		// cleanAnimPresent exists only after the clean click, so it can still be null here.
		if (null != cleanAnimPresent) {
			cleanAnimPresent.cancel();
		}
	}

	@Override
	public void onFinishIntent() {
	}

}
