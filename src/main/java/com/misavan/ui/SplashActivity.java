/*
 * Splash screen that fades and slides its views in, links to the privacy policy, and starts the
 * permission guide when the start button is tapped. The DialogGuidePermission made in onCreate
 * holds this activity, so the settings screens it opens report back to onActivityResult here. That
 * method calls the guide again once the overlay is allowed, or removes it after usage access, then
 * ends the splash. A refused overlay also ends it.
 */
package com.misavan.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.misavan.R;
import com.misavan.utils.DialogGuidePermission;

public class SplashActivity extends AppCompatActivity {

    private ImageView ivSplashIcon;
    private TextView tvSplashLawOne;
    private TextView tvSplashName;
    private TextView tvSplashSlogan;
    private TextView tvSplashStart;
    private TextView tvStartMain;
    DialogGuidePermission dialogGuidePermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        /**
         * Change color status bar to transparency
         *
         */
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The translucent flag is cleared first because a set status bar color has no effect while
        // that flag is on.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(1080);

        ivSplashIcon = findViewById(R.id.iv_icon);
        tvSplashLawOne = findViewById(R.id.tv_law_one);
        tvSplashName = findViewById(R.id.tv_name);
        tvSplashSlogan = findViewById(R.id.tv_slogan);
        // startAnimation below makes every view it gets visible, and this view is in its array.
        tvSplashSlogan.setVisibility(View.GONE);
        tvSplashStart = findViewById(R.id.tv_start_by_agree_policy);
        tvStartMain = findViewById(R.id.tv_start_btn);
        // requestPermission casts this context to Activity to start settings for a result, so an
        // Activity must be passed.
        dialogGuidePermission = new DialogGuidePermission(this);


        tvSplashStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no installed app can open the page, ActivityNotFoundException is caught and a
                // toast is shown instead of crashing.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW , Uri.parse(
                            "https://app-policy.example/policy-privacy.html"));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SplashActivity.this, "No application can handle this request." +
                            " Please install a webbrowser",  Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }


            }
        });

        tvStartMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records that the first run is done in the "App" prefs. apply() writes in the
                // background.
                getSharedPreferences("App", MODE_PRIVATE).edit().putBoolean("isFirstRun", false).apply();
                // Opens the usage-access settings with the guide drawn over them (or first the
                // overlay settings, when the guide may not be drawn yet). The splash stays until
                // the settings screen comes back, in onActivityResult.
                dialogGuidePermission.showWindowManager();
            }
        });

        // The array order is the stagger order: the icon starts first and the policy text last.
        startAnimation(new View[]{ivSplashIcon, tvSplashName, tvSplashLawOne, tvSplashSlogan, tvStartMain, tvSplashStart});
    }

    /**
     * Each call builds a new set because startAnimation gives every view its own start offset. The
     * view slides up from one parent height below its place while fading in, both over 1500 ms.
     * fillAfter keeps the end state.
     */
    private AnimationSet getAnimation() {
        AnimationSet animationSet = new AnimationSet(getApplicationContext(), null);
        Animation translation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
        translation.setDuration(1500);
        Animation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(1500);
        animationSet.addAnimation(translation);
        animationSet.addAnimation(alpha);
        animationSet.setFillAfter(true);
        return animationSet;
    }

    private void startAnimation(View[] views) {
        for (int i = 0; i < views.length; i++) {
            final View mView = views[i];
            mView.setVisibility(View.VISIBLE);
            final AnimationSet animationSet = getAnimation();
            // Offsets grow by 60 ms, so the sixth view (i = 5) starts 300 ms after the first and
            // ends at 1800 ms.
            animationSet.setStartOffset(i * 60);
            mView.startAnimation(animationSet);
        }
    }

    /**
     * Back from the overlay settings, usage access is asked with the guide once the overlay is
     * allowed, and the splash ends when it is still refused. Back from the usage-access settings,
     * the guide is removed and the splash ends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DialogGuidePermission.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (Settings.canDrawOverlays(this)) {
                dialogGuidePermission.showWindowManager();
            } else {
                finish();
            }
        } else if (requestCode == DialogGuidePermission.ACTION_MANAGE_USAGE_ACCESS_PERMISSION_REQUEST_CODE) {
            // The guide was added by showWindowManager right after it opened the usage-access
            // settings, so windowManager and popupView are set here.
            dialogGuidePermission.removeAnimation();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
