/*
 * Draws a ring made of a fill, a rim and two contour outlines, plus a bar arc and centred text,
 * all configured from XML attributes. onMeasure forces a square. onSizeChanged builds three
 * concentric rectangles and loads the colour and size fields into the paints that onDraw uses.
 * While isSpinning is set, each onDraw calls spin, which moves percent and posts the next redraw
 * after delayMillis; this loop ends when setProgress clears the flag. The overridden padding
 * getters return this class's own fields, so measuring and layout use those values rather than the
 * View's padding.
 */
package com.misavan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.misavan.R;

/**
 * A ring whose bar sweeps percent degrees from startAngle, or spins a fixed-length arc while
 * isSpinning is set.
 */
public class WheelProgressBar extends View {

    /**
     * Shared by both contour outlines, the one outside the rim and the one inside it.
     */
    private Paint countourPaint = new Paint();
    /**
     * The bar and rim centre line: the padded square inset by half the bar width. Replaced in
     * setSize.
     */
    private RectF rectF = new RectF();
    private RectF countourRect = new RectF();
    private RectF innerRect = new RectF();

    /**
     * Degrees added to or taken from percent on each spin frame.
     */
    private int spinSpeed = 2;
    private int delayMillis = 0;
    /**
     * Bar sweep in degrees when static, or the rotating start offset while spinning.
     */
    private int percent = 0;

    /**
     * One entry per line given to setText. An empty array draws no text.
     */
    private String[] listTextPaint = new String[]{};

    boolean isSpinning = false;
    boolean isProgress = true;
    /**
     * Read only in setView: true gives the bar round ends, false gives butt ends.
     */
    boolean isCap = false;

    private int heightView = 0;
    private int widthView = 0;

    /**
     * Fixed sweep in degrees of the arc drawn while spinning.
     */
    private float bar_Length = 120;
    private int barWidth = 20;
    private int rimWidth = 20;
    private int textSize = 60;

    private float contourSize = Float.intBitsToFloat(1);
    private float startAngle = Float.intBitsToFloat(1);
    private float sweepAngle = 360;
    private int maxprogress = 360;

    /**
     * Returned by the overridden getPadding* methods below, so onMeasure and setSize use these
     * values, 5 px each by default.
     */
    private int paddingTop = 5;
    private int paddingBotom = 5;
    private int paddingLeft = 5;
    private int paddingRight = 5;

    private int barColor = 0xFF000000;
    /**
     * A colour value of 0 is fully transparent, so the contour and fill arcs are invisible unless
     * the attributes set them.
     */
    private int contourColor = 0;
    private int circleColor = 0;
    private int rimColor = 0xFF000000;
    private int textColor = 0xFFFFFFFF;

    private Paint barPaint = new Paint();
    private Paint circlePaint = new Paint();
    private Paint rimPaint = new Paint();
    private Paint textPaint = new Paint();

    /**
     * The indices in readAttributes are positions in this array (0 barColor through 16 textSize), so
     * its order must stay in step with them.
     */
    public static final int[] WheelProgressBar = {R.attr.barColor, R.attr.barWidth, R.attr.bar_Length, R.attr.circleColor, R.attr.contourColor, R.attr.contourSize, R.attr.delayMillis, R.attr.maxprogress, R.attr.pw_radius, R.attr.rimColor, R.attr.rimWidth, R.attr.spinSpeed, R.attr.startAngle,
            R.attr.sweepAngle, R.attr.text, R.attr.textColor, R.attr.textSize};

