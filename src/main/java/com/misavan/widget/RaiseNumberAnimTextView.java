/*
 * Shows an integer that counts up to a target over a given time with linear timing, and appends an
 * optional suffix to any text that is set. setNumberWithAnim replaces any current animator. On
 * each frame the value goes through setText, is stored in currentValue and is reported to the
 * listener, and the end reports onFinish. currentValue is only written while a listener is set, so
 * without one each new count starts again from the value stored earlier.
 */
package com.misavan.widget;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

public class RaiseNumberAnimTextView extends TextView {
    private String suffix;
    private Listener mListener;
    private ValueAnimator animator;
    private TimeInterpolator timeInterpolator = new LinearInterpolator();
    private volatile int currentValue;

    public RaiseNumberAnimTextView(Context context) {
        super(context);
    }

    public RaiseNumberAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RaiseNumberAnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only a target above currentValue starts a count, and equal or lower targets change nothing.
     * Example: from 0, a call with 100 and 1000 counts 0 to 100 over one second.
     */
    public void setNumberWithAnim(int number, long duration) {
        if (currentValue < number) {
            cancel();
            this.animator = ValueAnimator.ofInt(currentValue, number);
            setAnimator(animator, duration);
        }
    }

    /**
     * Listeners are removed before cancel so that the end callback, which cancel also triggers,
     * does not report onFinish. An animator that is not running is just dropped.
     */
    public void cancel() {
        if (animator != null) {
            if (this.animator.isRunning()) {
                this.animator.removeAllListeners();
                this.animator.removeAllUpdateListeners();
                this.animator.cancel();
            }
            this.animator = null;
        }
    }

    public void pause() {
        if (this.animator != null && this.animator.isRunning()) {
            this.animator.pause();
        }
    }

    public void resume() {
        if (this.animator != null && this.animator.isRunning()) {
            this.animator.resume();
        }
    }

    private void setAnimator(ValueAnimator animator, long duration) {
        if (animator != null) {
            animator.setDuration(duration);
            this.animator.setInterpolator(timeInterpolator);
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setText(animation.getAnimatedValue().toString());
                    if (mListener != null) {
                        currentValue = (int) animation.getAnimatedValue();
                        mListener.onStart(currentValue);
                    }
                }
            });
            this.animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mListener != null) {
                        mListener.onFinish();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            this.animator.start();
        }
    }

    public void setAnimEndListener(Listener mListener) {
        this.mListener = mListener;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // This applies to every setText call, including the animator's. Text set from the TextView
        // constructor passes unchanged, since suffix is still null at that point.
        super.setText(TextUtils.isEmpty(suffix) ? text : text + suffix, type);
    }

    public interface Listener {
        void onFinish();

        /**
         * Receives each animated integer, widened to float.
         */
        void onStart(float number);
    }
}
