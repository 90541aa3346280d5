// Working replacement of the ScGauges library's feature base, written for this project from its
// callers (battery/SavingBatteryActivity, speedgame/ui/AccelerateGameActivity): something a gauge
// draws along its path.
package com.sccomponents.gauges;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class ScFeature {

    static final int BASE_COLOR = 0xFFCFD8DC;
    static final int PROGRESS_COLOR = 0xFF29B6F6;

    private final Paint painter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String tag;
    ScGauge gauge;

    protected ScFeature() {
        painter.setStyle(Paint.Style.STROKE);
        painter.setColor(BASE_COLOR);
    }

    /** Tags the feature. The gauge's base and progress tags also pick the feature's colour. */
    public void setTag(String tag) {
        this.tag = tag;
        if (ScGauge.PROGRESS_TAG.equals(tag)) {
            painter.setColor(PROGRESS_COLOR);
        } else if (ScGauge.BASE_TAG.equals(tag)) {
            painter.setColor(BASE_COLOR);
        }
        if (gauge != null) {
            gauge.invalidate();
        }
    }

    public String getTag() {
        return tag;
    }

    public Paint getPainter() {
        return painter;
    }

    /** Called when the gauge takes the feature; sizes default from the gauge's density here. */
    void attach(ScGauge gauge) {
        this.gauge = gauge;
        painter.setStrokeWidth(gauge.dipToPixel(2));
    }

    /** Where a path feature starts, in percent: a progress feature from the low value, else 0. */
    float startOf(float lowValue) {
        return ScGauge.PROGRESS_TAG.equals(tag) ? lowValue : 0;
    }

    /** Where a path feature ends, in percent: a progress feature at the high value, else 100. */
    float endOf(float highValue) {
        return ScGauge.PROGRESS_TAG.equals(tag) ? highValue : 100;
    }

    /** How far the drawing reaches to either side of the path, in pixels. */
    abstract float extent();

    abstract void draw(Canvas canvas, float lowValue, float highValue);
}
