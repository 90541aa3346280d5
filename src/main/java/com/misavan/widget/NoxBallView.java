/*
 * Draws two concentric stroked circles in two colour resources, sizing itself from the screen
 * width instead of from its parent. onMeasure stores resize and the square side in fields that
 * onDraw reads for the centre and both radii, so each draw uses the values from the latest measure
 * pass.
 */
package com.misavan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.misavan.R;
import com.misavan.utils.SetupDimention;
import com.misavan.utils.Utils;

public class NoxBallView extends View {

    private boolean isScan, isCheck;
    private Paint paint;
    private int colorBlue, colorBlue1, colorWhite;
    private int width = 185, height = 185;
    private float resize = 151;

    public NoxBallView(Context context) {
        this(context, null);
    }

    public void setHasSmallCircle(boolean hasSmallCircle) {
        isCheck = hasSmallCircle;
        invalidate();
    }

    /**
     * Colours come from resources, and the one paint is set to STROKE with a width of
     * SetupDimention.convertDpToPixelf(1) truncated to int, so both circles are drawn as outlines.
     */
    public NoxBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorBlue = Utils.getColorInt(context, R.color.color_circle2);
        colorBlue1 = Utils.getColorInt(context, R.color.color_circle1);
        colorWhite = Color.parseColor("#66ffffff");
        isCheck = true;
        isScan = false;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((int) SetupDimention.convertDpToPixelf(1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = getResources().getDisplayMetrics().widthPixels;
        resize = widthSize/2/getResources().getDisplayMetrics().density- 20;
        resize = Math.min(resize, 150);
        width = (int) SetupDimention.convertDpToPixelf(resize * 2.8f);
        height = width;
        setMeasuredDimension(width, height);
    }

    public void setScanning(boolean scanning) {
        isScan = scanning;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(colorBlue);
        canvas.drawCircle(width/2, height/2, SetupDimention.convertDpToPixelf(resize), paint);

        paint.setColor(colorBlue1);
        canvas.drawCircle(width/2, height/2, SetupDimention.convertDpToPixelf(resize - 17), paint);
    }
}
