/*
 * Runs the scan screen. An intro animator set plays first; when it ends, a ScanVirus task starts.
 * The task's progress callback turns the screen red whenever an item is flagged. Its finish
 * callback opens VirusActivity or SafeActivity with the results. An interstitial ad loads at the
 * same time; if it is ready when the scan finishes, the result screen opens only after the ad is
 * dismissed, through finishIntent. The handler's message 104, posted once the window is attached,
 * starts the first scan row's animation. Back and destroy try to cancel the task, and a pause
 * finishes the screen.
 */
package com.misavan.module.virus;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.misavan.R;
import com.misavan.module.virus.interfaces.CallBack;
import com.misavan.module.virus.model.VirusItem;
import com.misavan.module.virus.task.ScanVirus;
import com.misavan.utils.UnifiedNativeUtils;
import com.misavan.utils.Utils;
import com.misavan.widget.NoxBallView;
import com.misavan.widget.NoxBallViewRed;
import com.misavan.widget.RotateImageView;
import com.misavan.widget.ScanView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.Serializable;
import java.util.List;

public class ScanVirusActivity extends AppCompatActivity {

    private RotateImageView ivScanning;
    private ImageView ivScanVirus;

    private LinearLayout rlAnimationProgressPanel;

    private ImageView ivBack;
    private NoxBallView nbvBlue;
    private NoxBallViewRed nbvRed;
    private TextView tvTitle;
    /**
     * Stays null until the intro animation ends, which is why every cancel call is wrapped in a
     * catch.
     */
    private ScanVirus scanTask;
    private Handler handler;
    private ViewFlipper vfRoot;
    private ScanView scanView;
    /**
     * Set only after a successful load, and cleared after dismissal or a failed load. onFinish
     * checks it to choose between showing the ad and opening the results directly.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Assigned in onFinish before the ad is shown, and read by the ad's dismiss callback to open
     * the result screen.
     */
    Intent finishIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_virus);
        initView();

        ivBack.setOnClickListener(view -> onBackPressed());
        new UnifiedNativeUtils(this).refreshAd(this, 1);
        loadInterstitialAd();


        // Starts the spinner rotating anticlockwise with a 1000 ms period.
        ivScanning.setDuration(1000).setClockwise(false).setAnimation();


        // Created on the main thread without a Looper argument, so it uses the main looper and
        // handleMessage runs on the UI thread. Message 104 gives the first ScanView row a 2000 ms
        // scan animation.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 104:
                        scanView.getChildView(0).setDuration(2000).startScan();
                        break;
                }
            }
        };

        startScanningAnimation();
    }

    public void loadInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading is asynchronous and can finish before or after the scan. If the ad has not
        // loaded by the time onFinish runs, the result screen opens without it.
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Opens the result screen only after the user closes the ad, then clears
                        // the reference so the ad is not shown twice.
                        startActivity(finishIntent);
                        finish();
                        mInterstitialAd = null;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A failed load leaves the field null, so onFinish takes the direct path to the
                // result screen.
                mInterstitialAd = null;
            }
        });
    }

    // Back cancels the running scan and closes the activity
    @Override
    public void onBackPressed() {
        // scanTask stays null until the intro animation ends, so the catch also covers a back press
        // before that.
        try {
            scanTask.cancel(true);
        } catch (Exception e) {

        }
        finish();
    }

    private void initView() {
        vfRoot = findViewById(R.id.vf_root);
        scanView = findViewById(R.id.scanview);
        ivScanVirus = findViewById(R.id.iv_scan_virus);
        ivScanning = findViewById(R.id.iv_scanning);
        rlAnimationProgressPanel = findViewById(R.id.animationProgressPanel);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        nbvBlue = findViewById(R.id.nbv_blue);
        nbvRed = findViewById(R.id.nbv_red);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after onCreate, so handler is already set when startScanVirus posts to it.
        startScanVirus();
    }

    public void startScanVirus() {
        // Restarts the spinner with the same settings as onCreate, then posts 104 so the first row
        // begins scanning.
        ivScanning.setDuration(1000).setClockwise(false).setAnimation();
        handler.sendEmptyMessage(104);

    }

    private void startScanningAnimation() {
        // Moves the panel to translationX 0 over 100 ms, played together with a 0 to 100 counter.
        // The counter has no duration set, so it uses the framework default. The set ends when its
        // longer child ends.
        ObjectAnimator animBtGoToPanelScan = ObjectAnimator.ofFloat(rlAnimationProgressPanel, "translationX",
                new float[]{0.0f});
        animBtGoToPanelScan.setDuration(100);
        animBtGoToPanelScan.setInterpolator(new LinearInterpolator());
        ValueAnimator animPercentProcess = ValueAnimator.ofInt(0, 100);

        AnimatorSet animSetContainerProcessing = new AnimatorSet();
        animSetContainerProcessing.playTogether(animBtGoToPanelScan, animPercentProcess);
        animSetContainerProcessing.setInterpolator(new DecelerateInterpolator());
        animSetContainerProcessing.addListener(new Animator.AnimatorListener() {

            public void onAnimationCancel(Animator animation) {
            }

            // The actual scan starts once the intro animation has finished
            public void onAnimationEnd(Animator animation) {
                // The task is created only here, after the intro animation has finished.
                scanTask = new ScanVirus(ScanVirusActivity.this, new CallBack() {

                    public void onProgress(VirusItem item) {
                        // Only flagged items change the theme. Every flagged item reapplies the
                        // same red resources, so repeated hits leave the screen unchanged.
                        // runOnUiThread makes the view changes happen on the main thread,
                        // whichever thread the task reports from.
                        if (item.isCheckVirus()) {
                            runOnUiThread(() -> {
                                getWindow().setStatusBarColor(getResources().getColor(R.color.color_virus));

                                vfRoot.setBackgroundResource(R.drawable.bg_virus);
                                ivBack.setImageResource(R.drawable.ic_back_red);
                                tvTitle.setTextColor(Utils.getColorInt(getApplicationContext(), R.color.color_text_title_red));
                                ivScanVirus.setImageResource(R.drawable.kill_virus_icon_red);
                                ivScanning.setImageResource(R.drawable.rotate_red);
                                nbvBlue.setVisibility(View.INVISIBLE);
                                nbvRed.setVisibility(View.VISIBLE);

                                // The three scan rows, by index, switch to their red icons.
                                scanView.getChildView(0).changeIconToRed(R.drawable.ic_scan_virus_red);
                                scanView.getChildView(1).changeIconToRed(R.drawable.ic_scan_security_flaw_red);
                                scanView.getChildView(2).changeIconToRed(R.drawable.ic_scan_private_red);

                            });
                        }
                    }

                    public void onFinish(List<VirusItem> list) {
                        // A non-empty result goes to VirusActivity and an empty one to
                        // SafeActivity. Both get the list under "data", so the list object must be
                        // serializable.
                        if (list.size() > 0) {
                            finishIntent = new Intent(ScanVirusActivity.this, VirusActivity.class);
                        } else {
                            finishIntent = new Intent(ScanVirusActivity.this, SafeActivity.class);
                        }
                        finishIntent.putExtra("data", (Serializable) list);
                        finishIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // With a loaded ad, the result screen opens when the ad is dismissed
                        if (mInterstitialAd != null) {
                            // show must be called on the UI thread, so it is posted there. The
                            // result screen is opened later by the dismiss callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mInterstitialAd.show(ScanVirusActivity.this);
                                }
                            });
                        }else {
                            startActivity(finishIntent);
                            finish();
                        }


                    }
                });
                // Starts the scan. Its progress and result arrive through the callback above.
                scanTask.execute();
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        });
        animSetContainerProcessing.start();
    }


    @Override
    protected void onDestroy() {
        // The catch covers scanTask still being null when the activity is destroyed before the intro
        // animation ends.
        try {
            scanTask.cancel(true);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving the screen for any reason finishes it, and onDestroy then tries to cancel the
        // scan.
        finish();
        super.onPause();
    }
}
