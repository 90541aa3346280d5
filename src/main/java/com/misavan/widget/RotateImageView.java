package com.misavan.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Spins itself forever, one full turn per duration.
 */
public class RotateImageView extends ImageView {
    private boolean isClockwise;
    private long duration;
    private ValueAnimator valueAnimator;

    public RotateImageView(Context context) {
        super(context);
    }

    /**
     * Only the attribute constructors start the rotation. The one-argument constructor stays still
     * until setAnimation is called.
     */
    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        duration = 3000;
        setAnimation();
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        duration = 3000;
        setAnimation();
    }

    /**
     * The animator is built once, so later setDuration or setClockwise calls do not change it. A
     * cancelled animator is restarted as it is.
     */
    public void setAnimation() {
        if (valueAnimator == null) {
            if (isClockwise){
                // Goes from 0 to 359 degrees, turning clockwise.
                valueAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, 359);
            } else {
                // Goes from 359 to 0 degrees, turning counterclockwise.
                valueAnimator = ObjectAnimator.ofFloat(this, "rotation", 359, 0);
            }
            valueAnimator.setDuration(duration);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setInterpolator(new LinearInterpolator());
        }
        if (valueAnimator != null && !valueAnimator.isStarted()) {
            valueAnimator.start();
        }
    }

    public void cancelAnimation() {
        if (valueAnimator != null && valueAnimator.isStarted()) {
            valueAnimator.cancel();
        }
    }

    /**
     * A rotation that detaching cancelled turns again once attached; a view never set spinning
     * stays still.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (valueAnimator != null) setAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    public RotateImageView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public RotateImageView setClockwise(boolean isClockwise) {
        this.isClockwise = isClockwise;
        return this;
    }
}
