/*
 * Draws a horizontal progress bar: a solid background colour with a translucent white rectangle
 * filling from the left edge to the set percentage of the width.
 */
package com.misavan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.misavan.R;

public class JunkProgress extends View {

    private Paint paintProcess;
    /**
     * Percentage of the width to fill, 50 until setProgress is called; values are not clamped.
     */
    private int precent = 50;
    private RectF rectF;
    private int width;
    private int height;

    public JunkProgress(Context context) {
        super(context);
        initProcess();
    }

    public JunkProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProcess();
    }

    public JunkProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProcess();
    }

    private void initProcess(){
        paintProcess = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintProcess.setColor(Color.WHITE);
        paintProcess.setStyle(Paint.Style.FILL);
        // Alpha 50 of 255 makes the white fill about one fifth opaque over the background colour.
        paintProcess.setAlpha(50);
        paintProcess.setStrokeWidth(0.1f);
    }

    private void rect(){
        // Before the first size change width and height are 0, so no rectangle is built yet and
        // onDraw builds it later.
        if (width == 0 || height == 0)
            return;
        // e.g. width 400 and precent 25 give a rectangle from x 0 to 100 over the full height.
        rectF = new RectF(0, 0, precent * width / 100f, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(getResources().getColor(R.color.mintegral_nativex_por_cta_bg_pre));
        if (width == 0 || height == 0)
            return;
        // Covers setProgress having run before layout, when rect() returned without building
        // anything.
        if (rectF == null){
            rect();
        }
        canvas.drawRect(rectF, paintProcess);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only stores the size; the rectangle is recomputed by the next setProgress, or built on
        // the first draw if none exists yet.
        width = w;
        height = h;
    }


    public void setProgress(int precent){
        this.precent = precent;
        rect();
        invalidate();
    }
}
