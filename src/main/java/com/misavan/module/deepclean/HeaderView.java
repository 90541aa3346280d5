/*
 * Reads the total and free bytes of the external storage once, when createView is called, and
 * shows them as text and as a percentage bar; nothing refreshes them afterwards.
 */
package com.misavan.module.deepclean;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misavan.R;

/**
 * The header of the deep-clean screen: how much of the external storage is used.
 */
public class HeaderView {
    private Context context;

    public HeaderView(Context context) {
        this.context = context;
    }

    /**
     * Inflates the header and fills it from StatFs of the external storage.
     */
    public View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_deepclean_header, null);
        TextView tvStorage = view.findViewById(R.id.tv_storage_used);
        ProgressBar pbStorage = view.findViewById(R.id.pb_storage_used);
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long total = statFs.getTotalBytes();
        // Used is the total minus the bytes available to apps, so space kept back from apps counts
        // as used.
        long used = total - statFs.getAvailableBytes();
        tvStorage.setText(context.getString(R.string.deepclean_storage_used,
                Formatter.formatShortFileSize(context, used),
                Formatter.formatShortFileSize(context, total)));
        pbStorage.setMax(100);
        // The percentage is a whole number, truncated: 48 GB used of 64 GB gives 75. A zero total
        // shows 0 instead of dividing by zero.
        pbStorage.setProgress(total > 0 ? (int) (used * 100 / total) : 0);
        return view;
    }
}
