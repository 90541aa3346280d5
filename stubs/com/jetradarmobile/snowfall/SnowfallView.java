// Working replacement of the Snowfall library's view, written for this project from its caller
// (cpucooler/ui/CpuCoolerActivity): a view that draws snowflakes falling while it is shown.
package com.jetradarmobile.snowfall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class SnowfallView extends View {

    private static final int FLAKES = 80;

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float[] x = new float[FLAKES];
    private final float[] y = new float[FLAKES];
    private final float[] radius = new float[FLAKES];
    private final float[] speed = new float[FLAKES];
    private final float[] drift = new float[FLAKES];
    private long lastFrame;

    public SnowfallView(Context context) {
        this(context, null);
    }

    public SnowfallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setColor(0xFFFFFFFF);
        paint.setAlpha(200);
    }

    /** Gives flake i a new size, speed and drift, at a random height or just above the top. */
    private void spawn(int i, boolean anywhere) {
        radius[i] = (1.5f + random.nextFloat() * 3) * density;
        speed[i] = (40 + random.nextFloat() * 120) * density;
        drift[i] = (random.nextFloat() - 0.5f) * 30 * density;
        x[i] = random.nextFloat() * getWidth();
        y[i] = anywhere ? random.nextFloat() * getHeight() : -radius[i];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < FLAKES; i++) {
            spawn(i, true);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The flakes resume where they were instead of jumping over the hidden time.
        lastFrame = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        float seconds = lastFrame == 0 ? 0 : Math.min(now - lastFrame, 100) / 1000f;
        lastFrame = now;
        for (int i = 0; i < FLAKES; i++) {
            y[i] += speed[i] * seconds;
            x[i] += drift[i] * seconds;
            if (y[i] - radius[i] > getHeight() || x[i] < -radius[i] || x[i] > getWidth() + radius[i]) {
                spawn(i, false);
            }
            canvas.drawCircle(x[i], y[i], radius[i], paint);
        }
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
