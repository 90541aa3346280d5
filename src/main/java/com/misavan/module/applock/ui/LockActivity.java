/*
 * Full-screen gate shown over a locked app: the user unlocks by drawing the stored pattern, by
 * fingerprint when AppLockUtil has it enabled, or by the security answer in a dialog opened from
 * the status text. Each success sets AppLockService.isOpen to true and finishes the activity, and
 * onDestroy then clears AppLockService.isLock, so these two static flags are the state shared with
 * the service. A failed pattern raises numberWrong, which also decides whether tapping the status
 * text opens the answer dialog. Fingerprint listening runs only between onResume and onPause.
 */
package com.misavan.module.applock.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.misavan.R;
import com.misavan.module.applock.util.AppLockUtil;
import com.misavan.service.AppLockService;
import com.misavan.utils.UnifiedNativeUtils;
import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;

import java.util.List;

public class LockActivity extends AppCompatActivity implements FingerPrintAuthCallback {
  PatternLockView mPatternLockView;
  TextView tvStatus;
  ImageView ivApp;
  ImageView ivFingerprint;
  /**
   * Counts wrong patterns since the last reset. It runs 0 to 3 and goes back to 0 on the fourth
   * miss, and the status text opens the answer dialog only while it is 0.
   */
  int numberWrong = 0;
  FingerPrintAuthHelper mFingerPrintAuthHelper;
  private PatternLockViewListener mPatternLockViewListener = new PatternLockViewListener() {
    @Override
    public void onStarted() {

    }

    @Override
    public void onProgress(List<PatternLockView.Dot> progressPattern) {
    }

    @Override
    public void onComplete(List<PatternLockView.Dot> pattern) {
      // Both sides are strings, so a match means the dot sequence encoded by PatternLockUtils
      // equals the saved string exactly.
      String patternPass = AppLockUtil.getInstance(LockActivity.this).getPatternPass();
      String drawnPattern = PatternLockUtils.patternToString(mPatternLockView, pattern);
      if (patternPass.equals(drawnPattern)) {
        tvStatus.setText(getResources().getString(R.string.correct_pattern));
        mPatternLockView.clearPattern();
        // Tells AppLockService the unlock succeeded. It is set before finish(), so it is already
        // in place when onDestroy later clears isLock.
        AppLockService.isOpen = true;
        finish();
      } else {
        numberWrong++;
        // Trace: misses 1, 2 and 3 show the incorrect-pattern text; miss 4 shows the
        // forgot-pattern hint and resets the count to 0, which re-enables the answer dialog.
        if (numberWrong == 4) {
          // With no security answer stored, the fourth miss keeps the incorrect-pattern text from
          // the third, because the dialog would have nothing to check against.
          if (AppLockUtil.getInstance(LockActivity.this).getSecurityAnswer().length() > 0)
            tvStatus.setText(getResources().getString(R.string.forget_pattern));
          numberWrong = 0;
        } else
          tvStatus.setText(getResources().getString(R.string.incorrect_pattern));
        tvStatus.startAnimation(vibrateError());
        // Clearing after each attempt lets the next one start from an empty grid.
        mPatternLockView.clearPattern();
      }
    }

    @Override
    public void onCleared() {

    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lock);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

    getWindow().setStatusBarColor(Color.TRANSPARENT);
    // Lay the content out under the transparent status bar
    getWindow().getDecorView().setSystemUiVisibility(1080);

    mPatternLockView = findViewById(R.id.pattern_lock_view);
    mPatternLockView.addPatternLockListener(mPatternLockViewListener);
    tvStatus = findViewById(R.id.tv_status);
    tvStatus.setText(getResources().getString(R.string.draw_pattern));
    tvStatus.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps are ignored while one to three misses are counted. The dialog is available before
        // any miss and again right after each fourth miss.
        if (numberWrong == 0) {
          AlertDialog.Builder builder = new AlertDialog.Builder(LockActivity.this);
          final EditText edittext = new EditText(LockActivity.this);
          builder.setMessage(getResources().getString(R.string.sercurity_question));
          builder.setView(edittext);
          builder.setPositiveButton(getResources().getString(R.string.sm_ok),
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  String securityAnswer =
                      AppLockUtil.getInstance(LockActivity.this).getSecurityAnswer();
                  // An unset (empty) answer must not unlock the app
                  if (securityAnswer.length() > 0
                      && edittext.getText().toString().equals(securityAnswer)) {
                    AppLockService.isOpen = true;
                    finish();
                  } else {
                    // A wrong answer empties the field, shakes it and shows a toast; the app stays
                    // locked.
                    edittext.setText("");
                    edittext.setAnimation(vibrateError());
                    Toast.makeText(LockActivity.this, "Wrong Answer", Toast.LENGTH_LONG).show();
                  }
                }
              });
          builder.setNegativeButton(getResources().getString(R.string.sm_btn_cancel),
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  dialog.dismiss();
                }
              });
          builder.show();
        }
      }
    });
    ivApp = findViewById(R.id.iv_app);
    ivFingerprint = findViewById(R.id.iv_fingerprint);
    try {
      // The caller passes the locked app's package under "packagename", and its icon is shown so
      // the user sees which app is guarded. An unknown package only logs the exception and leaves
      // the layout's default image.
      String packageApp = getIntent().getStringExtra("packagename");
      PackageManager packageManager = getPackageManager();
      ApplicationInfo info = packageManager.getApplicationInfo(packageApp, 0);
      ivApp.setBackground(info.loadIcon(packageManager));
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);

    new UnifiedNativeUtils(LockActivity.this).refreshAd(LockActivity.this, 4);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Listening starts only while the activity is visible, and onPause stops it, so the two checks
    // must stay paired. When the setting is off, the fingerprint icon is hidden.
    if (AppLockUtil.getInstance(this).isEnableFingerprint()) {
      mFingerPrintAuthHelper.startAuth();
    } else {
      ivFingerprint.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (AppLockUtil.getInstance(this).isEnableFingerprint()) {
      mFingerPrintAuthHelper.stopAuth();
    } else {
      ivFingerprint.setVisibility(View.GONE);
    }
  }

  /**
   * Builds a fresh horizontal shake: a 10 px offset that CycleInterpolator(3) turns into three
   * back-and-forth cycles over 600 ms, ending at the start position.
   */
  public TranslateAnimation vibrateError() {
    TranslateAnimation shake =
        new TranslateAnimation(0, 10, 0, 0);
    shake.setDuration(600);
    shake.setInterpolator(new CycleInterpolator(3));
    return shake;
  }

  /**
   * Back never unlocks. It sends the user to the home screen; the manifest gives this activity no
   * history, so leaving it finishes it and onDestroy clears AppLockService.isLock.
   */
  @Override
  public void onBackPressed() {
    Intent homeIntent = new Intent();
    homeIntent.setAction(Intent.ACTION_MAIN);
    homeIntent.addCategory(Intent.CATEGORY_HOME);
    startActivity(homeIntent);
  }

  @Override
  protected void onDestroy() {
    // Runs whenever the activity is destroyed, including after the finish() calls on each unlock
    // path.
    AppLockService.isLock = false;
    super.onDestroy();
  }

  @Override
  public void onNoFingerPrintHardwareFound() {
    // Each of these three callbacks hides the fingerprint icon, leaving the pattern and the
    // security answer as the ways to unlock.
    ivFingerprint.setVisibility(View.GONE);
  }

  @Override
  public void onNoFingerPrintRegistered() {
    ivFingerprint.setVisibility(View.GONE);
  }

  @Override
  public void onBelowMarshmallow() {
    ivFingerprint.setVisibility(View.GONE);
  }

  @Override
  public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
    tvStatus.setText(getResources().getString(R.string.correct_pattern));
    mPatternLockView.clearPattern();
    AppLockService.isOpen = true;
    finish();
  }

  @Override
  public void onAuthFailed(int errorCode, String errorMessage) {
    // A failed scan only shakes the icon. numberWrong is untouched and the pattern stays usable.
    ivFingerprint.startAnimation(vibrateError());
  }
}
