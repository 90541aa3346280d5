/*
 * Plays a garbage-collection Lottie animation from the app's assets and, when it ends, hands the
 * incoming "type" extra on to TypePicActivity and closes itself. The back arrow only calls
 * onBackPressed.
 */
package com.misavan.module.deepclean.ui;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.misavan.R;

public class CleaningActivity extends AppCompatActivity {

    ImageView ivBack;
    LottieAnimationView lottieAnimationView;
    int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleaning);
        // -1 when the extra is absent; passed on unchanged to TypePicActivity.
        type = getIntent().getIntExtra("type", -1);
        ivBack = findViewById(R.id.iv_back);
        lottieAnimationView = findViewById(R.id.lav_garbage);
        ivBack.setOnClickListener((view)->{
            onBackPressed();
        });
        // The listener must be attached before playAnimation so the end callback is not missed.
        lottieAnimationView.setAnimation("deep_clean_garbage_collection.json");

        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Intent intent = new Intent(CleaningActivity.this, TypePicActivity.class);
                // The task-clearing flags are set and finish removes this activity, so leaving the
                // result screen does not come back to the animation.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("type",type);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lottieAnimationView.playAnimation();
    }
}
