// Working replacement of the ScGauges library's arc gauge, written for this project from its
// callers (battery/SavingBatteryActivity, speedgame/ui/AccelerateGameActivity,
// cpucooler/ui/CpuCoolerActivity, cpucooler/task/InfoCpuTask): a gauge whose path is a 270 degree
// arc, open at the bottom, centred in the view.
package com.sccomponents.gauges;

import android.content.Context;
import android.util.AttributeSet;

public class ScArcGauge extends ScGauge {

    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private float centerX;
    private float centerY;
    private float radius;

    public ScArcGauge(Context context) {
        super(context);
    }

    public ScArcGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void layoutPath(float inset) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        centerX = getPaddingLeft() + width / 2;
        centerY = getPaddingTop() + height / 2;
        radius = Math.max(0, Math.min(width, height) / 2 - inset);
    }

    @Override
    void pointAt(float percent, float[] out) {
        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * percent / 100);
        float normalX = (float) Math.cos(angle);
        float normalY = (float) Math.sin(angle);
        out[0] = centerX + radius * normalX;
        out[1] = centerY + radius * normalY;
        out[2] = normalX;
        out[3] = normalY;
    }
}
