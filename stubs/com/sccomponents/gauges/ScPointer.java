// Working replacement of the ScGauges library's pointer feature, written for this project from its
// callers (speedgame/ui/AccelerateGameActivity, cpucooler/ui/CpuCoolerActivity): a round knob,
// with a halo ring, sitting on the path at the gauge's low or high value.
package com.sccomponents.gauges;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ScPointer extends ScFeature {

    /** Handed to ScGauge.OnDrawListener.onBeforeDrawPointer before the pointer is drawn. */
    public static class PointerInfo {
        public ScPointer source;

        PointerInfo(ScPointer source) {
            this.source = source;
        }
    }

    private final float[] point = new float[4];
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float radius;
    float haloWidth;
    boolean visible = true;

    public ScPointer() {
        getPainter().setStyle(Paint.Style.FILL);
        getPainter().setColor(PROGRESS_COLOR);
        haloPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    void attach(ScGauge gauge) {
        super.attach(gauge);
        radius = gauge.dipToPixel(6);
        haloWidth = gauge.dipToPixel(3);
    }

    @Override
    float extent() {
        return radius + haloWidth;
    }

    /** The low pointer sits at the low value, any other at the high value. */
    @Override
    void draw(Canvas canvas, float lowValue, float highValue) {
        if (!visible) {
            return;
        }
        if (gauge.onDrawListener != null) {
            gauge.onDrawListener.onBeforeDrawPointer(new PointerInfo(this));
        }
        gauge.pointAt(ScGauge.LOW_POINTER_TAG.equals(getTag()) ? lowValue : highValue, point);
        if (haloWidth > 0) {
            haloPaint.setColor(getPainter().getColor());
            haloPaint.setAlpha(getPainter().getAlpha() / 3);
            canvas.drawCircle(point[0], point[1], radius + haloWidth, haloPaint);
        }
        canvas.drawCircle(point[0], point[1], radius, getPainter());
    }
}
