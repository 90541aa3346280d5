/*
 * Guards the app lock settings: before AppLockActivity opens, the user must draw the stored
 * pattern, pass fingerprint when AppLockUtil has it enabled, or give the security answer. Each
 * success starts AppLockActivity and finishes this activity, so going back from the settings does
 * not return to this gate. Wrong patterns update numberWrong as in LockActivity, and the status
 * text opens the answer dialog only while that counter is 0. Opening the screen also records
 * "app_locker" through SharedPref as a recently used function.
 */
package com.misavan.module.applock.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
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
import com.misavan.utils.SharedPref;
import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;

import java.util.List;

public class LockHomeActivity extends AppCompatActivity implements FingerPrintAuthCallback {
  PatternLockView mPatternLockView;
  TextView tvStatus;
  ImageView ivApp;
  ImageView ivFingerprint;
  /**
   * Counts wrong patterns. It cycles 0 to 3 and resets on the fourth miss, and it gates the answer
   * dialog, which opens only at 0.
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
      // Exact string comparison of the saved pattern with the drawn dot sequence encoded by
      // PatternLockUtils.
      String patternPass = AppLockUtil.getInstance(LockHomeActivity.this).getPatternPass();
      String drawnPattern = PatternLockUtils.patternToString(mPatternLockView, pattern);
      if (patternPass.equals(drawnPattern)) {
        tvStatus.setText(getResources().getString(R.string.correct_pattern));
        mPatternLockView.clearPattern();
        // Unlike the app lock screen, success sets no AppLockService flag; it moves on to the
        // settings screen instead.
        Intent intent = new Intent(LockHomeActivity.this, AppLockActivity.class);
        startActivity(intent);
        // Finishing removes this gate from the back stack, so Back from the settings does not show
        // it again.
        finish();
      } else {
        numberWrong++;
        // Trace: misses 1 to 3 show the incorrect text; miss 4 shows the forgot-pattern hint only
        // when an answer is stored, then resets the count so a tap can open the dialog.
        if (numberWrong == 4) {
          if (AppLockUtil.getInstance(LockHomeActivity.this).getSecurityAnswer().length() > 0)
            tvStatus.setText(getResources().getString(R.string.forget_pattern));
          numberWrong = 0;
        } else
          tvStatus.setText(getResources().getString(R.string.incorrect_pattern));
        tvStatus.startAnimation(vibrateError());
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
    setContentView(R.layout.activity_lock_home);
    // Records the app locker in the recently used list every time this gate is created.
    SharedPref.updateRecentlyUsedFunction(this, "app_locker");

    mPatternLockView = findViewById(R.id.pattern_lock_view);
    mPatternLockView.addPatternLockListener(mPatternLockViewListener);
    tvStatus = findViewById(R.id.tv_status);
    tvStatus.setText(getResources().getString(R.string.draw_pattern));
    tvStatus.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog can open only while no misses are counted: before the first miss or right
        // after each fourth.
        if (numberWrong == 0) {
          AlertDialog.Builder builder = new AlertDialog.Builder(LockHomeActivity.this);
          final EditText edittext = new EditText(LockHomeActivity.this);
          builder.setMessage(getResources().getString(R.string.sercurity_question));
          builder.setView(edittext);
          builder.setPositiveButton(getResources().getString(R.string.sm_ok),
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  String securityAnswer =
                      AppLockUtil.getInstance(LockHomeActivity.this).getSecurityAnswer();
                  // An unset (empty) answer must not unlock the app
                  if (securityAnswer.length() > 0
                      && edittext.getText().toString().equals(securityAnswer)) {
                    // A correct, non-empty answer takes the same path as a correct pattern.
                    Intent intent = new Intent(LockHomeActivity.this, AppLockActivity.class);
                    startActivity(intent);
                    finish();
                  } else {
                    edittext.setText("");
                    edittext.setAnimation(vibrateError());
                    Toast.makeText(LockHomeActivity.this, "Wrong Answer", Toast.LENGTH_LONG).show();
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
    mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Fingerprint listening is tied to visibility: it starts here and stops in onPause, and the
    // icon is hidden when the setting is off.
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
   * Fresh 600 ms horizontal shake of 10 px with three cycles, returning to the start position.
   */
  public TranslateAnimation vibrateError() {
    TranslateAnimation shake =
        new TranslateAnimation(0, 10, 0, 0);
    shake.setDuration(600);
    shake.setInterpolator(new CycleInterpolator(3));
    return shake;
  }

  @Override
  public void onNoFingerPrintHardwareFound() {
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
    // Fingerprint success opens the settings and finishes, the same as a correct pattern.
    startActivity(new Intent(this, AppLockActivity.class));
    finish();
  }

  @Override
  public void onAuthFailed(int errorCode, String errorMessage) {
    // Failure only shakes the icon, and the pattern and answer remain available.
    ivFingerprint.startAnimation(vibrateError());
  }
}
