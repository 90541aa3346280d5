/*
 * Abstract base for an animation controller that reports progress, finish and a follow-up step
 * through OnListener. Subclasses get the context and, from the numeric constructor, a number and a
 * percentage to work with.
 */
package com.misavan.widget;

import android.content.Context;
import android.view.ViewGroup;

import com.misavan.module.memory.model.MemoryBean;

public abstract class InitAnimation {

    public abstract void setListener(OnListener onListener);

    public interface OnListener {

        void onProgress();

        void onFinish();

        void onFinishIntent();
    }

    public InitAnimation(Context context, long number, int numberPercent) {
        this.context = context;
        this.number = number;
        this.numberPercent = numberPercent;
    }

    /**
     * Keeps only the context; the two string arguments are not stored, so number and numberPercent
     * stay 0.
     */
    public InitAnimation(Context context, String number, String numberPercent) {
        this.context = context;
    }

    public abstract void onStart();

    public abstract void isCheck(boolean isCheck);
    public abstract void cancel();

    public abstract void cancelAnim();
    public abstract void setLayout(ViewGroup allLayout);
    public abstract void cancelAnim(MemoryBean memoryBean, int id);

    public abstract void finish();

    protected Context context;
    protected long number = 0;
    protected int numberPercent = 0;
}
