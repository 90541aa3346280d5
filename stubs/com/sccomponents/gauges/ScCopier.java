// Working replacement of the ScGauges library's copier feature, written for this project from its
// callers: it strokes a copy of the gauge's path (a gauge's default base and progress bands).
package com.sccomponents.gauges;

import android.graphics.Canvas;
import android.graphics.Path;

public class ScCopier extends ScFeature {

    /** Handed to ScGauge.OnDrawListener.onBeforeDrawCopy before the copy is drawn. */
    public static class CopyInfo {
        public ScCopier source;

        CopyInfo(ScCopier source) {
            this.source = source;
        }
    }

    private final float[] point = new float[4];
    private final Path path = new Path();

    public ScCopier() {
        getPainter().setStrokeCap(android.graphics.Paint.Cap.ROUND);
    }

    @Override
    void attach(ScGauge gauge) {
        super.attach(gauge);
        getPainter().setStrokeWidth(gauge.dipToPixel(6));
    }

    @Override
    float extent() {
        return getPainter().getStrokeWidth() / 2;
    }

    @Override
    void draw(Canvas canvas, float lowValue, float highValue) {
        float start = startOf(lowValue);
        float end = endOf(highValue);
        if (end <= start) {
            return;
        }
        if (gauge.onDrawListener != null) {
            gauge.onDrawListener.onBeforeDrawCopy(new CopyInfo(this));
        }
        path.rewind();
        int steps = (int) Math.ceil((end - start) * 2);
        for (int i = 0; i <= steps; i++) {
            gauge.pointAt(start + (end - start) * i / steps, point);
            if (i == 0) {
                path.moveTo(point[0], point[1]);
            } else {
                path.lineTo(point[0], point[1]);
            }
        }
        canvas.drawPath(path, getPainter());
    }
}
