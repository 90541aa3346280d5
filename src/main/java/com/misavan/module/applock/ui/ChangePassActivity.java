/*
 * Walks the user through setting an unlock pattern with a step counter. Step 0 checks the current
 * pattern when one is stored, step 1 takes a new one, and step 2 asks for it again before saving
 * it through AppLockUtil. Each finished drawing reaches onComplete, which acts on the current
 * step, while updateStep only resets the view and the status text. Step 1 moves to step 2 only
 * through the Next button, which appears after a new pattern is drawn.
 */
package com.misavan.module.applock.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.misavan.R;
import com.misavan.module.applock.util.AppLockUtil;

import java.util.List;

public class ChangePassActivity extends AppCompatActivity {

    PatternLockView mPatternLockView;
    TextView tvNext;
    TextView tvStatus;
    /**
     * Values are 0 (verify old), 1 (draw new) and 2 (confirm). The step is set by onCreate,
     * onComplete and the Next button.
     */
    int step = 0;
    /**
     * Holds the step-1 pattern, in patternToString form, until step 2 confirms it.
     */
    String tempPass = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        mPatternLockView = findViewById(R.id.pattern_lock_view);
        mPatternLockView.addPatternLockListener(mPatternLockViewListener);
        tvStatus = findViewById(R.id.tv_status);
        tvNext = findViewById(R.id.tv_next);
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                step = 2;
                updateStep();
            }
        });
        // With no stored pattern there is nothing to verify, so the old-pattern step is skipped.
        if (AppLockUtil.getInstance(this).getPatternPass().equals("")) {
            step = 1;
        } else {
            step = 0;
        }
        updateStep();
    }

    private void updateStep() {
        // Next is hidden on every step change and shown again only by a drawing in step 1.
        tvNext.setVisibility(View.GONE);
        if (step == 0) {
            tvStatus.setText(getResources().getString(R.string.app_lock_draw_old_pattern));
        } else if (step == 1) {
            mPatternLockView.clearPattern();
            tvStatus.setText(getResources().getString(R.string.set_new_pattern));
        }
        if (step == 2) {
            mPatternLockView.clearPattern();
            tvStatus.setText(getResources().getString(R.string.re_create_unlock_pattern));
        }
    }

    private PatternLockViewListener mPatternLockViewListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            if (step == 0) {
                // Patterns are compared as patternToString strings, the same form that
                // setPatternPass stores.
                if (AppLockUtil.getInstance(ChangePassActivity.this).getPatternPass().equals(PatternLockUtils.patternToString(mPatternLockView, pattern))) {
                    step = 1;
                    updateStep();
                } else {
                    tvStatus.startAnimation(vibrateError());
                    mPatternLockView.clearPattern();
                }
            } else if (step == 1) {
                // Each drawing in step 1 overwrites tempPass, so the last one before Next is the
                // pattern to confirm.
                if (mPatternLockView.getDotCount() >= 2) {
                    tempPass = PatternLockUtils.patternToString(mPatternLockView, pattern);
                    tvNext.setVisibility(View.VISIBLE);
                }
            } else if (step == 2) {
                // On a match the pattern is saved and the screen finishes. On a mismatch the user
                // stays in step 2 with tempPass kept and can redraw.
                if (tempPass.equals(PatternLockUtils.patternToString(mPatternLockView, pattern))) {
                    AppLockUtil.getInstance(ChangePassActivity.this).setPatternPass(tempPass);
                    tvStatus.setText(getResources().getString(R.string.correct_pattern));
                    tvStatus.startAnimation(vibrateError());
                    mPatternLockView.clearPattern();
                    finish();
                } else {
                    tvStatus.setText(getResources().getString(R.string.incorrect_pattern));
                    tvStatus.startAnimation(vibrateError());
                    mPatternLockView.clearPattern();
                }
            }
        }

        @Override
        public void onCleared() {
        }
    };


    /**
     * Shakes a view sideways by up to 10 px, with three back-and-forth cycles over 600 ms from the
     * CycleInterpolator.
     */
    public TranslateAnimation vibrateError() {
        TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
        animation.setDuration(600);
        animation.setInterpolator(new CycleInterpolator(3));
        return animation;
    }
}
