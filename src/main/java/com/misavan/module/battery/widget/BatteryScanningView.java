/*
 * Builds the scanning screen: a Lottie animation centred in a container, a caption and a percent
 * counter, stacked vertically. Construction already starts the counter climbing to 87% over 3500
 * ms, and the scan is marked finished when the counter reports its end. startAnimation then loads
 * the scan animation and loops it until cancelAnimation. Other code drives the counter further
 * through getTvPercent, as GetAppRunningBattery does when it sets 100.
 */
package com.misavan.module.battery.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.misavan.R;
import com.misavan.utils.SetupDimention;
import com.misavan.utils.Utils;
import com.misavan.widget.NoxBallView;
import com.misavan.widget.RaiseNumberAnimTextView;

public class BatteryScanningView extends LinearLayout {
    private final Context context;
    private RaiseNumberAnimTextView numberAnimTextView;
    private NoxBallView ballView;
    /**
     * Set by the counter's end listener or through setScanFinished; nothing here resets it.
     */
    private boolean isScanFinish = false;
    private ObjectAnimator animator;
    LottieAnimationView lottieAnimationView;
    /**
     * Returns the live counter view, so callers can restart its animation.
     */
    public RaiseNumberAnimTextView getTvPercent() {
        return numberAnimTextView;
    }

    /**
     * This replaces only the field; the counter already added as a child stays on screen.
     */
    public void setTvPercent(RaiseNumberAnimTextView tvPercent) {
        this.numberAnimTextView = tvPercent;
    }

    public boolean isScanFinish() {
        return isScanFinish;
    }

    public void setScanFinished(boolean scanFinished) {
        this.isScanFinish = scanFinished;
    }

    public BatteryScanningView(Context context) {
        // Every constructor ends in the three-argument one, so initView runs exactly once per
        // instance.
        this(context, null);
    }

    public BatteryScanningView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryScanningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/robotolight.ttf");
        RelativeLayout relativeLayout = new RelativeLayout(context);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Leaves a 25 dp gap between the animation container and the caption.
        layoutParams.bottomMargin = SetupDimention.convertDpToPixel(context, 25);
        addView(relativeLayout, layoutParams);
        ballView = new NoxBallView(context);
        RelativeLayout.LayoutParams mRotateImageLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mRotateImageLp.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams lottieParams = new RelativeLayout.LayoutParams(
                (int) SetupDimention.convertDpToPixelf(236f), (int) SetupDimention.convertDpToPixelf(236f));
        lottieParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        lottieParams.topMargin = (int) SetupDimention.convertDpToPixelf(120f);
        lottieAnimationView = new LottieAnimationView(context);
        relativeLayout.addView(lottieAnimationView, lottieParams);
        TextView textTv = new TextView(context);
        textTv.setText(R.string.saving_battery_scannig);
        textTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textTv.setTextColor(Utils.getColorInt(context, R.color.color_text_safe));
        textTv.setGravity(Gravity.CENTER);
        textTv.setTypeface(font);
        // The caption is added to this view after the container, so it sits below the animation.
        addView(textTv);
        for (int i = 0; i < relativeLayout.getChildCount(); i++) {
            View childAt = relativeLayout.getChildAt(i);
            if (!(childAt instanceof TextView) && !(childAt instanceof NoxBallView)) {
                childAt.getLayoutParams().height=  (int) (childAt.getLayoutParams().height * 1f);
                childAt.getLayoutParams().width = (int) (childAt.getLayoutParams().width * 1f);
            }
        }
        numberAnimTextView = new RaiseNumberAnimTextView(context);
        // The count starts as soon as the view is built, before startAnimation is called.
        numberAnimTextView.setNumberWithAnim(87, 3500);
        numberAnimTextView.setSuffix("%");
        numberAnimTextView.setAnimEndListener(new RaiseNumberAnimTextView.Listener(){
            @Override
            public void onStart(float dest) {

            }
            @Override
            public void onFinish() {
                 // This is the only place here that sets the flag to true.
                 setScanFinished(true);
            }
        });
        numberAnimTextView.setGravity(Gravity.CENTER);
        numberAnimTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        numberAnimTextView.setTextColor(Utils.getColorInt(context, R.color.color_text_safe));
        numberAnimTextView.setTypeface(font);
        // The counter is added last, so it sits under the caption.
        addView(numberAnimTextView);
    }
    public void startAnimation(){
        lottieAnimationView.setAnimation("battery_saver_scan.json");
        // INFINITE keeps the scan looping until cancelAnimation. The 1.3 scale enlarges the
        // drawing around the view's centre without changing its 236 dp layout size.
        lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
        lottieAnimationView.setScaleX(1.3f);
        lottieAnimationView.setScaleY(1.3f);
        lottieAnimationView.playAnimation();
    }
    public void cancelAnimation(){
        // Stops the loop that startAnimation set up.
        lottieAnimationView.cancelAnimation();
    }
}
