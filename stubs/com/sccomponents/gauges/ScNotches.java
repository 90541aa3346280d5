// Working replacement of the ScGauges library's notches feature, written for this project from its
// callers (battery/SavingBatteryActivity): evenly spaced marks across the gauge's path.
package com.sccomponents.gauges;

import android.graphics.Canvas;

public class ScNotches extends ScFeature {

    /** Handed to ScGauge.OnDrawListener.onBeforeDrawNotch before each notch is drawn. */
    public static class NotchInfo {
        public ScNotches source;
        public int index;

        NotchInfo(ScNotches source, int index) {
            this.source = source;
            this.index = index;
        }
    }

    private final float[] point = new float[4];
    private int count = 10;
    private float length;

    /** How many notches span the whole path, the first at 0% and the last at 100%. */
    public void setCount(int count) {
        this.count = count;
        if (gauge != null) {
            gauge.invalidate();
        }
    }

    /** The notch length across the path, in pixels. */
    public void setLength(float length) {
        this.length = length;
        if (gauge != null) {
            gauge.invalidate();
        }
    }

    @Override
    void attach(ScGauge gauge) {
        super.attach(gauge);
        if (length == 0) {
            length = gauge.dipToPixel(8);
        }
    }

    @Override
    float extent() {
        return length / 2 + getPainter().getStrokeWidth() / 2;
    }

    @Override
    void draw(Canvas canvas, float lowValue, float highValue) {
        float start = startOf(lowValue);
        float end = endOf(highValue);
        for (int i = 0; i < count; i++) {
            float percent = count == 1 ? 0 : i * 100f / (count - 1);
            if (percent < start || percent > end) {
                continue;
            }
            if (gauge.onDrawListener != null) {
                gauge.onDrawListener.onBeforeDrawNotch(new NotchInfo(this, i));
            }
            gauge.pointAt(percent, point);
            float dx = point[2] * length / 2;
            float dy = point[3] * length / 2;
            canvas.drawLine(point[0] - dx, point[1] - dy, point[0] + dx, point[1] + dy, getPainter());
        }
    }
}
