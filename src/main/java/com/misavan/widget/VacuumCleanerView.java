/*
 * Animates a centred bitmap that spins a step on each frame of a repeating animator, while queued
 * icons are released one at a time and drawn spiralling from the left edge into the centre,
 * shrinking and fading as they go. addIcon fills the queue, and onAnimationUpdate moves icons from
 * queued to active and drops finished ones. onDraw paints the bitmap and every started icon with
 * one shared paint. Drawing waits for onSizeChanged to set imageCenter and dst. A listener, once
 * set, is called a single time when no icon is active and is then cleared.
 */
package com.misavan.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.misavan.R;
import com.misavan.utils.SetupDimention;

import java.util.ArrayList;

public class VacuumCleanerView extends View implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Spin angle of the centre bitmap in degrees, raised by 10 per frame and wrapped back below
     * 360.
     */
    private float angle;
    private Rect src, imageCenter;
    private RectF dst;
    private int size;
    private Bitmap bitmapView;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Time of the last icon release. A new icon leaves the queue only after more than 100 ms have
     * passed since then.
     */
    private long time;
    /**
     * Released icons, started or not. finishedIcons is a per-frame scratch list of icons to drop,
     * and queuedIcons holds at most 30 waiting icons.
     */
    private ArrayList<ItemIconRotate> activeIcons;
    private ArrayList<ItemIconRotate> finishedIcons;
    private ArrayList<ItemIconRotate> queuedIcons;
    private ValueAnimator animator;
    /**
     * One-shot completion listener, cleared after it fires.
     */
    private OnFinish finish;

    public interface OnFinish {
        void onAnimationComplete();
    }

    public VacuumCleanerView(Context context) {
        super(context);
        processAnimation(context);
    }

    public VacuumCleanerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        processAnimation(context);
    }

    public VacuumCleanerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        processAnimation(context);
    }

    /**
     * Builds dst as a square centred in the view whose half side is a quarter of the smaller
     * dimension. Example: 800×600 gives sizeDis 150 and dst (250, 150, 550, 450).
     */
    private void setSize() {
        int sizeDis = imageCenter.width() / 4;
        if (imageCenter.width() > imageCenter.height()) {
            sizeDis = imageCenter.height() / 4;
        }
        dst = new RectF(imageCenter.centerX() - sizeDis, imageCenter.centerY() - sizeDis, imageCenter.centerX() + sizeDis, imageCenter.centerY() + sizeDis);
    }

    /**
     * Called from every constructor. It builds the 2000 ms infinitely repeating animator but does
     * not start it, because that happens on attach. Since time starts at construction, the first
     * release waits 100 ms from then.
     */
    private void processAnimation(Context context) {
        size = SetupDimention.convertDpToPixel(context, 40);
        bitmapView = getFanBitmap();
        src = new Rect(0, 0, bitmapView.getWidth(), bitmapView.getHeight());
        activeIcons = new ArrayList<>();
        finishedIcons = new ArrayList<>();
        queuedIcons = new ArrayList<>();
        time = System.currentTimeMillis();
        animator = ValueAnimator.ofFloat(0f, 1.0f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(this);
    }

    /**
     * Targets half the smaller screen dimension. The bounds pass lets calculateInSampleSize pick a
     * power-of-two reduction before the real decode, so the full-resolution image is never loaded.
     */
    private Bitmap getFanBitmap() {
        int widthDevice = getResources().getDisplayMetrics().widthPixels;
        int heightDevice = getResources().getDisplayMetrics().heightPixels;
        int widthImage = widthDevice / 2;
        int heightImage = widthDevice / 2;
        if (widthDevice > heightDevice) {
            widthImage = heightDevice / 2;
            heightImage = heightDevice / 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Read only the image bounds so the sample size can be computed
        BitmapFactory.decodeResource(getResources(), R.drawable.vaccum, options);
        options.inSampleSize = calculateInSampleSize(options, widthImage, heightImage);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(getResources(), R.drawable.vaccum, options);
    }

    /**
     * Doubles the sample size while both halved dimensions, divided by it, stay at or above the
     * request. Example: 2000×2000 with a request of 540 gives halves of 1000; 1000 ≥ 540 makes it
     * 2, then 500 < 540 stops, so the result is 2 and the decode is 1000×1000.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Once 30 icons are waiting, further icons are dropped without notice. Each accepted drawable
     * is converted and scaled to size right away, in the ItemIconRotate constructor.
     */
    public void addIcon(Drawable drawable) {
        if (queuedIcons.size() < 30) {
            queuedIcons.add(new ItemIconRotate(this, drawable));
        }
    }


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        angle += 10;// toc do quay
        if (angle > 360f) {
            angle = angle - 360f;
        }
        // At most one icon leaves the queue per frame.
        if (System.currentTimeMillis() - time > 100 && queuedIcons.size() > 0) {
            activeIcons.add(this.queuedIcons.remove(0));
            time = System.currentTimeMillis();
        }
        this.finishedIcons.clear();
        // A newly released icon is started in the same frame and updated from the next one.
        // setAnimIcon does nothing once an icon has started, and keeps retrying while imageCenter
        // is still null.
        for (ItemIconRotate item : activeIcons) {
            if (item.isStarted()) {
                item.setAnimIcon();
                item.updateIconAnimation();
                if (item.isFinished()) {
                    finishedIcons.add(item);
                }
            } else {
                item.setAnimIcon();
            }
        }
        // Finished icons are removed after the loop, because removing them inside the for-each
        // would throw ConcurrentModificationException.
        activeIcons.removeAll(finishedIcons);

        // With no active icons, a newly set listener fires on the next frame even if nothing was
        // ever added. Queued icons that are still waiting out the 100 ms do not count as active.
        if (finish != null && activeIcons.size() == 0) {
            finish.onAnimationComplete();
            finish = null;
        }

        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (imageCenter != null && dst != null) {
            canvas.save();
            canvas.rotate(angle, imageCenter.centerX(), imageCenter.centerY());
            paint.setAlpha(255);
            canvas.drawBitmap(bitmapView, src, dst, paint);
            canvas.rotate(-angle, imageCenter.centerX(), imageCenter.centerY());
            canvas.restore();

            // Only started icons have a dstView, so icons not yet started are skipped.
            for (ItemIconRotate icon : activeIcons) {
                if (icon.isStarted()) {
                    icon.drawIcon(canvas);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // imageCenter and dst are rebuilt only when the size actually differs, and the view's
        // origin is always kept at 0,0.
        if (imageCenter == null || (width != imageCenter.width() || height != imageCenter.height())) {
            imageCenter = new Rect(0, 0, width, height);
            setSize();
        }
    }

    public void setListener(OnFinish listener) {
        finish = listener;
    }

    /**
     * One icon's flight. A 4000 ms animator started by setAnimIcon drives position, size, alpha
     * and rotation through updateIconAnimation, and its end sets finished so the owning view drops
     * the icon.
     */
    private class ItemIconRotate {
        private Bitmap bitmap;
        private RectF dstView;
        private Rect srcView;
        private int rotation;
        private int startRotation;
        private int alpha;
        final VacuumCleanerView vacuumCleanerView;
        private ValueAnimator valueAnimator;
        private boolean finished;
        private boolean started;

        private ItemIconRotate(VacuumCleanerView vacuumCleanerView, Drawable drawable) {
            this.vacuumCleanerView = vacuumCleanerView;
            this.started = false;
            this.bitmap = decodeDrawable(drawable);
            this.bitmap = Bitmap.createScaledBitmap(this.bitmap, vacuumCleanerView.size, vacuumCleanerView.size, true);
            this.srcView = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
            this.finished = false;
            this.alpha = 0;
        }

        /**
         * A BitmapDrawable's own bitmap is returned directly, and a drawable without an intrinsic
         * size falls back to ic_launcher_background. Any other drawable is rendered at its
         * intrinsic size, and the caller scales the result to size.
         */
        private Bitmap decodeDrawable(Drawable drawable) {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                if (bitmapDrawable.getBitmap() != null) {
                    return bitmapDrawable.getBitmap();
                }
            }
            Bitmap bitmap;
            if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = BitmapFactory.decodeResource(vacuumCleanerView.getResources(), R.drawable.ic_launcher_background);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
            return bitmap;
        }

        /**
         * rotation is still 0 before the first update, so the icon is also hidden on the frame it
         * starts. The shared paint keeps this icon's alpha afterwards.
         */
        private void drawIcon(Canvas canvas) {
            // rotation is -20 + 720 × value, so the icon stays hidden until value passes 20/720.
            if (this.rotation > 0) {
                canvas.save();
                canvas.rotate(rotation, vacuumCleanerView.imageCenter.centerX(), vacuumCleanerView.imageCenter.centerY());
                vacuumCleanerView.paint.setAlpha(alpha);
                canvas.drawBitmap(this.bitmap, srcView, this.dstView, vacuumCleanerView.paint);
                canvas.rotate(-rotation, vacuumCleanerView.imageCenter.centerX(), vacuumCleanerView.imageCenter.centerY());
                canvas.restore();
            }
        }

        /**
         * Maps the animated value to a shrinking, fading icon whose centre moves from x 0 to the
         * view centre while it turns around that centre. Example: value 0.5 gives alpha 64 + 127 =
         * 191, rotation 340, x at a quarter of the width and half size; value 1 gives alpha 127,
         * rotation 700 and zero size.
         */
        private void updateIconAnimation() {
            float value = (float) this.valueAnimator.getAnimatedValue();
            float numIcon = 1.0f - value;
            this.alpha = (int) (128 * numIcon) + 127;
            this.rotation = this.startRotation + (int) (720 * value);
            float cx1 = vacuumCleanerView.imageCenter.width() * value / 2;
            // The vertical centre is read back from dstView, so it stays on the line set in
            // setAnimIcon.
            float cy1 = this.dstView.centerY();
            float width = this.srcView.width() * numIcon;
            float height = this.srcView.height() * numIcon;
            this.dstView.top = cy1 - height / 2.0f;
            this.dstView.bottom = cy1 + height / 2.0f;
            this.dstView.left = cx1 - width / 2.0f;
            this.dstView.right = cx1 + width / 2.0f;
        }

        private boolean isFinished() {
            return this.finished;
        }

        /**
         * Does nothing before the view has a size, and the caller tries again on every frame.
         */
        private void setAnimIcon() {
            if (vacuumCleanerView.imageCenter != null && !started) {
                // Starts at the left edge, vertically centred, at full bitmap size. The setup runs
                // only once, guarded by started.
                this.dstView = new RectF(0, vacuumCleanerView.imageCenter.centerY() - this.bitmap.getHeight() / 2, this.bitmap.getWidth(), vacuumCleanerView.imageCenter.centerY() + this.bitmap.getHeight() / 2);
                this.startRotation = -20;
                started = true;
                valueAnimator = ValueAnimator.ofFloat(0f, 1.0f);
                // Accelerate–decelerate timing makes the icon start and end its flight slowly.
                valueAnimator.setDuration(4000);
                valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                valueAnimator.addListener(new OnListener(this));
                valueAnimator.start();
            }
        }

        class OnListener extends AnimatorListenerAdapter {
            final ItemIconRotate icon;

            OnListener(ItemIconRotate icon) {
                this.icon = icon;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                this.icon.finished = true;
            }
        }

        public boolean isStarted() {
            return started;
        }
    }
}
