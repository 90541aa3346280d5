/*
 * Result screen shown after a tool finishes. It plays a success animation while an interstitial ad
 * loads, then either shows the ad or reveals the header and a list of other tools. The extra
 * present in the launching Intent picks the title, icon and message and records which tool was
 * used. The content is revealed in two places, at the animation's end when no ad is loaded and
 * when a shown ad is dismissed, so those two blocks must be kept alike. A stored flag and the
 * clock decide between a rating card and a native ad.
 */
package com.misavan.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.misavan.R;
import com.misavan.module.MainFunction;
import com.misavan.utils.SharedPref;
import com.misavan.utils.UnifiedNativeUtils;
import com.misavan.utils.Utils;
import com.misavan.widget.FontText;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.List;

public class SafeResultActivity extends AppCompatActivity {

    TextView tvTitle;
    ImageView ivBack;
    ScrollView svFunction;
    LinearLayout llFunction;
    LottieAnimationView lottieAnimationView;
    FontText tvSafeTitle;
    RelativeLayout rlSuccessAnimation;
    FontText tvRate;
    ConstraintLayout clAppLock;
    TextView tvSuccessClean;
    ConstraintLayout clHeader;
    LinearLayout llHeader;
    ImageView ivSuccess, ivSafe;
    FontText tvBooster, tvBattery, tvAntiVirus, tvJunkClean, tvCpu, tvAppLock;
    ConstraintLayout clJunkClean, clAntivirus, clMemoryBooster, clCpuCooler, clBatterySaver, clRate;
    Intent finishIntent;
    /**
     * Non-null only between a successful load and the ad's dismissal; the animation end reads it
     * to decide whether to show the ad.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_result);

        // Loading starts before the animation so the ad has the animation's length to arrive. If
        // it arrives later, it is stored but not shown.
        loadInterstitialAd();
        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        svFunction = findViewById(R.id.sv_function);
        llFunction = findViewById(R.id.ll_list_function);
        lottieAnimationView = findViewById(R.id.lottie_success);
        tvSafeTitle = findViewById(R.id.tv_safe_center_title);
        rlSuccessAnimation = findViewById(R.id.rl_animation);
        clRate = findViewById(R.id.cl_rate);
        clAppLock = findViewById(R.id.cl_app_locker);
        tvRate = findViewById(R.id.tv_rate);
        tvSuccessClean = findViewById(R.id.tv_success_clean);
        clHeader = findViewById(R.id.cl_header);
        llHeader = findViewById(R.id.ll_header);
        ivSuccess = findViewById(R.id.iv_success);
        rlSuccessAnimation.setVisibility(View.VISIBLE);

        if(SharedPref.getKeyBoolean(this, "is_need_rate")){
            // While rating is still wanted, the card stays only when the current millisecond count
            // leaves remainder 1 modulo 3, about one time in three. For example, 1000 % 3 == 1
            // keeps it, while 1001 shows the native ad and hides the card. Once rating is no
            // longer wanted, the else branch always takes the native ad.
            if(System.currentTimeMillis() % 3 != 1){
                UnifiedNativeUtils nativeUtils = new UnifiedNativeUtils(SafeResultActivity.this);
                nativeUtils.refreshAd(SafeResultActivity.this, 2);
                clRate.setVisibility(View.GONE);
            }
        } else {
            UnifiedNativeUtils nativeUtils = new UnifiedNativeUtils(SafeResultActivity.this);
            nativeUtils.refreshAd(SafeResultActivity.this, 2);
            clRate.setVisibility(View.GONE);
        }
        safeCenterAnimation();

        Intent intent = getIntent();

        // The extras are tested in this order and the first one present wins. With none of them,
        // the layout's default texts remain and no usage is recorded.
        if(intent.getStringExtra("memory_junk") != null){
            tvTitle.setText(getResources().getString(R.string.junk_clear));
            ivSuccess.setImageResource(R.drawable.ic_successful);
            tvSafeTitle.setText(getResources().getString(R.string.junk_finish_cleaned));
            String sizeFile = SharedPref.getKey(getApplicationContext(), "sizeFile");
            tvSuccessClean.setText(sizeFile + " " + getResources().getString(R.string.size_file_junk));
            // The stored size is removed after display so a later visit does not show a stale
            // figure.
            SharedPref.remove(getApplicationContext(), "sizeFile");
            SharedPref.updateRecentlyUsedFunction(SafeResultActivity.this, "junk_cleaner");
        } else if(intent.getStringExtra("memory_booster") != null){
            tvTitle.setText(getResources().getString(R.string.memory_speed_up));
            ivSuccess.setImageResource(R.drawable.ic_ram_booster_successful);
            tvSafeTitle.setText(getResources().getString(R.string.memory_junked));
            tvSuccessClean.setText(getResources().getString(R.string.success_memory_booster));
            SharedPref.updateRecentlyUsedFunction(SafeResultActivity.this,"ram_booster");
        } else if(intent.getStringExtra("battery_saver") != null){
            tvTitle.setText(getResources().getString(R.string.saving_battery));
            ivSuccess.setImageResource(R.drawable.ic_battery_saver_successful);
            tvSafeTitle.setText(getResources().getString(R.string.battery_success));
            tvSuccessClean.setText(getResources().getString(R.string.success_battery_saver));
            SharedPref.updateRecentlyUsedFunction(SafeResultActivity.this, "battery_saver");
        } else if(intent.getStringExtra("cpu_cooler") != null){
            tvTitle.setText(getResources().getString(R.string.cpu_cooler));
            ivSuccess.setImageResource(R.drawable.ic_successful);
            tvSafeTitle.setText(getResources().getString(R.string.success_cpu_cooler));
            tvSuccessClean.setText(getResources().getString(R.string.success_cpu_cooler));
            SharedPref.updateRecentlyUsedFunction(SafeResultActivity.this, "cpu_cooler");
        }


        // The list is read after the recently-used update above, and each entry becomes one card
        // in the scrolling list.
        List<MainFunction> listFunction = SharedPref.getListLongTimeNoUseFunction(this);
        for(MainFunction f : listFunction){
            llFunction.addView(mainFunctionLayout(f));
        }

        ivBack.setOnClickListener(v -> {
            onBackPressed();
        });

        tvRate.setOnClickListener(v -> {
            Intent rateIntent;
            try {
                // The store app's URI is tried first. If no app handles it, the web page is tried,
                // and if that also has no handler the click does nothing.
                rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(rateIntent);
            }catch (ActivityNotFoundException anfe2) {
                try {
                    rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException anfe) {
                }
            }
            // Cleared whether or not a page opened, so later visits take the native ad instead of
            // the card.
            SharedPref.putKeyBoolean(SafeResultActivity.this, "is_need_rate", false);
        });
    }

    private void safeCenterAnimation(){
        lottieAnimationView.setAnimation("finish.json");
        // Plays the animation at half size.
        lottieAnimationView.setScaleX(0.5f);
        lottieAnimationView.setScaleY(0.5f);
        // When the success animation ends, a loaded ad is shown and the reveal waits for its
        // dismissal; otherwise the content is revealed at once.
        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(SafeResultActivity.this);
                } else {
                    rlSuccessAnimation.setVisibility(View.GONE);
                    llHeader.setVisibility(View.VISIBLE);
                    clHeader.setBackgroundResource(R.drawable.bg_header_blue);
                    svFunction.setVisibility(View.VISIBLE);
                    startAnimation();
                }
                super.onAnimationEnd(animation);
            }
        });
        lottieAnimationView.playAnimation();
    }

    /**
     * Chains the safe-image fade onto the end of any animator it is attached to.
     */
    class Listener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animator) {
            startTranslateSafeImgAnim();
        }
    }

    private void startTranslateSafeImgAnim() {
        // Fades ivSafe from fully opaque to transparent over 600 ms.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(ivSafe, "alpha", 1f, 0f);
        alpha.setDuration(600);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
            }
        });
        alpha.start();
    }

    private void startAnimation(){
        Animation animationSet = getAnimation();
        // Adds a 60 ms delay before the list slides in.
        animationSet.setStartOffset(60);
        svFunction.startAnimation(animationSet);
    }

    @NonNull
    private AnimationSet getAnimation() {
        AnimationSet animationSet = new AnimationSet(getApplicationContext(), null);
        // Moves the view from one parent height below its place (Y from 1 to 0 of the parent) to
        // its own position, while X stays fixed.
        Animation slideUp = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f
        );
        slideUp.setDuration(300);

        Animation fadeIn = new AlphaAnimation(0f, 1f);
        // Both parts last 300 ms and run together in the set; fillAfter keeps the final, visible
        // position once they end.
        fadeIn.setDuration(300);

        animationSet.addAnimation(slideUp);
        animationSet.addAnimation(fadeIn);
        animationSet.setFillAfter(true);
        return animationSet;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP returns to an existing MainActivity in this task by closing everything above
        // it, and finish() closes this screen even if none existed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private ConstraintLayout mainFunctionLayout(MainFunction f) {
        // Inflated without a parent, so the root's XML layout params are dropped; the params built
        // below replace them.
        ConstraintLayout cl = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.layout_main_function, null);
        ImageView ivVirus = cl.findViewById(R.id.iv_virus);
        FontText tvTitle = cl.findViewById(R.id.tv_virus_title);
        FontText tvDes = cl.findViewById(R.id.tv_virus_des);
        FontText tvAction = cl.findViewById(R.id.tv_virus_action);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        // Margins are 15 dp on the sides, 10 dp on top and none below, converted to pixels for
        // this display.
        layoutParams.setMargins(Utils.dpToPx(this, 15), Utils.dpToPx(this, 10),Utils.dpToPx(this, 15), 0);
        cl.setLayoutParams(layoutParams);
        ivVirus.setImageResource(f.getDrawableId());
        tvTitle.setText(f.getName());
        tvDes.setText(f.getDescription());
        tvAction.setText(f.getAction());
        // Opens the tool the card stands for and closes this result screen.
        tvAction.setOnClickListener(v -> {
            Intent intent = new Intent(this, f.getIntentClass(this));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
        return cl;
    }

    public void loadInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load runs asynchronously and reports back through the callbacks below.
        InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        mInterstitialAd = interstitialAd;
                        // The dismiss callback is attached on load, before the ad can be shown.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // An interstitial can be shown only once, so the reference is
                                // dropped. The reveal here mirrors the no-ad branch in
                                // safeCenterAnimation.
                                mInterstitialAd = null;
                                rlSuccessAnimation.setVisibility(View.GONE);
                                llHeader.setVisibility(View.VISIBLE);
                                clHeader.setBackgroundResource(R.drawable.bg_header_blue);
                                svFunction.setVisibility(View.VISIBLE);
                                startAnimation();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Leaving it null makes the animation end reveal the content directly.
                        mInterstitialAd = null;
                    }
                });
    }

}
