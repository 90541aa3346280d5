/*
 * Builds, entirely in code, a vertical scanning screen. On top, a RelativeLayout stacks a
 * NoxBallView, a 236dp round image and a 235dp ring, all centred. Below are a label and a counter
 * animated to 87 with a "%" suffix. When the counter's animation ends, its listener sets
 * isScanFinish, which callers read through isScanFinished. startAnimation and cancelAnimation spin
 * and stop the ring with one reused ObjectAnimator. Every constructor ends in the three-argument
 * one, so views made in code or from XML get the same children.
 */
package com.misavan.module.memory;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.R;
import com.misavan.utils.SetupDimention;
import com.misavan.utils.Utils;
import com.misavan.widget.NoxBallView;
import com.misavan.widget.RaiseNumberAnimTextView;

public class MemoryScanningView extends LinearLayout {
    /**
     * Kept for building children and reading resources in initView.
     */
    private final Context context;
    private NoxBallView ballView;
    private ImageView ivScanning;
    /**
     * The ring image that startAnimation rotates.
     */
    private ImageView ivLoading;
    /**
     * Created on the first startAnimation call and reused afterwards.
     */
    private ObjectAnimator animator;
    private RaiseNumberAnimTextView numberAnimTextView;

    /**
     * Becomes true when the counter's animation ends, or when setScanFinished is called.
     */
    private boolean isScanFinish = false;

    public RaiseNumberAnimTextView getTvPercent() {
        return numberAnimTextView;
    }

    /**
     * Replaces only the field. The view built and added in initView stays on screen.
     */
    public void setTvPercent(RaiseNumberAnimTextView tvPercent) {
        this.numberAnimTextView = tvPercent;
    }

    public boolean isScanFinished() {
        return isScanFinish;
    }

    public void setScanFinished(boolean scanFinish) {
        this.isScanFinish = scanFinish;
    }

    public MemoryScanningView(Context context) {
        this(context, null);
    }

    public MemoryScanningView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MemoryScanningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Children are added in this order: the stacked ring area, then the label, then the counter.
     * Inside the RelativeLayout, later children draw on top, so the ring covers the round image,
     * which covers the ball.
     */
    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        LayoutParams relativeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The 25dp bottom margin separates the ring area from the label below it.
        relativeLayoutParams.bottomMargin = SetupDimention.convertDpToPixel(context, 25f);
        addView(relativeLayout, relativeLayoutParams);

        ballView = new NoxBallView(context);
        // Used as padding on all four sides of the scanning image, so its icon gets 236 − 2×45 =
        // 146dp of the 236dp circle.
        int dp45 = SetupDimention.convertDpToPixel(context, 45f);
        RelativeLayout.LayoutParams ballViewParams = null;

        // The ball fills the width and wraps its height, centred behind the two images.
        ballViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        ballViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        relativeLayout.addView(ballView, ballViewParams);
        RelativeLayout.LayoutParams ivScanningParams = new RelativeLayout.LayoutParams((int) SetupDimention.convertDpToPixelf(236f), (int) SetupDimention.convertDpToPixelf(236f));
        ivScanningParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivScanning = new ImageView(context);
        ivScanning.setPadding(dp45, dp45, dp45, dp45);
        // set hinh ben ngoai
        ivScanning.setImageResource(R.drawable.ic_ram_scanning);
        ivScanning.setBackground(Utils.getDrawable(context, R.drawable.bg_round_main));
        relativeLayout.addView(ivScanning, ivScanningParams);

        ivLoading = new ImageView(context);
        RelativeLayout.LayoutParams ivLoadingParams = null;

        // 1dp smaller than the scanning image, and centred on the same point.
        ivLoadingParams = new RelativeLayout.LayoutParams((int) SetupDimention.convertDpToPixelf(235f), (int) SetupDimention.convertDpToPixelf(235f));

        ivLoadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        //set hinh vong quay
        ivLoading.setImageResource(R.drawable.rotate);
        relativeLayout.addView(ivLoading, ivLoadingParams);
        TextView textView = new TextView(context);
        textView.setText(R.string.saving_memory_scannig);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        textView.setTextColor(Utils.getColorInt(context, R.color.color_text_light));
        textView.setGravity(Gravity.CENTER);
        addView(textView);
        int relativeLayoutChildCount= relativeLayout.getChildCount();
        for (int i = 0; i < relativeLayoutChildCount; i++) {
            View view = relativeLayout.getChildAt(i);
            if (!(view instanceof TextView) && !(view instanceof NoxBallView)) {

                view.getLayoutParams().height = (int) (((float) view.getLayoutParams().height) * 1.0f);
                view.getLayoutParams().width = (int) (((float) view.getLayoutParams().width) * 1.0f);
            }

        }
        numberAnimTextView = new RaiseNumberAnimTextView(context);
        // Asks the counter to animate to 87 over 3000 ms. With the suffix it reads "87%" at the
        // end.
        numberAnimTextView.setNumberWithAnim(87, 3000L);
        numberAnimTextView.setSuffix("%");
        numberAnimTextView.setAnimEndListener(new RaiseNumberAnimTextView.Listener() {
            @Override
            public void onStart(float value) {

            }

            @Override
            public void onFinish() {
                // The only place the view marks itself finished on its own, so isScanFinished
                // stays false until the counter animation ends.
                setScanFinished(true);
            }
        });
        numberAnimTextView.setGravity(Gravity.CENTER);
        numberAnimTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
        numberAnimTextView.setTextColor(Utils.getColorInt(context, R.color.color_text_light));
        addView(numberAnimTextView);
    }

    /**
     * Safe to call repeatedly. The animator is built once, and start is skipped while it runs, so
     * the spin is not restarted mid-turn.
     */
    public void startAnimation() {
        if (animator == null) {
            // Going from 359 to 0 turns the ring counter-clockwise. The linear interpolator
            // keeps the speed even across repeats.
            animator = ObjectAnimator.ofFloat(ivLoading, "rotation", 359.0f, 0.0f);
            // 359° per 3000 ms is about 120° per second, repeating without end until cancelled.
            animator.setDuration(3000L);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
        }
        if (!animator.isStarted()) {
            animator.start();
        }


    }

    /**
     * Stops the spin at its current angle and keeps the animator. Because isStarted is then false,
     * a later startAnimation starts it again.
     */
    public void cancelAnimation() {
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
    }

}
