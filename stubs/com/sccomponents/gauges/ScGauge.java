// Working replacement of the ScGauges library's gauge base, written for this project from its
// callers (battery/SavingBatteryActivity, speedgame/ui/AccelerateGameActivity,
// cpucooler/ui/CpuCoolerActivity, cpucooler/task/InfoCpuTask): a view that draws its features
// along a path, features tagged "ScGauge_Base" over the whole path and "ScGauge_Progress" up to
// the high value (0..100).
package com.sccomponents.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class ScGauge extends View {

    static final String BASE_TAG = "ScGauge_Base";
    static final String PROGRESS_TAG = "ScGauge_Progress";
    static final String LOW_POINTER_TAG = "ScGauge_Pointer_Low";
    static final String HIGH_POINTER_TAG = "ScGauge_Pointer_High";

    public interface OnEventListener {
        void onValueChange(float lowValue, float highValue);
    }

    public interface OnDrawListener {
        void onBeforeDrawCopy(ScCopier.CopyInfo info);

        void onBeforeDrawNotch(ScNotches.NotchInfo info);

        void onBeforeDrawPointer(ScPointer.PointerInfo info);

        void onBeforeDrawToken(ScWriter.TokenInfo info);
    }

    private final List<ScFeature> features = new ArrayList<>();
    private float lowValue;
    private float highValue;
    private OnEventListener onEventListener;
    OnDrawListener onDrawListener;

    public ScGauge(Context context) {
        this(context, null);
    }

    /**
     * Starts with a base band, a progress band, a hidden low pointer and a high pointer. Software
     * drawing lets mask filters set on a feature's painter show.
     */
    public ScGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        addFeature(ScCopier.class).setTag(BASE_TAG);
        addFeature(ScCopier.class).setTag(PROGRESS_TAG);
        ScPointer low = (ScPointer) addFeature(ScPointer.class);
        low.setTag(LOW_POINTER_TAG);
        low.visible = false;
        addFeature(ScPointer.class).setTag(HIGH_POINTER_TAG);
    }

    /** Fits the path inside the padded view, kept inset pixels from its edges. */
    abstract void layoutPath(float inset);

    /**
     * The point at percent (0..100) along the path: out[0], out[1] its position, out[2], out[3]
     * the unit normal pointing away from the path's inside.
     */
    abstract void pointAt(float percent, float[] out);

    public float dipToPixel(float dip) {
        return dip * getResources().getDisplayMetrics().density;
    }

    /** Creates a feature of the given ScFeature class, adds it on top of the others and returns it. */
    public ScFeature addFeature(Class<?> type) {
        ScFeature feature;
        try {
            feature = (ScFeature) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create the feature " + type.getName(), e);
        }
        feature.attach(this);
        features.add(feature);
        invalidate();
        return feature;
    }

    public void removeAllFeatures() {
        features.clear();
        invalidate();
    }

    /** Sets the high value, limited to 0..100, and reports a change to the event listener. */
    public void setHighValue(float value) {
        float high = Math.max(lowValue, Math.min(100, value));
        if (high == highValue) {
            return;
        }
        highValue = high;
        invalidate();
        if (onEventListener != null) {
            onEventListener.onValueChange(lowValue, highValue);
        }
    }

    public void setOnEventListener(OnEventListener listener) {
        onEventListener = listener;
    }

    public void setOnDrawListener(OnDrawListener listener) {
        onDrawListener = listener;
        invalidate();
    }

    /** Shows or hides the pointers tagged as low pointer. */
    public void setPointerLowVisibility(boolean visible) {
        for (ScFeature feature : features) {
            if (feature instanceof ScPointer && LOW_POINTER_TAG.equals(feature.getTag())) {
                ((ScPointer) feature).visible = visible;
            }
        }
        invalidate();
    }

    /** Sets the halo ring width of every pointer, in pixels. */
    public void setPointerHaloWidth(float width) {
        for (ScFeature feature : features) {
            if (feature instanceof ScPointer) {
                ((ScPointer) feature).haloWidth = width;
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = 0;
        for (ScFeature feature : features) {
            inset = Math.max(inset, feature.extent());
        }
        layoutPath(inset);
        for (ScFeature feature : new ArrayList<>(features)) {
            feature.draw(canvas, lowValue, highValue);
        }
    }
}
