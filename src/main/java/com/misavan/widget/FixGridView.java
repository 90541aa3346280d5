/*
 * A GridView that measures the full height of all its rows instead of a scrolling window, and
 * writes that height into its layout params.
 */
package com.misavan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * GridView that expands its height to show all items
 */
public class FixGridView extends GridView {

    public FixGridView(Context context) {
        super(context);
    }

    public FixGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // AT_MOST with the largest size a MeasureSpec can hold (its top two bits store the mode)
        // lets GridView measure every row.
        int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);

        ViewGroup.LayoutParams params = getLayoutParams();
        // getLayoutParams() must be non-null here; the stored height is the one just measured.
        params.height = getMeasuredHeight();
    }

}
