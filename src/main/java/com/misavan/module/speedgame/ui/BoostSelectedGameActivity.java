/*
 * Plays a boost animation for one game, whose package name arrives in the "name" intent extra, and
 * then launches that game. When the animation starts, a background task asks ActivityManager to
 * kill that package's background processes. When the animation ends, the game's launch intent is
 * started and this screen finishes. Back goes to AccelerateGameActivity instead.
 */
package com.misavan.module.speedgame.ui;

import android.animation.Animator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.misavan.R;
import com.misavan.module.virus.utils.StaticTools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class BoostSelectedGameActivity extends AppCompatActivity {
   LottieAnimationView scanLottieAnimationView;
   TextView tvAppName;
   ImageView ivIcon;
   ImageView ivBack;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_boost_selected_game);
      // Package name of the game to boost; the icon, label, kill step and launch all read it.
      final String gamePackageName = getIntent().getStringExtra("name");
      scanLottieAnimationView = findViewById(R.id.lottie_animation_scan_game);
      tvAppName = findViewById(R.id.tv_virus_name);
      ivIcon = findViewById(R.id.iv_icon);
      ivBack = findViewById(R.id.iv_back);
      // Icon loading errors are swallowed, leaving ivIcon empty while the rest of the screen still
      // runs.
      try {
         Glide.with(this).load(StaticTools.getIconFromPackage(gamePackageName, this)).apply(new RequestOptions().override(150, 150)).into(ivIcon);
      } catch (Exception e) {
      }
      Animation zoomInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
      ivIcon.startAnimation(zoomInAnimation);
      tvAppName.setText(StaticTools.getAppNameFromPackage(this, gamePackageName));
      scanLottieAnimationView.setAnimation("game_booster.json");
      scanLottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
         @Override
         public void onAnimationStart(Animator animator) {
            // Killing runs on a pool thread, so the scan of installed packages does not block the
            // UI while the animation plays.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
               @Override
               public void run() {
                  killAppByPackage(gamePackageName);

               }
            });
         }

         @Override
         public void onAnimationEnd(Animator animator) {
            try {
               // If launching throws, the catch still finishes the screen, so it never stays on
               // the finished animation.
               Intent launchIntent = getPackageManager().getLaunchIntentForPackage(gamePackageName);
               startActivity(launchIntent);
               finish();
            } catch (Exception e) {
               Log.d("exceptionnnn",e.getMessage());
               finish();
            }
         }

         @Override
         public void onAnimationCancel(Animator animator) {
         }

         @Override
         public void onAnimationRepeat(Animator animator) {

         }
      });
      scanLottieAnimationView.playAnimation();
      ivBack.setOnClickListener(view -> onBackPressed());
   }

   @Override
   public void onBackPressed() {
      // Back always routes to AccelerateGameActivity rather than to the screen that opened this
      // one.
      Intent intent = new Intent(this,AccelerateGameActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
              | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
      finish();
      super.onBackPressed();
   }

   /**
    * Walks all installed apps, skipping system apps and this app itself. FLAG_SYSTEM has the value
    * 1, so the == 1 test matches it. killBackgroundProcesses is called only for the entry whose
    * package equals pkgName. If pkgName is not installed or is a system app, nothing is killed.
    */
   private void killAppByPackage(String pkgName) {
      final List<ApplicationInfo> installedApps = getPackageManager()
              .getInstalledApplications(0);
      ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
      final String ownPackageName = getApplicationContext().getPackageName();
      for (ApplicationInfo app : installedApps) {
         if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 1
                 || app.packageName.equals(ownPackageName)) {
            continue;
         }
         if (app.packageName.equals(pkgName)) {
         am.killBackgroundProcesses(app.packageName);
         }
      }
   }
}
