// Working replacement of the IndicatorSeekBar library, written for this project from its caller
// (speedgame/ui/QualityActivity): a horizontal seek bar that stops only at its ticks and shows its
// value above the thumb. It reads the framework attributes android:max (default 100) and
// android:stepSize (the distance between ticks, default 1) from its layout.
package com.warkiz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar from 0 to max whose value snaps to the nearest multiple of step, drawn as a track
 * with tick dots, a thumb and the rounded value above it; unlike the IndicatorSeekBar library,
 * which reads its own isb_ attributes and has a settable minimum, this stub reads only android:max
 * and android:stepSize and its minimum is fixed at 0.
 */
public class IndicatorSeekBar extends View {

    private static final int TRACK_COLOR = 0xFFCFD8DC;
    private static final int PROGRESS_COLOR = 0xFF29B6F6;

    private final float max;
    private final float step;
    private final float thumbRadius;
    private final float tickRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // obtainStyledAttributes needs the ids ascending: max (0x01010136) before stepSize (0x01010146).
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max, android.R.attr.stepSize});
        int readMax = array.getInt(0, 100);
        float readStep = array.getFloat(1, 1);
        array.recycle();
        max = readMax > 0 ? readMax : 100;
        step = readStep > 0 ? readStep : 1;
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 9 * density;
        tickRadius = 3 * density;
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(PROGRESS_COLOR);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /** Moves the bar to the tick nearest to progress. */
    public void setProgress(float progress) {
        this.progress = snap(progress);
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    private float snap(float value) {
        float stop = Math.round(Math.max(0, Math.min(max, value)) / step) * step;
        return Math.min(max, stop);
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        return Math.max(1, getWidth() - getPaddingRight() - thumbRadius - trackLeft());
    }

    private float xOf(float value) {
        return trackLeft() + trackWidth() * value / max;
    }

    private float trackY() {
        return getHeight() - getPaddingBottom() - thumbRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int height = (int) (getPaddingTop() + textPaint.getFontSpacing() + 4 * density + 2 * thumbRadius + getPaddingBottom());
        setMeasuredDimension(resolveSize((int) (200 * density), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    seekTo(event.getX());
                }
                setPressed(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return false;
        }
    }

    /** Moves to the tick nearest to the touch and reports it when it is another tick. */
    private void seekTo(float x) {
        float value = snap((x - trackLeft()) / trackWidth() * max);
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        if (listener != null) {
            // The library's SeekParams also carries the float progress and whether the user moved
            // the bar; here it holds only the rounded value.
            listener.onSeeking(new SeekParams(Math.round(progress)));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = trackY();
        float thumbX = xOf(progress);
        paint.setColor(TRACK_COLOR);
        canvas.drawLine(trackLeft(), y, xOf(max), y, paint);
        paint.setColor(PROGRESS_COLOR);
        canvas.drawLine(trackLeft(), y, thumbX, y, paint);
        if (max / step <= 50) {
            for (float tick = 0; tick <= max; tick += step) {
                paint.setColor(tick <= progress ? PROGRESS_COLOR : TRACK_COLOR);
                canvas.drawCircle(xOf(tick), y, tickRadius, paint);
            }
        }
        paint.setColor(PROGRESS_COLOR);
        canvas.drawCircle(thumbX, y, thumbRadius, paint);
        canvas.drawText(String.valueOf(Math.round(progress)), thumbX, y - thumbRadius - textPaint.descent() - 2 * getResources().getDisplayMetrics().density, textPaint);
    }
}
