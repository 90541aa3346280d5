/*
 * Draws a circle or rectangle filled with an animated wave whose height follows a progress value,
 * with up to three centred text lines. When the view gets a size, updateShader paints two
 * phase-shifted sine curves into a bitmap and wraps it in a horizontally repeating shader. onDraw
 * then places that shader with a matrix built from waveAmplitude, waterLevelRatio and
 * waveShiftRatio. An ObjectAnimator built in init drives setWaveShiftRatio between attach and
 * detach, and each change invalidates the view. Until a shader exists, onDraw draws neither the
 * shape nor the titles, so drawing depends on onSizeChanged having run with a positive measured
 * size.
 */
package com.misavan.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.misavan.R;

/**
 * Customize the ProgressBar
 *
 */

public class WaveProgressBar extends View {
    /**
     * Styleable array read in init. The indices used there are positions here: 0 border colour, 1
     * border width, 2 progress, 3 shape type, 4–6 bottom title, 7–9 centre title, 10–12 top title,
     * 13 amplitude, 14 wave colour. Reordering this array silently changes which attribute each
     * index reads.
     */
    public static final int[] WaveProgressBar_2 = {R.attr.mlv_borderColor, R.attr.mlv_borderWidth, R.attr.mlv_progressValue,
            R.attr.mlv_shapeType, R.attr.mlv_titleBottom, R.attr.mlv_titleBottomColor, R.attr.mlv_titleBottomSize, R.attr.mlv_titleCenter,
            R.attr.mlv_titleCenterColor, R.attr.mlv_titleCenterSize, R.attr.mlv_titleTop, R.attr.mlv_titleTopColor, R.attr.mlv_titleTopSize,
            R.attr.mlv_waveAmplitude, R.attr.mlv_waveColor};

    /**
     * CIRCLE's ordinal 0 is the default shape type. onDraw also accepts the value 1, which draws a
     * rectangle, although no constant here names it.
     */
    public enum Number {
        CIRCLE
    }

    private static final int defaultShapeType = Number.CIRCLE.ordinal();
    private float waveAmplitude;
    private int waveColor;
    /**
     * Fallback for both the wave colour and the border colour when the attributes are absent.
     */
    private static final int numberColorBorder = Color.parseColor("#212121");
    private BitmapShader waveShader;
    private Paint wavePaint;
    private Paint borderColor;
    private Matrix waveShaderMatrix;
    private AnimatorSet animatorSetWave;
    /**
     * Half the measured height, set in updateShader. It is the water line in bitmap coordinates
     * and the pivot of the vertical scale in onDraw.
     */
    private float defaultWaterLevel;
    private Context mContext;
    /**
     * Shared fallback colour for all three title paints.
     */
    private static final int titleColor = Color.parseColor("#212121");
    private Paint titleTopColor;
    private Paint titleCenterColor;
    private Paint titleBottomColor;
    /**
     * Current mode of View
     */
    private int shapeType;
    /**
     * Specifies the height of the wave (determined by the value of the progress bar)
     */
    private float waterLevelRatio = 1.0F;
    /**
     * Specifies the range of wave movement
     */
    private float waveShiftRatio = Float.intBitsToFloat(1);
    /**
     * Name of the title
     */
    private String titleBottom, titleCenter, titleTop;
    /**
     * The smaller of the View's width and height
     */
    private int viewSize;
    /**
     * Overwritten in init from attribute 2. The default of 100 maps to waterLevelRatio 1.
     */
    private int valueProgress = 100;

    public WaveProgressBar(Context context) {
        this(context, null);
    }

    public WaveProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveProgressBar(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Initialization, mainly according to the attributes of the View to configure
     *
     * @param context Context
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Must be assigned before the convertPixel calls below, because they read display metrics
        // through mContext.
        mContext = context;
        waveShaderMatrix = new Matrix();
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);

        // Initialize animation
        initAnimation();

        // Property Configuration
        TypedArray typedArray = context.obtainStyledAttributes(attrs, WaveProgressBar_2, defStyleAttr, 0);

