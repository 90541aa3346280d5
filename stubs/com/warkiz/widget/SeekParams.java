// Working replacement of the IndicatorSeekBar library's seek report, written for this project from
// its caller (speedgame/ui/QualityActivity).
package com.warkiz.widget;

public class SeekParams {

    /** The stop the bar is now at. */
    public int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
