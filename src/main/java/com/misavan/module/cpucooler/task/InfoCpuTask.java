/*
 * Polls CPU temperature and performance on a background thread about once a second and pushes each
 * reading into the views of a CpuCoolerActivity. doInBackground stores the readings in fields and
 * calls publishProgress. onProgressUpdate then runs on the UI thread: it animates the temperature
 * bar and its moving thumb through processTempCpu, animates the performance gauge through
 * progressCircle, and refreshes the clock and core-count labels. The activity also calls
 * progressCircle directly, before execute, to fill its memory and CPU gauges. The loop ends when
 * the task is cancelled.
 */
package com.misavan.module.cpucooler.task;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misavan.module.cpucooler.ui.CpuCoolerActivity;
import com.misavan.module.cpucooler.utils.CpuUtils;
import com.misavan.utils.SharedPref;
import com.sccomponents.gauges.ScArcGauge;

import java.util.Locale;

public class InfoCpuTask extends AsyncTask<Void,Void,Void> {

    /**
     * Width in pixels of the temperature bar, read again on each progress update; the thumb's left
     * margin is this width scaled by the temperature fraction, so it stays 0 until the bar has
     * been laid out.
     */
    private float widthProgressTemp;
    private int percentPerformance;
    private int percentMemory;
    /**
     * Shared by processTempCpu and progressCircle, so it only refers to whichever animator was
     * created last.
     */
    private ObjectAnimator animatorTemp;
    /**
     * Written by the background loop and read in onProgressUpdate on the UI thread, as is
     * percentPerformance.
     */
    private int tempCpu;

    private CpuCoolerActivity activity;

    /**
     * Keeps the activity so every update can reach its public view fields; those must already be
     * bound, which initView does in onCreate before onStart executes the task.
     */
    public InfoCpuTask(CpuCoolerActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    @Override
    protected Void doInBackground(Void... voids) {

        if (!isCancelled()){
            // Each pass reads both values, publishes them and sleeps one second, so the iteration
            // cap is reached only after a very long run; cancellation is the normal way out.
            for (int i = 0; i < 30000000; i++) {
                tempCpu = (int) CpuUtils.getCpuTemperature(activity);

                percentPerformance = (int) CpuUtils.percentPerformances();

                publishProgress();
                // cancel(true) interrupts this sleep; the exception is only printed, and the
                // isCancelled check below then ends the loop at once.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isCancelled()){
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Runs on the UI thread after each publishProgress, so it may touch views and sees the latest
     * tempCpu and percentPerformance.
     */
    @Override
    protected void onProgressUpdate(Void... values) {
        /*** progress cpu temperature**/
        activity.pbTempCpu.setMax(100);

        /*** get width progress bar temp **/
        widthProgressTemp = activity.pbTempCpu.getWidth();
        processTempCpu(activity.pbTempCpu, activity.thumbTempCpu, tempCpu, activity.tvCpuTemperature);

        /**** progress cpu info performance***/
        progressCircle(activity.gaugeCpuInfo, percentPerformance, activity.tvCpuPerformance);

        // The clock, core-count and range labels are read here on the UI thread rather than in
        // doInBackground, one CpuUtils call per label.
        activity.tvCpu0.setText(CpuUtils.currentClock1());
        activity.tvCpu1.setText(CpuUtils.currentClock2());
        activity.tvCpu2.setText(CpuUtils.currentClock3());
        activity.tvCpu3.setText(CpuUtils.currentClock4());
        activity.tvCpu4.setText(CpuUtils.currentClock5());
        activity.tvCpu5.setText(CpuUtils.currentClock6());
        activity.tvCpuCore.setText(CpuUtils.getNumCores());
        activity.tvClockRange.setText(CpuUtils.getMinMaxClockRange());
        super.onProgressUpdate(values);
    }

    /**
     * Animates the bar's progress property toward the temperature and, in the listeners, writes
     * the label and moves the thumb by changing its FrameLayout left margin, so the thumb's layout
     * params must be FrameLayout params or the cast fails.
     */
    private void processTempCpu(final ProgressBar progressBar, final View thumbView, final int temperature, final TextView tempText ) {

        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumbView.getLayoutParams();

        animatorTemp = ObjectAnimator.ofInt(progressBar, "progress", temperature);
        animatorTemp.setDuration(1000);
        animatorTemp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On end the bar is set to the final value and the label shows °F when the °F
                // preference key exists, °C otherwise.
                progressBar.setProgress(temperature);
                if (SharedPref.check(thumbView.getContext(),"°F")){
                    int tempFahrenheit = (int) SharedPref.convertCelciusToFahrenheit(temperature);
                    tempText.setText(String.format(Locale.getDefault(), "%d°F", tempFahrenheit));
                    // The Fahrenheit margin is scaled against the Fahrenheit value of 100°C, so a
                    // reading lands at about the same spot as in the Celsius branch, apart from
                    // integer truncation.
                    layoutParams.leftMargin = (int) ((tempFahrenheit/ SharedPref.convertCelciusToFahrenheit(100.f)) * widthProgressTemp);

                }else {
                    tempText.setText(String.format(Locale.getDefault(), "%d°C", temperature));
                    // Example: 45°C on a 400 px bar gives (45 / 100) * 400 = 180 px; with the
                    // bar's max of 100, a reading of 100 puts the thumb at the bar's full width.
                    layoutParams.leftMargin = (int) ((temperature/100.f) * widthProgressTemp);
                }
                thumbView.setLayoutParams(layoutParams);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorTemp.reverse();
        animatorTemp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame uses the target temperature, not the animated value, which is only
                // logged, so label, thumb and bar show the final reading from the first frame on.
                int tempCpuPercentage = temperature;
                Log.d("onUpdateAnimation", String.valueOf(animation.getAnimatedValue()));
                if (SharedPref.check(thumbView.getContext(),"°F")){
                    tempCpuPercentage =  (int) SharedPref.convertCelciusToFahrenheit(tempCpuPercentage);
                    tempText.setText(String.format(Locale.getDefault(), "%d°F", tempCpuPercentage));
                    layoutParams.leftMargin = (int) ((tempCpuPercentage/ SharedPref.convertCelciusToFahrenheit(100.f)) * widthProgressTemp);
                }else {
                    tempText.setText(String.format(Locale.getDefault(), "%d°C", tempCpuPercentage));
                    layoutParams.leftMargin = (int) ((tempCpuPercentage/100.f) * widthProgressTemp);
                }
                progressBar.setProgress(tempCpuPercentage);
                thumbView.setLayoutParams(layoutParams);
            }
        });
        animatorTemp.start();
    }

    /**
     * Animates a gauge's progress property to percent over one second while the update listener
     * copies each animated value into the gauge's high value and a whole-number label; the end
     * listener then writes the exact target.
     */
    public void progressCircle(final ScArcGauge scArcGauge, final float percent, final TextView tvPercent){

        animatorTemp = ObjectAnimator.ofFloat(scArcGauge, "progress", percent);
        animatorTemp.setDuration(1000);
        animatorTemp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scArcGauge.setHighValue(percent);
                // The label truncates, so 37.9 shows as 37%; %% yields a literal percent sign.
                tvPercent.setText(String.format(Locale.getDefault(),"%d%%",(int)percent));

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorTemp.reverse();
        animatorTemp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat makes the animated value a Float, which this cast relies on.
                scArcGauge.setHighValue((Float) animation.getAnimatedValue());
                tvPercent.setText(String.format(Locale.getDefault(),"%d%%", (int) ((Float) animation.getAnimatedValue()).floatValue()));
            }
        });
        animatorTemp.start();
    }
}
