/*
 * Scans each app returned by ScanUtils.getAllApps on a background thread, checking every one with
 * scanOneApp and collecting the ones it flags. After each app it reports the item twice: to the
 * CallBack directly from the background thread, and through publishProgress, whose
 * onProgressUpdate runs on the UI thread and shows the percentage, app icon and app name in views
 * looked up from the Activity. After the loop the flagged list goes to onFinish. A cancel ends the
 * loop without calling onFinish, and an IOException is only printed.
 */
package com.misavan.module.virus.task;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.misavan.R;
import com.misavan.module.virus.interfaces.CallBack;
import com.misavan.module.virus.model.VirusItem;
import com.misavan.module.virus.utils.ScanUtils;
import com.misavan.module.virus.utils.StaticTools;
import com.misavan.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScanVirus extends AsyncTask<Void, VirusItem, Void> {

    Activity mContext;
    CallBack mCallBack;
    TextView tvProgressPanel; // Application Name
    TextView tvProgress; // Progress Number
    ImageView ivProgressPanelIcon; // Application Icon
    ViewFlipper viewFlipper;

    /**
     * The views come from the Activity's current layout, so the task must be built after that
     * layout is set.
     */
    public ScanVirus(Activity mContext, CallBack callBack) {
        this.mContext = mContext;
        this.mCallBack = callBack;
        ivProgressPanelIcon = mContext.findViewById(R.id.iv_animationProgressPanelIcon);
        tvProgressPanel = mContext.findViewById(R.id.tv_animationProgressPanel);
        tvProgress = mContext.findViewById(R.id.tv_progress);
        viewFlipper = mContext.findViewById(R.id.vf_root);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        List<VirusItem> listVirus = new ArrayList<>();

        try {
            ScanUtils scanUtils = new ScanUtils(mContext);
            List<VirusItem> virusItemList = scanUtils.getAllApps();

            VirusItem virusItem = new VirusItem();
            for (int i = 0; i < virusItemList.size(); i++) {
                virusItem = virusItemList.get(i);
                // The percentage counts the apps done before this one: with 40 apps, index 10
                // gives 25, and the last index gives 97, never 100.
                virusItem.setScanProgress((int) (((float) i / (float) virusItemList.size()) * 100));
                Drawable drawable = StaticTools.getIconFromPackage(virusItem.getPackageName(), mContext);
                byte[] icon = Utils.drawableToByteArray(drawable);
                virusItem.setVirusIcon(icon);
                ScanUtils mScanUtils = new ScanUtils(mContext);
                if (mScanUtils.scanOneApp(virusItem)) {
                    listVirus.add(virusItem);
                }
                // Checked after the current app is scanned, so a cancel still finishes that app
                // but skips its progress report and onFinish.
                if (isCancelled()) {
                    return null;
                }
                mCallBack.onProgress(virusItem);
                publishProgress(virusItem);

            }
            mCallBack.onFinish(listVirus);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(VirusItem... values) {
        VirusItem virusItem = values[0];
        int progressValue = virusItem.getScanProgress();
        // Anything above 95 shows as 100: in the 40-app example the final item's 97 displays as
        // 100%.
        if (progressValue > 95) {
            setTextProgress(100);
        } else {
            setTextProgress(progressValue);
        }
        ivProgressPanelIcon.setImageDrawable(StaticTools.getIconFromPackage(virusItem.getPackageName(), mContext));
        tvProgressPanel.setText(StaticTools.getAppNameFromPackage(mContext, virusItem.getPackageName()));

        super.onProgressUpdate(values);

    }

    public void setTextProgress(int progress) {
        // Clamps the value into 0..100 so the display never shows a number outside that range.
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }
        // For 42 the text is "42%", and the span covers "42" only, so the digits are drawn 3.7
        // times larger while the percent sign keeps normal size.
        SpannableStringBuilder sp = new SpannableStringBuilder(progress + "%");
        final RelativeSizeSpan superscriptSpan = new RelativeSizeSpan(3.7f);
        sp.setSpan(superscriptSpan, 0, sp.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvProgress.setText(sp);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the display reads 0% while the scan
        // starts.
        setTextProgress(0);
    }
}
