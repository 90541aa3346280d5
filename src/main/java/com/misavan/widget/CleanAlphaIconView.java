/*
 * A custom View that copies the icons from a MemoryBean list and spaces them evenly on a circle
 * around its centre. While a two-second ValueAnimator runs, it draws them with a shrinking radius
 * and falling alpha. setBallIconRes supplies the icons and triggers a redraw. start drives
 * progress from 0 to 1, and each animation frame calls invalidate so that onDraw reads the new
 * progress. Cancelling on detach stops frames once the view leaves its window.
 */
package com.misavan.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.misavan.module.memory.model.MemoryBean;
import com.misavan.utils.SetupDimention;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the icons of the apps being hibernated on a ring around the centre. After start() they
 * move to the centre while fading out.
 */
public class CleanAlphaIconView extends View {

    private final List<Drawable> icons = new ArrayList<>();
    private final int iconSize;
    private float progress = 0f;
    private ValueAnimator animator;

    public CleanAlphaIconView(Context context) {
        super(context);
        iconSize = SetupDimention.convertDpToPixel(context, 40);
    }

    public void setBallIconRes(List<MemoryBean> list) {
        icons.clear();
        for (MemoryBean bean : list) {
            if (bean.icon != null) {
                // Each icon is a mutated copy taken from its constant state, so the setAlpha calls
                // in onDraw leave the shared drawable untouched. A drawable without a constant
                // state is used as it is.
                icons.add(bean.icon.getConstantState() != null
                        ? bean.icon.getConstantState().newDrawable().mutate() : bean.icon);
            }
        }
        invalidate();
    }

    /**
     * Restarts the fade from fully shown icons; each call replaces the running animation.
     */
    public void start() {
        if (animator != null) {
            animator.cancel();
        }
        // At the end value of 1 both the radius and the alpha reach 0, so nothing stays visible
        // when the animation finishes.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        // Reset before starting, so a restart shows full icons even before the first frame
        // arrives.
        progress = 0f;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = icons.size();
        if (n == 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The ring shrinks to the centre as the icons fade.
        float radius = Math.min(getWidth(), getHeight()) / 3f * (1f - progress);
        int half = iconSize / 2;
        // For example, progress 0.25 gives (int) (255 * 0.75) = 191.
        int alpha = (int) (255 * (1f - progress));
        for (int i = 0; i < n; i++) {
            // Angle 0 points right of the centre, and y grows downward. With n = 4 the icons sit
            // right, below, left and above.
            double angle = 2 * Math.PI * i / n;
            int x = (int) (cx + radius * Math.cos(angle));
            int y = (int) (cy + radius * Math.sin(angle));
            Drawable icon = icons.get(i);
            // Each icon gets an iconSize square centred on its point on the ring.
            icon.setBounds(x - half, y - half, x + half, y + half);
            icon.setAlpha(alpha);
            icon.draw(canvas);
        }
    }
}