        // Shape type defaults to 0, which onDraw draws as a circle.
        shapeType = typedArray.getInteger(3, defaultShapeType);
        waveColor = typedArray.getColor(14, numberColorBorder);
        // The amplitude attribute defaults to 0.2 and is then divided by 75. With the default this
        // gives about 0.00267, so onDraw's vertical scale waveAmplitude / 0.2 is about 0.0133,
        // which nearly flattens the wave.
        waveAmplitude = typedArray.getFloat(13, Float.parseFloat(".2")) / 75;
        valueProgress = typedArray.getInteger(2, 100);
        // Converts the progress to waterLevelRatio: 40 becomes 0.4.
        setProgressValue(valueProgress);

        borderColor = new Paint();
        borderColor.setAntiAlias(true);
        borderColor.setStyle(Paint.Style.STROKE);

        // The border width falls back to convertPixelToFloat(). onDraw also uses this width as the
        // inset for the wave fill.
        borderColor.setStrokeWidth(typedArray.getDimension(1, convertPixelToFloat()));
        borderColor.setColor(typedArray.getColor(0, numberColorBorder));

        titleTopColor = new Paint();
        titleTopColor.setColor(typedArray.getColor(11, titleColor));
        titleTopColor.setStyle(Paint.Style.FILL);
        titleTopColor.setAntiAlias(true);
        // Text sizes fall back to scaled pixels via convertPixel: 18 for the top and bottom
        // titles, 22 for the centre title.
        titleTopColor.setTextSize(typedArray.getDimension(12, convertPixel(18F)));
        titleTop = typedArray.getString(10);

        titleCenterColor = new Paint();
        titleCenterColor.setColor(typedArray.getColor(8, titleColor));
        titleCenterColor.setStyle(Paint.Style.FILL);
        titleCenterColor.setAntiAlias(true);
        titleCenterColor.setTextSize(typedArray.getDimension(9, convertPixel(22F)));
        titleCenter = typedArray.getString(7);

        titleBottomColor = new Paint();
        titleBottomColor.setColor(typedArray.getColor(5, titleColor));
        titleBottomColor.setStyle(Paint.Style.FILL);
        titleBottomColor.setAntiAlias(true);
        titleBottomColor.setTextSize(typedArray.getDimension(6, convertPixel(18F)));
        titleBottom = typedArray.getString(4);
        // Recycled only after the last read; reading the TypedArray after recycle is not allowed.
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Recomputed on every draw as the smaller side, so the circle always fits the view.
        viewSize = getWidth();
        if (getHeight() < getWidth()) {
            viewSize = getHeight();
        }

