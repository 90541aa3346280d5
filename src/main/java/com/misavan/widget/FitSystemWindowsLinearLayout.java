/*
 * A LinearLayout that keeps only the top system-window inset, set to the status bar height when
 * enabled, and can intercept Back and Home keys for a TouchEven listener. Constructors decide
 * through setUpSystems whether the top inset applies, and fitSystemWindows rewrites the incoming
 * insets before normal handling.
 */
package com.misavan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.misavan.utils.MemoryUtils;

public class FitSystemWindowsLinearLayout extends LinearLayout {

    /**
     * When set, Back and Home key events are consumed and reported to it.
     */
    private TouchEven touchEven;

    private int marginTop;
    private int color;
    private Paint paint = new Paint();
    private boolean isCheckSystem;

    public TouchEven getTouchEven() {
        return touchEven;
    }

    public void setTouchEven(TouchEven touchEven) {
        this.touchEven = touchEven;
    }

    /**
     * Inflation from XML always enables the status bar inset.
     */
    public FitSystemWindowsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpSystems(true);
    }

    /**
     * Skips setUpSystems, so marginTop is 0 and isCheckSystem is false.
     */
    public FitSystemWindowsLinearLayout(Context context) {
        super(context);
    }

    public FitSystemWindowsLinearLayout(Context context, boolean check) {
        super(context);
        // check chooses whether fitSystemWindows uses the status bar height as the top inset.
        setUpSystems(check);
    }

    /**
     * truyền gía trị cho các bien
     */
    private void setUpSystems(boolean check) {
        this.isCheckSystem = check;
        // setWillNotDraw(false) lets onDraw run for this layout, and setFitsSystemWindows(true)
        // makes the framework call fitSystemWindows.
        setWillNotDraw(false);
        setFitsSystemWindows(true);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            // Below KitKat marginTop stays 0, and fitSystemWindows ignores the flag there anyway.
            marginTop = new MemoryUtils().getStatusBarHeight(getContext());
        }
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    public void setStatusBarColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Left, right and bottom are zeroed and top becomes the status bar height or 0 before
            // super applies the insets as padding. Example: with isCheckSystem true and a 63px
            // status bar, the layout gets 63px of top padding and none elsewhere.
            insets.set(0, isCheckSystem ? marginTop : 0, 0, 0);
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (touchEven != null) {
            // Both the down and the up event are consumed, and the listener fires on the up event,
            // once per press.
            if(event.getKeyCode()==KeyEvent.KEYCODE_BACK||event.getKeyCode()==KeyEvent.KEYCODE_HOME) {
                if (event.getAction() == KeyEvent.ACTION_UP) touchEven.dispatchKeyEvent();
                return true;
            }
        }
        // Without a listener, or for any other key, normal dispatch runs.
        return super.dispatchKeyEvent(event);
    }

}
