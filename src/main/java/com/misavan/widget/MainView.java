/*
 * Draws two concentric translucent rings that grow outward from the centre frame by frame, each
 * with a fill and a stroke, and restart at 115dp once the first passes half the view width. Every
 * draw advances both radii by different steps, recomputes the fade from the first ring's radius
 * and calls invalidate so the next frame follows. onMeasure sets the size that the centre and the
 * restart limit are taken from.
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

public class MainView extends View {

    private int mCircle;

    /**
     * Radius and alpha of the faster ring; its alpha also sets the slower ring's alpha and both
     * stroke paints.
     */
    SetSizeAlpha mSetSizeAlpha;
    /**
     * Radius and alpha of the slower ring.
     */
    SetSizeAlpha mSetSizeAlpha1;

    private Paint mCircleInPaint;
    private Paint mCircleOutPaint;
    private Paint mCircleInPaint1;
    private Paint mCircleOutPaint1;


    private boolean isCheck;
    private int color;
    private Context context;

    // save widthView and heightView
    private float mWidthView;
    private float mHeightView;

    // radius growth per frame
    private float mCircleSize;
    private float mCircleSize1;

    public MainView(Context context) {
        this(context, null);
    }

    public MainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSetSizeAlpha = new SetSizeAlpha((int) SetupDimention.convertDpToPixelf(115), 255);
        mSetSizeAlpha1 = new SetSizeAlpha((int) SetupDimention.convertDpToPixelf(115), 255);

        color = context.getResources().getColor(R.color.white_transparent_10);
        // The first ring grows 0.65dp per frame and the second 0.28dp, so the gap between them
        // widens each frame until both restart together.
        mCircleSize = SetupDimention.convertDpToPixelf(0.65f);
        mCircleSize1 = SetupDimention.convertDpToPixelf(0.28f);

        mCircle = 10;
        isCheck = true;

        this.context = getContext();

        float toPixel = SetupDimention.convertDpToPixel(this.context, 1);
        mCircleInPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCircleInPaint.setColor(color);
        mCircleInPaint.setAntiAlias(true);
        mCircleInPaint.setStrokeWidth(toPixel);
        mCircleInPaint.setStyle(Paint.Style.FILL);

        mCircleOutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only the first ring's outline uses the primary colour; the other three paints share the
        // same translucent colour.
        mCircleOutPaint.setColor(this.context.getResources().getColor(R.color.colorPrimary));
        mCircleOutPaint.setAntiAlias(true);
        mCircleOutPaint.setStrokeWidth(toPixel);
        mCircleOutPaint.setStyle(Paint.Style.STROKE);

        mCircleInPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCircleInPaint1.setColor(color);
        mCircleInPaint1.setAntiAlias(true);
        mCircleInPaint1.setStrokeWidth(toPixel);
        mCircleInPaint1.setStyle(Paint.Style.FILL);

        mCircleOutPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCircleOutPaint1.setColor(color);
        mCircleOutPaint1.setAntiAlias(true);
        mCircleOutPaint1.setStrokeWidth(toPixel);
        mCircleOutPaint1.setStyle(Paint.Style.STROKE);

        mCircle = SetupDimention.convertDpToPixel(this.context, mCircle);

        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        draw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        this.mCircleInPaint.setAlpha(mSetSizeAlpha.alpha);
        // Stroke paints get twice the fill alpha, so outlines stay more visible than the fills as
        // the rings fade.
        this.mCircleOutPaint.setAlpha(mSetSizeAlpha.alpha * 2);
        this.mCircleOutPaint1.setAlpha(mSetSizeAlpha.alpha * 2);

        float centerX = mWidthView / 2f;
        float centerY = mHeightView / 2f;
        canvas.drawCircle(centerX, centerY, mSetSizeAlpha.size, mCircleInPaint);
        canvas.drawCircle(centerX, centerY, mSetSizeAlpha.size, mCircleOutPaint);

        this.mCircleInPaint1.setAlpha(mSetSizeAlpha1.alpha);

        canvas.drawCircle(centerX, centerY, mSetSizeAlpha1.size, mCircleOutPaint1);
        canvas.drawCircle(centerX, centerY, mSetSizeAlpha1.size, mCircleInPaint1);
        // Restart puts both radii back to 115dp together; the alpha keeps its last value until the
        // next growth frame recomputes it. If half the width is below 115dp, every frame takes
        // this branch and the rings stay at 115dp.
        if (mSetSizeAlpha.size > mWidthView / 2) {
            mSetSizeAlpha.size = (int) SetupDimention.convertDpToPixelf(115);
            mSetSizeAlpha1.size = (int) SetupDimention.convertDpToPixelf(115);
        } else {
            if (isCheck) {
                // Alpha falls linearly from 63 at the centre to 0 at the edge: with width 300 and
                // size 75, i is 75 * 255 / 150 = 127.5, and (255 - 127.5) * 0.25 truncates to 31.
                double i = (double) mSetSizeAlpha.size * (255.0 / ((double) mWidthView / 2.0));
                mSetSizeAlpha.alpha = (int) ((255.0 - i) * 0.25);
                // Both rings share the first ring's alpha, so the slower ring fades by the faster
                // ring's distance from the centre.
                mSetSizeAlpha1.alpha = mSetSizeAlpha.alpha;
            }
            mSetSizeAlpha.size += mCircleSize;
            mSetSizeAlpha1.size += mCircleSize1;
        }
        invalidate();
        canvas.restore();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float width = 0;
        float height = 0;
        // Any mode other than EXACTLY, such as wrap_content or unspecified, ignores the spec size
        // and uses 120dp.
        if (widthMode == MeasureSpec.EXACTLY) {

            width = widthSize;
            mWidthView = width;
        } else {
            width = SetupDimention.convertDpToPixel(context, 120);
            mWidthView = width;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
            mHeightView = height;
        } else {
            height = SetupDimention.convertDpToPixel(context, 120);
            mHeightView = height;
        }

        // Width becomes the larger of the two dimensions. Height is two thirds of the height above
        // (the spec's when exact, 120dp otherwise). For example, an exact 300x300 spec measures as
        // 300x200.
        mWidthView = (int) Math.max(width, height);
        mHeightView = (height / 1.5F);
        setMeasuredDimension((int) mWidthView, (int) mHeightView);
    }

    class SetSizeAlpha {
        /**
         * Current radius in pixels; a float so the sub-pixel steps per frame accumulate.
         */
        float size;

        /**
         * Fill alpha from 0 to 255; the stroke paints receive twice this value.
         */
        public int alpha;

        SetSizeAlpha(int size, int alpha) {
            this.size = size;
            this.alpha = alpha;
        }

        @Override
        public String toString() {
            return "Circle{" + "width=" + size + ", alpha=" + alpha + '}';
        }
    }
}