    public WheelProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TypedArray is recycled inside readAttributes.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, WheelProgressBar);
        readAttributes(typedArray);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 400×300 with padding 5 on each side gives content 390×290. That is cut to
        // 290×290, and adding the padding back gives 300×300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (width > height) {
            width = height;
        } else {
            height = width;
        }

        width = width + getPaddingLeft() + getPaddingRight();
        height = height + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        widthView = w;
        heightView = h;
        // The rectangles and paints are rebuilt before invalidate, so the next draw uses the new
        // size.
        setSize();
        setView();
        invalidate();
    }


    /**
     * Copies the colour and size fields into the paints. It runs only from onSizeChanged; only
     * setTextSize and setTextColor update a paint directly.
     */
    private void setView() {
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);

        if (isCap) {
            barPaint.setStrokeCap(Paint.Cap.ROUND);
        } else {
            barPaint.setStrokeCap(Paint.Cap.BUTT);
        }

        rimPaint.setColor(rimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);
        rimPaint.setStrokeCap(Paint.Cap.BUTT);

        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        countourPaint.setColor(contourColor);
        countourPaint.setAntiAlias(true);
        countourPaint.setStyle(Paint.Style.STROKE);
        countourPaint.setStrokeWidth(contourSize);
    }

    private void setSize() {
        int size = Math.min(widthView, heightView);

        // Margins center a square of the smaller side. Example: 300×200 gives marginWidth 50. The
        // margins are added to the padding field values in local copies, so the fields keep their
        // own values from one size change to the next.
        int marginHeight = (heightView - size) / 2;
        int marginWidth = (widthView - size) / 2;

        int paddingTop = marginHeight + getPaddingTop();
        int paddingBotom = marginHeight + getPaddingBottom();
        int paddingLeft = marginWidth + getPaddingLeft();
        int paddingRight = marginWidth + getPaddingRight();

        // Example: 300×200 with padding 5 and bar width 20. marginWidth is 50, so left = 55 + 10 =
        // 65, right = 300 - 55 - 10 = 235, top = 15 and bottom = 185, which gives a 170×170
        // square.
        int width = getWidth();
        int height = getHeight();

        this.rectF = new RectF(paddingLeft + barWidth / 2, paddingTop + barWidth / 2, width - paddingRight - (barWidth >> 1), height - paddingBotom - (barWidth >> 1));
        // Shrunk by half the rim width plus half the contour size, so this contour stroke lies
        // just inside the rim stroke; countourRect mirrors it outward.
        this.innerRect = new RectF(rectF.left + rimWidth / 2.0f + contourSize / 2.0f, rectF.top + rimWidth / 2.0f + contourSize / 2.0f, rectF.right - rimWidth / 2.0f - contourSize / 2.0f, rectF.bottom - rimWidth / 2.0f - contourSize / 2.0f);
        this.countourRect = new RectF(rectF.left - rimWidth / 2.0f - contourSize / 2.0f, rectF.top - rimWidth / 2.0f - contourSize / 2.0f, rectF.right + rimWidth / 2.0f + contourSize / 2.0f, rectF.bottom + rimWidth / 2.0f + contourSize / 2.0f);
    }

    private void readAttributes(TypedArray typedArray) {
        // The indices are positions in the WheelProgressBar array. Dimension values are truncated
        // to int, and spinSpeed is also read as a dimension.
        this.barWidth = (int) typedArray.getDimension(1, barWidth);
        this.rimWidth = (int) typedArray.getDimension(10, rimWidth);
        this.spinSpeed = (int) typedArray.getDimension(11, spinSpeed);
        this.delayMillis = typedArray.getInteger(6, delayMillis);
        // A negative delay is clamped to 0, which means the next spin frame is posted with no
        // delay.
        if (this.delayMillis < 0) {
            this.delayMillis = 0;
        }
        this.barColor = typedArray.getColor(0, barColor);
        this.bar_Length = typedArray.getFloat(2, bar_Length);
        this.textSize = (int) typedArray.getDimension(16, textSize);
        this.textColor = typedArray.getColor(15, textColor);
        this.startAngle = typedArray.getFloat(12, startAngle);
        this.sweepAngle = typedArray.getFloat(13, sweepAngle);
        this.maxprogress = typedArray.getInteger(7, maxprogress);
        // Text is replaced only when the attribute is present; it is then split into lines.
        if (typedArray.hasValue(14)) {
            setText(typedArray.getString(14));
        }
        rimColor = typedArray.getColor(9, rimColor);
        circleColor = typedArray.getColor(3, circleColor);
        contourColor = typedArray.getColor(4, contourColor);
        contourSize = typedArray.getDimension(5, contourSize);

        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a FILL paint and useCenter false, a full 360° sweep fills the disc.
        canvas.drawArc(rectF, startAngle, sweepAngle, false, circlePaint);
        canvas.drawArc(rectF, startAngle, sweepAngle, false, rimPaint);
        canvas.drawArc(countourRect, startAngle, sweepAngle, false, countourPaint);
        canvas.drawArc(innerRect, startAngle, sweepAngle, false, countourPaint);
        if (this.isSpinning) {
            // Subtracting 90 makes percent 0 start at the top, since canvas angles start at 3
            // o'clock and run clockwise.
            canvas.drawArc(rectF, percent - 90, bar_Length, false, barPaint);
        } else {
            // percent is used directly as degrees: 90 draws a quarter ring.
            canvas.drawArc(rectF, startAngle, percent, false, barPaint);
        }

        if (textPaint != null) {
            // baselineOffset is the offset that centers the text vertically. Example: ascent -40 and
            // descent 10 give 25 - 10 = 15.
            float ypadding = (this.textPaint.descent() - this.textPaint.ascent()) / 2.0f;
            float baselineOffset = ypadding - this.textPaint.descent();
            // Every line is drawn centred on the same baseline.
            for (String text : this.listTextPaint) {
                float xpadding = (float) (getWidth() >> 1) - (this.textPaint.measureText(text) / 2.0f);
                float y = (float) (getHeight() >> 1);
                canvas.drawText(text, xpadding, y + baselineOffset, this.textPaint);
            }
            if (this.isSpinning) {
                // Called after drawing, so each frame schedules the next one.
                this.spin();
            }
        }
    }

    private void spin() {
        if (this.isProgress) {
            this.percent += this.spinSpeed;
            // Wraps around: 359 plus a speed of 2 gives 361, which resets to 0. Counting down, a
            // value below 0 resets to 360.
            if (this.percent > 360) {
                this.percent = 0;
            }
        } else {
            this.percent -= this.spinSpeed;
            if (this.percent < 0) {
                this.percent = 360;
            }
        }
        postInvalidateDelayed(this.delayMillis);
    }

    /**
     * Stops spinning and is not clamped. postInvalidate can be called off the UI thread.
     */
    public void setProgress(int percent) {
        this.isSpinning = false;
        this.percent = percent;
        postInvalidate();
    }

    public void setText(String text) {
        // A null text throws NullPointerException. This does not invalidate, so the new text
        // appears on the next draw.
        listTextPaint = text.split("\n");
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // A size of 0 is stored, but the paint keeps its previous size.
        if (0 != textSize)
            this.textPaint.setTextSize(textSize);
    }

    @Override
    public int getPaddingTop() {
        return paddingTop;
    }

    /**
     * Changes only this class's field, not the View's padding, and takes effect at the next
     * measure or size change.
     */
    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    @Override
    public int getPaddingBottom() {
        return paddingBotom;
    }

    public void setPaddingBottom(int paddingBotom) {
        this.paddingBotom = paddingBotom;
    }

    @Override
    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    @Override
    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Updates both the fields the getters return and the View's own padding. The rectangles
        // are rebuilt only on the next size change.
        this.paddingTop = top;
        this.paddingLeft = left;
        this.paddingRight = right;
        this.paddingBotom = bottom;
        super.setPadding(left, top, right, bottom);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // A colour of 0 is stored, but the paint keeps its previous colour.
        if (0 != textColor)
            this.textPaint.setColor(textColor);
    }

}
