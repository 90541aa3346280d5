/*
 * Lays out three item views side by side, each built from an icon and a label, and hands them out
 * by index. Only the two-argument constructor creates them, and the other constructors leave the
 * layout empty.
 */
package com.misavan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.misavan.R;

public class ScanView extends LinearLayout {
    private ItemScanView itemScanViewVirus;
    private ItemScanView itemScanViewFlaw;
    private ItemScanView itemScanViewSecrecy;

    public ScanView(Context context) {
        super(context);
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // One weighted params object, weight 1, is passed to all three children, so each gets the
        // same weight.
        LayoutParams paramsWrapContent = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        itemScanViewVirus = new ItemScanView(context)
                .setItemLayout(R.drawable.ic_scan_virus, context.getString(R.string.virus));
        itemScanViewFlaw = new ItemScanView(context)
                .setItemLayout(R.drawable.ic_scan_flaw, context.getString(R.string.flaw));
        itemScanViewSecrecy = new ItemScanView(context)
                .setItemLayout(R.drawable.ic_scan_private, context.getString(R.string.secrecy));
        addView(itemScanViewVirus, paramsWrapContent);
        addView(itemScanViewFlaw, paramsWrapContent);
        addView(itemScanViewSecrecy, paramsWrapContent);
    }

    public ScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * An index past the end falls back to the last child, so 5 returns child 2. A negative index,
     * or an empty layout, gets null from getChildAt.
     */
    public ItemScanView getChildView(int index) {
        if (index < getChildCount()) {
            return (ItemScanView) getChildAt(index);
        }
        return (ItemScanView) getChildAt(getChildCount()-1);
    }
}
