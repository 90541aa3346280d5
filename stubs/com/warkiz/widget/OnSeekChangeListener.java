// Working replacement of the IndicatorSeekBar library's listener, written for this project from its
// caller (speedgame/ui/QualityActivity).
package com.warkiz.widget;

public interface OnSeekChangeListener {

    /** The user moved the bar to another stop. */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
