/*
 * Shows the games the user has marked for boosting in a grid. Alongside it are a RAM gauge, a RAM
 * percentage, a ping reading and a shortcut image. onCreate fills a MemoryHelper database with
 * installed apps, rebuilding it when the time stored under keyTime is more than a day old. It then
 * copies every item whose isChecked is true into listChoose, which AccGameAdapter displays. The
 * refresh callback, the top-right click branch and the back path all work on that same listChoose,
 * so it is cleared and refilled in place; a new list would not reach the adapter.
 */
package com.misavan.module.speedgame.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.misavan.R;
import com.misavan.db.MemoryHelper;
import com.misavan.module.speedgame.AccGameAdapter;
import com.misavan.module.speedgame.AcclerateGameItem;
import com.misavan.module.speedgame.IRefreshCall;
import com.misavan.module.speedgame.Utils;
import com.misavan.utils.SharedPref;
import com.misavan.utils.UnifiedNativeUtils;
import com.sccomponents.gauges.ScArcGauge;
import com.sccomponents.gauges.ScCopier;
import com.sccomponents.gauges.ScGauge;
import com.sccomponents.gauges.ScNotches;
import com.sccomponents.gauges.ScPointer;
import com.sccomponents.gauges.ScWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AccelerateGameActivity extends AppCompatActivity implements View.OnClickListener {
   ImageView ivBack;
   ConstraintLayout clPubg;
   TextView tvPerformance;
   RelativeLayout rlCreateShotCut;
   /**
    * list holds every stored app row and is reassigned on each reload. listChoose is created once
    * and handed to the adapter, so it is only ever cleared and refilled.
    */
   List<AcclerateGameItem> list,listChoose = new ArrayList<>();
   Handler handler;
   TextView tvPing,tvRam,tvCpu;
   AccGameAdapter accGameAdapter ;
   GridView gridView;
   MemoryHelper memoryHelper;
   ImageView ivShortcut;

    /**
     * SharedPref key holding the time, in milliseconds, of the last app-list rebuild.
     */
    private final String keyTime = "timecreate";
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_accelerate_game);
      ivBack = findViewById(R.id.iv_back);
      clPubg = findViewById(R.id.cl_pubg);
      tvPerformance = findViewById(R.id.tv_performance);
      tvPing = findViewById(R.id.tv_ping);
      tvRam = findViewById(R.id.tv_ram_percent);
      tvCpu = findViewById(R.id.tv_cpu_temp);
      gridView = findViewById(R.id.grid_view);
      ivShortcut = findViewById(R.id.iv_short_cut);
      rlCreateShotCut = findViewById(R.id.rl_create_shortcut);
      SharedPref.updateRecentlyUsedFunction(this,"game_booster");
      UnifiedNativeUtils unifiedNativeUtils = new UnifiedNativeUtils(this);
      unifiedNativeUtils.refreshAd(this,1);
      ivBack.setOnClickListener(view -> onBackPressed());
      clPubg.setOnClickListener(view -> startActivity(new Intent(getApplicationContext(), QualityActivity.class)));
      memoryHelper = new MemoryHelper(this);
      // A createDatabase failure is only logged; the checks below then run against whatever
      // database state exists.
      try {
         memoryHelper.createDatabase();
      } catch (IOException e) {
         e.printStackTrace();
      }
      if (memoryHelper.checkData()) {
        // The list is rebuilt only when more than 86,400,000 ms (24 hours) have passed since
        // keyTime. A timestamp 25 hours old triggers deleteApp and a fresh insert; one 23 hours
        // old does not. The new timestamp is saved before the rebuild.
        if(System.currentTimeMillis()-SharedPref.getKeyLong(getApplicationContext(),keyTime)>1000*60*60*24){
           SharedPref.putKeyLong(this,keyTime,System.currentTimeMillis());
           memoryHelper.deleteApp();
           Utils utils = new Utils();
           memoryHelper.insertAddGame(utils.getAllApps(this));
        }
      } else {
         // When checkData is false, the time is recorded and the installed apps are inserted
         // without deleting anything first.
         SharedPref.putKeyLong(getApplicationContext(),keyTime,System.currentTimeMillis());
         Utils utils = new Utils();
         memoryHelper.insertAddGame(utils.getAllApps(this));
      }
      this.list = memoryHelper.getListAppGame(this);
      // Only checked items are shown here; unchecked ones stay in the database and are the ones
      // SelectAddGameActivity lists.
      for (int i = 0; i < list.size(); i++) {
         if (list.get(i).isChecked == true) {
            listChoose.add(list.get(i));
         }
      }
      // The refresh callback reloads from the database, refills listChoose in place, notifies the
      // adapter and forces the grid to redraw its rows.
      accGameAdapter = new AccGameAdapter(this, listChoose, new IRefreshCall() {
         @Override
         public void onRefresh() {
            list.clear();
            listChoose.clear();
            list = memoryHelper.getListAppGame(AccelerateGameActivity.this);
            for (int i = 0; i < list.size(); i++) {
               if (list.get(i).isChecked == true) {
                  listChoose.add(list.get(i));
               }
            }
            accGameAdapter.notifyDataSetChanged();
            gridView.invalidateViews();
         }
      });
      gridView.setAdapter(accGameAdapter);
         ScArcGauge gauge = findViewById(R.id.gauge);
      // The gauge's high value is the RAM percentage truncated to int. Each test below calls
      // getPercentRam again, so the readings can differ slightly.
      gauge.setHighValue((int) new Utils().getPercentRam(this));
      // Above 66 the label reads high and above 30 medium. At 30 or below no text is set, so the
      // layout's own text remains.
      if (new Utils().getPercentRam(this) > 66) {
         tvPerformance.setText(getResources().getString(R.string.high));
      }
      else if (new Utils().getPercentRam(this) > 30) {
         tvPerformance.setText(getResources().getString(R.string.medium));
      }
      gauge.setOnEventListener(new ScGauge.OnEventListener() {
         @Override
         public void onValueChange(float lastValue, float currentValue) {
         }
      });
      gauge.setOnDrawListener(new ScGauge.OnDrawListener() {
         @Override
         public void onBeforeDrawPointer(ScPointer.PointerInfo pointer) {
            pointer.source.getTag();
         }

         @Override
         public void onBeforeDrawCopy(ScCopier.CopyInfo copier) {

         }

         @Override
         public void onBeforeDrawToken(ScWriter.TokenInfo token) {

         }

         @Override
         public void onBeforeDrawNotch(ScNotches.NotchInfo notch) {
         }
      });
      // The ping runs off the UI thread; tvRam is filled right away without waiting for it.
      getPingScan();
      tvRam.setText(" : " + (int)new Utils().getPercentRam(this)+"%");
      // The shortcut image is built once from the checked games; the refresh callback does not
      // rebuild it.
      ivShortcut.setImageBitmap(Utils.getImageShortCut(this,listChoose));

      rlCreateShotCut.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
               Utils utils = new Utils();
               // createShortcut gets the live listChoose, so it uses whatever games are checked at
               // click time.
               utils.createShortcut(AccelerateGameActivity.this,listChoose);
         }
      });
      }

    /**
     * Runs the ping on AsyncTask's shared thread pool and posts the text back with runOnUiThread,
     * because views may only be changed on the UI thread. The ping only runs above API 26; on
     * older devices tvPing keeps its layout text.
     */
    private void getPingScan() {
      AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
         @Override
         public void run() {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
               final String pingResult = new Utils().ping("www.google.com");
                  AccelerateGameActivity.this.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        tvPing.setText(" : " + pingResult);
                     }
                  });
            }
         }
      });

   }

   /**
    * In delete mode (isCheckClick true), back clears every shown item's delete flag and leaves the
    * mode instead of closing. Otherwise the activity finishes. If the adapter is null, back does
    * nothing.
    */
   private void leaveDeleteModeOrFinish() {
      if (accGameAdapter != null) {
         if (accGameAdapter.isCheckClick()) {
            for (AcclerateGameItem acclerateGameItem : listChoose) {
               acclerateGameItem.setDelete(false);
            }
            accGameAdapter.setCheckClick(false);
            accGameAdapter.notifyDataSetChanged();
            gridView.invalidate();
         } else {
            finish();
            super.onBackPressed();
         }
      }
   }

   @Override
   public void onBackPressed() {
      leaveDeleteModeOrFinish();
   }

   @Override
   public void onClick(View view) {
      int id = view.getId();
      if (id == R.id.iv_back) {
         leaveDeleteModeOrFinish();
      } else if (id == R.id.top_right_ids) {

         // Each item flagged for delete is written back as unchecked ("false"). The list is then
         // reloaded and refilled in place, so the adapter drops those games.
         for (int i = 0; i < listChoose.size(); i++) {
            if (listChoose.get(i).isDelete == true) {
               memoryHelper.updatedetails(listChoose.get(i), "false");
            }
         }
         list.clear();
         listChoose.clear();
         list = memoryHelper.getListAppGame(this);
         for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked == true) {
               listChoose.add(list.get(i));
            }
         }
         accGameAdapter.notifyDataSetChanged();
      }
   }
}
