/*
 * A layout built in code with no XML: a 236 dp round CPU badge with a 235 dp ring image centred
 * over it in a RelativeLayout, and a caption underneath. startAnimation spins the ring. The views
 * are made once in the constructor; the animator is made on the first start and kept.
 */
package com.misavan.module.cpucooler.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.R;
import com.misavan.utils.SetupDimention;
import com.misavan.utils.Utils;

/**
 * Scanning screen of the CPU cooler, built like MemoryScanningView: a rotating ring around a CPU
 * icon, and a caption below.
 */
public class CpuCoolerScanningView extends LinearLayout {
    private final Context context;
    private ImageView ivLoading;
    private ObjectAnimator animator;

    public CpuCoolerScanningView(Context context) {
        // Every constructor ends in the three-argument one, so initView runs once whichever is
        // used, including inflation from XML.
        this(context, null);
    }

    public CpuCoolerScanningView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CpuCoolerScanningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        LayoutParams relativeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The 25 dp bottom margin is the gap between the ring and the caption.
        relativeLayoutParams.bottomMargin = SetupDimention.convertDpToPixel(context, 25f);
        addView(relativeLayout, relativeLayoutParams);

        int dp45 = SetupDimention.convertDpToPixel(context, 45f);
        RelativeLayout.LayoutParams ivCpuParams = new RelativeLayout.LayoutParams((int) SetupDimention.convertDpToPixelf(236f), (int) SetupDimention.convertDpToPixelf(236f));
        ivCpuParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView ivCpu = new ImageView(context);
        // A 45 dp padding on each side leaves the CPU picture 146 dp wide inside the 236 dp round
        // background.
        ivCpu.setPadding(dp45, dp45, dp45, dp45);
        ivCpu.setImageResource(R.drawable.ic_cpu_scanning);
        ivCpu.setBackground(Utils.getDrawable(context, R.drawable.bg_round_main));
        relativeLayout.addView(ivCpu, ivCpuParams);

        // The ring is added after the icon, so it is drawn on top of it.
        ivLoading = new ImageView(context);
        RelativeLayout.LayoutParams ivLoadingParams = new RelativeLayout.LayoutParams((int) SetupDimention.convertDpToPixelf(235f), (int) SetupDimention.convertDpToPixelf(235f));
        ivLoadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivLoading.setImageResource(R.drawable.rotate);
        relativeLayout.addView(ivLoading, ivLoadingParams);

        TextView textView = new TextView(context);
        textView.setText(R.string.cpu_scanning);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        textView.setTextColor(Utils.getColorInt(context, R.color.color_text_light));
        textView.setGravity(Gravity.CENTER);
        addView(textView);
    }

    /**
     * Turns the ring without end; calling it again while it runs does nothing.
     */
    public void startAnimation() {
        // The animator is made once and reused, so its target and settings are set only on the
        // first call.
        if (animator == null) {
            // Going from 359 to 0 degrees turns the ring counter-clockwise, one full turn every
            // 3000 ms at a steady speed through the linear interpolator.
            animator = ObjectAnimator.ofFloat(ivLoading, "rotation", 359.0f, 0.0f);
            animator.setDuration(3000L);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
        }
        // If the animator has been cancelled or has ended, it is not started, so this runs it
        // again from 359 degrees.
        if (!animator.isStarted()) {
            animator.start();
        }
    }
}