        if (waveShader != null) {
            // Reattaches the shader if the else branch cleared it on an earlier draw.
            if (wavePaint.getShader() == null) {
                wavePaint.setShader(waveShader);
            }

            // Scale vertically around the water level relative to an amplitude of 0.2
            waveShaderMatrix.setScale(1.0F, waveAmplitude / 0.2f, Float.intBitsToFloat(1), defaultWaterLevel);
            // Vertically pop up according to water level, horizontal shift according to time
            waveShaderMatrix.postTranslate(waveShiftRatio * getWidth(), (0.5f - waterLevelRatio) * getHeight());
            // Example: height 200, ratio 0.4. The bitmap's water line at 100 moves down by (0.5 -
            // 0.4) * 200 = 20 to 120, so the bottom 40% is filled. A shift ratio going from near 0
            // to 1 moves the pattern one full bitmap width, which REPEAT tiling makes seamless.
            waveShader.setLocalMatrix(waveShaderMatrix);

            float outerCircleBorderWidth = borderColor.getStrokeWidth();
            // Shape type 0 draws a circle and 1 a rectangle. Any other value draws no shape, but
            // the titles below are still drawn.
            if (shapeType == 0) {
                // Draw the border
                if (outerCircleBorderWidth > Float.intBitsToFloat(1)) {
                    // The radius is taken from the smaller side. Example: size 200 and stroke 4
                    // give radius 97, so the stroke's outer edge stays 1 px inside the view.
                    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (viewSize - outerCircleBorderWidth) / 2f - 1.0F, borderColor);
                }
                // The fill radius is inset by the full stroke width. Example: size 200 and stroke
                // 4 give a radius of 96, just inside the border.
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, viewSize
                        / 2f - outerCircleBorderWidth, wavePaint);
            } else if (shapeType == 1) {
                // Draw the border
                if (outerCircleBorderWidth > Float.intBitsToFloat(1)) {
                    // Inset by half the stroke so the whole stroke lies inside the view, with an
                    // extra 0.5 px on the right and bottom.
                    canvas.drawRect(outerCircleBorderWidth / 2f, outerCircleBorderWidth / 2f,
                            getWidth() - outerCircleBorderWidth / 2f - 0.5f,
                            getHeight() - outerCircleBorderWidth / 2f - 0.5f,
                            borderColor);
                }
                canvas.drawRect(outerCircleBorderWidth, outerCircleBorderWidth,
                        getWidth() - outerCircleBorderWidth,
                        getHeight() - outerCircleBorderWidth,
                        wavePaint);
            }

            // Draw the titles
            if (!TextUtils.isEmpty(titleTop)) {
                // Centred horizontally, with the baseline at 20% of the height.
                canvas.drawText(titleTop, (getWidth() - titleTopColor.measureText(titleTop)) / 2.0F,
                        getHeight() * 2 / 10.0F, titleTopColor);
            }
            if (!TextUtils.isEmpty(titleCenter)) {
                // Subtracting (descent + ascent) / 2 centres the glyph box on half the height.
                // Example: ascent -30 and descent 8 move the baseline 11 px down.
                canvas.drawText(titleCenter, (getWidth() - titleCenterColor.measureText(titleCenter)) / 2F,
                        (getHeight() >> 1) - (titleCenterColor.descent() + titleCenterColor
                                .ascent()) / 2, titleCenterColor);
            }
            if (!TextUtils.isEmpty(titleBottom)) {
                // Uses the same glyph-box centring as the centre title, around 80% of the height.
                canvas.drawText(titleBottom, (getWidth() - titleBottomColor.measureText(titleBottom)) / 2F,
                        getHeight() * 8 / 10.0F - (titleBottomColor.descent() + titleBottomColor
                                .ascent()) / 2, titleBottomColor);
            }
        } else {
            // No shader has been built yet, usually because the size was zero, so the paint is
            // left without one.
            wavePaint.setShader(null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Then rebuilds the bitmap shader. updateShader reads the measured size rather than w and
        // h.
        viewSize = w;
        if (h < w) {
            viewSize = h;
        }
        updateShader();
    }

    /**
     * Update the properties of shader according to the size of View
     */
    private void updateShader() {
        // With a zero width or height nothing is built, and waveShader keeps its previous value,
        // which is null before the first build.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width > 0 && height > 0) {
            defaultWaterLevel = height * Float.parseFloat("0.5");
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config
                    .ARGB_8888);
            Canvas canvasTmp = new Canvas(bitmap);
            // This local Paint shadows the field. The field only receives the shader at the end.
            Paint wavePaint = new Paint();

            wavePaint.setStrokeWidth(2);
            wavePaint.setAntiAlias(true);

            // One sample more than the width, so x = width repeats sin(2π) = sin(0) and the tile
            // edges match. The lines run to height + 1 so they reach past the bottom row.
            final int waveLength = width + 1;
            final int waveHeight = height + 1;
            float[] waves = new float[waveLength];
            // The back wave is drawn at half the wave colour's alpha.
            wavePaint.setColor(adjustAlpha(waveColor,
                    0.5f));
            // y = A·sin(ωx) + h: one wave per width around the water level, with an amplitude of
            // 0.2 of the height, which onDraw scales by waveAmplitude / 0.2.
            for (int beginX = 0; beginX < waveLength; beginX++) {
                // Each line fills from the curve down to the bottom. Example: width 200, height
                // 100 and x = 50 give sin(π/2) = 1, so y = 50 + 20 = 70.
                waves[beginX] = (float) (defaultWaterLevel + height * 0.2f * Math.sin(2 * Math.PI * beginX / width));
                canvasTmp.drawLine(beginX, waves[beginX], beginX, waveHeight, wavePaint);
            }

            wavePaint.setColor(adjustAlpha(waveColor,
                    1.0f));

            // A quarter of the width, for example 50 for width 200, so the second layer is a
            // quarter cycle out of phase.
            final int halfWaveLength = (int) (width / 4.0f);
            for (int beginX = 0; beginX < waveLength; beginX++) {
                float wx = beginX;
                // The opaque front wave reads the first curve at a shifted index, wrapped by the
                // modulo, and is drawn over the translucent one.
                canvasTmp.drawLine(wx, waves[(beginX + halfWaveLength) % waveLength], wx, waveHeight, wavePaint);
            }

            // Horizontal REPEAT lets the shift wrap around. Vertical CLAMP extends the transparent
            // top row and the filled bottom row when the water level moves the tile.
            BitmapShader hallmarkShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            this.waveShader = hallmarkShader;
            // Also set on the field paint here, although onDraw sets it again if it is missing.
            this.wavePaint.setShader(hallmarkShader);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = measureWidth(widthMeasureSpec);
        int heightSize = measureHeight(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Determine the width of the View
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY and AT_MOST both take the spec size. Only UNSPECIFIED uses viewSize, which stays
        // 0 until a size change or a draw has set it.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = viewSize;
            if (specMode == MeasureSpec.AT_MOST) {
                result = specSize;
            }
        }
        return result;
    }

    /**
     * Determine the View Height
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = viewSize;
            if (specMode == MeasureSpec.AT_MOST) {
                result = specSize;
            }
        }
        // Two pixels are added in every mode, so an exact spec of 200 measures 202.
        result = result + 2;
        return result;
    }

    /**
     * Not clamped and does not invalidate: 150 gives a ratio of 1.5, and the change shows on the
     * next draw.
     */
    public void setProgressValue(int progress) {
        this.valueProgress = progress;
        this.waterLevelRatio = progress / 100.0f;
    }

    /**
     * The animator sets this property by name through this setter. The equality check skips
     * redundant invalidates.
     */
    public void setWaveShiftRatio(float waveShiftRatio) {
        if (this.waveShiftRatio != waveShiftRatio) {
            this.waveShiftRatio = waveShiftRatio;
            invalidate();
        }
    }

    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    /**
     * The set is created in init, so it exists here for any constructed view.
     */
    public void startAnimation() {
        if (animatorSetWave != null) {
            animatorSetWave.start();
        }
    }

    private void initAnimation() {
        // Animates waveShiftRatio linearly up to 1 every 2000 ms and repeats forever; each cycle
        // moves the wave one tile width.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(
                this, "waveShiftRatio", Float.intBitsToFloat(1), 1f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(2000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());

        animatorSetWave = new AnimatorSet();
        animatorSetWave.play(waveShiftAnim);
    }

    private void cancel() {
        if (animatorSetWave != null) {
            // Stops the set on detach so it no longer drives setWaveShiftRatio and invalidate
            // calls.
            animatorSetWave.end();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        startAnimation();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancel();
        super.onDetachedFromWindow();
    }

    private int adjustAlpha(int color, float factor) {
        // Only the alpha is scaled. Example: alpha 255 with factor 0.5 rounds 127.5 up to 128.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        return Color.argb(alpha, red, green, blue);
    }

    public int convertPixel(float fontSize) {
        // Scaled-pixel size to pixels, rounded by adding 0.5 before truncating. Example: 18 at
        // scaledDensity 2 gives 36.5, which truncates to 36.
        return (int) (fontSize * mContext.getResources().getDisplayMetrics().scaledDensity + 0.5F);
    }

    protected int convertPixelToFloat() {
        // Multiplies by the display density and rounds the same way as convertPixel.
        return (int) (Float.intBitsToFloat(1) * mContext.getResources().getDisplayMetrics().density + 0.5F);
    }
}
