/*
 * Plays a short cool-down sequence and then hands over to SafeResultActivity. A fan Lottie
 * animation runs first, and its update listener swaps it for a thermometer animation once the
 * value passes 0.98. When the thermometer ends, the success text appears with a zoom animation,
 * and when the zoom ends the result screen opens and this activity finishes. Each stage is started
 * from the previous stage's callback, so the order is fixed.
 */
package com.misavan.module.cpucooler.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.misavan.R;
import com.misavan.ui.SafeResultActivity;
import com.misavan.widget.FontText;

public class CpuCoolerSuccessActivity extends AppCompatActivity {

    LottieAnimationView coolDownAnimation;
    FontText tvColling;
    FontText tvSuccessClean;
    LottieAnimationView lavThermometer;

    ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler_success);

        ivBack = findViewById(R.id.iv_back);

        tvColling = findViewById(R.id.tv_colling);

        coolDownAnimation = findViewById(R.id.lottie_cool_down);

        tvSuccessClean = findViewById(R.id.tv_success_clean);

        lavThermometer = findViewById(R.id.lav_thermometer);

        ivBack.setOnClickListener(v -> onBackPressed());
        // The success text starts GONE so it takes no space, while the thermometer starts
        // INVISIBLE so its space is kept in the layout.
        tvSuccessClean.setVisibility(View.GONE);
        lavThermometer.setVisibility(View.INVISIBLE);


        coolDownAnimation.setAnimation("cpu_cooler_fan.json");

        coolDownAnimation.setScaleX(0.8f);
        coolDownAnimation.setScaleY(0.8f);


        // Repeat is set to INFINITE, but the update listener cancels the fan once its value passes
        // 0.98, so it does not keep cycling.
        coolDownAnimation.setRepeatCount(ValueAnimator.INFINITE);
        coolDownAnimation.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                Log.d("getCpuProcess", String.valueOf(animation.getAnimatedValue()));
                // Past 0.98 the fan is cancelled and removed from layout and the thermometer is
                // shown and played in its place.
                if (value > 0.98) {
                    lavThermometer.setVisibility(View.VISIBLE);
                    coolDownAnimation.cancelAnimation();
                    coolDownAnimation.setVisibility(View.GONE);
                    lavThermometer.playAnimation();
                    // The end listener is attached right after playAnimation, which is soon enough
                    // because the end is reported only when the thermometer finishes.
                    lavThermometer.addAnimatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            tvColling.setVisibility(View.GONE);
                            tvSuccessClean.setVisibility(View.VISIBLE);
                            Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_zoom_out);
                            // The zoom starts 500 ms later, without blocking the main thread.
                            zoomOut.setStartOffset(500);
                            zoomOut.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Holds the finished zoom on screen for 400 ms before leaving.
                                    try {
                                        Thread.sleep(400);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent(CpuCoolerSuccessActivity.this, SafeResultActivity.class);
                                    // The extra carries the string cpu_cooler under a key of the
                                    // same name.
                                    intent.putExtra("cpu_cooler", "cpu_cooler");
                                    startActivity(intent);
                                    // finish removes this screen, so going back from the result
                                    // screen does not return to the finished animation.
                                    finish();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            tvSuccessClean.startAnimation(zoomOut);
                        }
                    });

                }
            }
        });
        coolDownAnimation.playAnimation();

    }
}
