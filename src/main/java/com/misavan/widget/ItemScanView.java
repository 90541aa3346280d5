/*
 * A vertical item made of an inflated circular scan badge above a caption label. startScan spins
 * the badge's ring endlessly until cancelScan stops and hides it. showNumber writes a count into
 * the result side and flips the scan side out while the result side flips in. changeIconToRed
 * swaps the icon, background, ring and caption colour in one call.
 */
package com.misavan.widget;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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

public class ItemScanView extends LinearLayout {

    private long duration;

    private ObjectAnimator animator;
    private ImageView ivScanning;
    private RelativeLayout rlLayoutScanView;
    private TextView tvView;
    private ImageView ivIcon;

    private RelativeLayout rlScan;
    private RelativeLayout rlResult;
    private TextView tvNumberVirus;
    private ImageView ivScanBackground;
    private AnimatorSet flipIn;
    private AnimatorSet flipOut;

    private Context context;

    public ItemScanView(Context context) {
        this(context, null);
    }

    /**
     * All child setup happens here; the one-argument constructor reaches it through this(context,
     * null), while the three-argument constructor only calls super.
     */
    public ItemScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        duration = 1000;
        this.context = context;

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // Inflated with no parent, so the layout's root takes the 50dp by 50dp params passed to
        // addView below.
        rlLayoutScanView = (RelativeLayout) View.inflate(context, R.layout.item_scanview, null);

        int wHeight = SetupDimention.convertDpToPixel(context, 50);
        addView(rlLayoutScanView, new LayoutParams(wHeight, wHeight));

        tvView = new TextView(context);

        tvView.setGravity(Gravity.CENTER);
        tvView.setTextColor(getResources().getColor(R.color.color_text_main));
        tvView.setPadding(0, SetupDimention.convertDpToPixel(context, 5), 0, 0);
        tvView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(tvView);

        // These lookups work only because rlLayoutScanView was added as a child above, since
        // findViewById searches this view's subtree.
        ivScanning = findViewById(R.id.iv_circle);
        ivIcon = findViewById(R.id.iv_icon);

        tvNumberVirus = findViewById(R.id.tv_num);
        rlScan = findViewById(R.id.rl_scan);
        rlResult = findViewById(R.id.rl_result);
        ivScanBackground = findViewById(R.id.iv_scan_background);
    }

    public ItemScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ItemScanView setItemLayout(int imagePath, String contentText) {
        tvView.setText(contentText);
        ivIcon.setImageResource(imagePath);
        return this;
    }

    public void changeIconToRed(int imagePath) {

        ivIcon.setImageResource(imagePath);
        ivScanBackground.setImageResource(R.drawable.bg_scan_view_red);
        ivScanning.setImageResource(R.drawable.bg_scanning_red);

        tvView.setTextColor(getResources().getColor(R.color.color_text_scan_virus));
    }

    public void startScan() {
        ivScanning.setVisibility(View.VISIBLE);

        // The animator is built once, so it keeps the duration set before the first startScan;
        // later setDuration calls do not change it.
        if (animator == null) {

            // Each repeat restarts at 0, so the end angle 359 and the start angle sit one degree
            // apart.
            animator = ObjectAnimator.ofFloat(ivScanning, "rotation", 0f, 359f);
            animator.setDuration(duration);
            animator.setRepeatCount(ValueAnimator.INFINITE);// infinite
            animator.setInterpolator(new LinearInterpolator());

        }
        // The isStarted check stops repeated startScan calls from restarting a spin already
        // running.
        if (animator != null && !animator.isStarted())
            animator.start();

    }

    public void cancelScan() {
        ivScanning.setVisibility(View.GONE);
        // The ring is hidden even when no animator exists yet; the cancelled animator is kept so
        // startScan can start it again.
        if (animator != null && animator.isStarted())
            animator.cancel();
    }

    public ItemScanView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void showNumber(int number) {
        tvNumberVirus.setText(String.valueOf(number));
        changeAnimText();
    }

    private void changeAnimText() {
        // Fresh animator sets are loaded on every call, so each showNumber runs a new flip from
        // the animation resources.
        flipIn = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.anim.flip_anim_in);
        flipOut = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.anim.flip_anim_out);

        setCameraDistances();

        flipOut.setTarget(rlScan);
        flipIn.setTarget(rlResult);

        flipOut.start();
        flipIn.start();
        rlResult.setVisibility(VISIBLE);
    }

    private void setCameraDistances() {
        float scale = getResources().getDisplayMetrics().density;
        // e.g. density 2.0 gives 3200; a larger camera distance flattens the perspective of the
        // flip rotation.
        float cameraDist = scale * 1600;

        rlScan.setCameraDistance(cameraDist);
        rlResult.setCameraDistance(cameraDist);
    }
}
