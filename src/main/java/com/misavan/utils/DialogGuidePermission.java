/*
 * Draws a guide over other apps while the user is in system settings: a small window at the bottom
 * in which a hand moves onto a check toggle, over and over. showWindowManager first runs
 * requestPermission. If overlays are not allowed yet, that opens the overlay settings and stops.
 * Otherwise it opens the usage-access settings, and the guide window is added on top. After a
 * delay, startAnimWindow runs a repeating ValueAnimator whose UpdateAnimation moves the hand and
 * switches the check images. windowManager, popupView and valueAnimator are shared by the close
 * button and removeAnimation.
 */
package com.misavan.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.R;

public class DialogGuidePermission {

    /**
     * The calling activity compares these codes in onActivityResult to know which settings screen
     * returned.
     */
    public static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 102;
    public static final int ACTION_MANAGE_USAGE_ACCESS_PERMISSION_REQUEST_CODE = 103;

    private Context context;
    private WindowManager windowManager;
    private View popupView;
    private TextView tvDeccription;
    private ImageView ivViewCheck;
    private ImageView ivViewCheckRound;
    private ImageView ivHand;
    private ImageView ivClose;

    private ValueAnimator valueAnimator;

    public DialogGuidePermission(Context context) {
        this.context = context;
    }

    public void showWindowManager() {
        // true means the overlay settings were opened and nothing was added; the caller calls
        // again when that screen returns.
        if (requestPermission()) return;
        int LAYOUT_FLAG;

        // TYPE_APPLICATION_OVERLAY is required for overlays from API 26; older versions use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Not focusable, so touches outside and key input go to the settings screen behind;
        // NO_LIMITS lets the window extend past the screen edges.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);

        layoutParams.gravity = Gravity.BOTTOM;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        popupView = inflater.inflate(R.layout.permission_guide_layout, null);

        windowManager.addView(popupView, layoutParams);
        tvDeccription = popupView.findViewById(R.id.tv_desc);
        ivViewCheck = popupView.findViewById(R.id.view_check);
        ivViewCheckRound = popupView.findViewById(R.id.view_check_round);
        ivHand = popupView.findViewById(R.id.iv_hand);
        ivClose = popupView.findViewById(R.id.iv_close);

        tvDeccription.setText(context.getResources().getString(R.string.permission_desc_splash));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animator is cancelled before the view is detached so updates stop touching
                // it; popupView stays set, which is why removeAnimation checks its parent.
                if (valueAnimator != null) valueAnimator.cancel();
                windowManager.removeView(popupView);
            }
        });

        // The 500 ms delay gives the views time to be laid out, so the widths and lefts read in
        // startAnimWindow are not zero. Handler() binds to the calling thread's looper. A guide
        // removed in the meantime gets no animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popupView.getParent() != null) startAnimWindow();
            }
        }, 500);
    }


    /**
     * From API 23: with overlays denied, the overlay settings are opened and true is returned.
     * With overlays allowed, the usage-access settings are opened and false is returned, so the
     * guide is drawn over them. Below 23 nothing is opened and false is returned.
     */
    public boolean requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                ((Activity) context).startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                return true;
            }
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            ((Activity) context).startActivityForResult(intent, ACTION_MANAGE_USAGE_ACCESS_PERMISSION_REQUEST_CODE);

        }

        return false;
    }

    private void startAnimWindow() {
        // Horizontal distance from the hand's center to the round check's center. Example: round
        // width 40 and left 300 give center 320; hand width 60 and left 100 give center 130; size
        // is 190.
        float size = ivViewCheckRound.getWidth() / 2f + ivViewCheckRound.getLeft() - (ivHand.getWidth() / 2f + ivHand.getLeft());

        // Values run 0 to size to 2·size in 1000 ms; UpdateAnimation moves the hand only while the
        // value is at most size.
        valueAnimator = ValueAnimator.ofFloat(0, size, size * 2);
        valueAnimator.setDuration(1000);
        // RESTART with INFINITE repeats until cancel() is called by the close button or
        // removeAnimation.
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.addUpdateListener(new UpdateAnimation(size));
        valueAnimator.addListener(new AddListener());
        valueAnimator.start();
    }

    /**
     * Must be called only after showWindowManager has added the view, because windowManager and
     * popupView are set there. A guide that its close button already removed is left alone.
     */
    public void removeAnimation() {
        if (valueAnimator != null) valueAnimator.cancel();
        if (popupView.getParent() != null) windowManager.removeView(popupView);
    }

    /**
     * Three phases, shown with width 190: 0 to 190 moves the hand and the round check together;
     * above 190 up to 342 (1.8·width) shows the check on; above 342 up to 380 shows it off and
     * resets both offsets for the next loop.
     */
    public class UpdateAnimation implements ValueAnimator.AnimatorUpdateListener {

        private float width;

        public UpdateAnimation(float width) {
            this.width = width;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Reads the outer valueAnimator, which is the same animator passed in as animation.
            float valueResult = ((float) valueAnimator.getAnimatedValue());
            if (valueResult <= width) {
                ivViewCheck.setImageResource(R.drawable.icon_check_background);
                ivViewCheckRound.setVisibility(View.VISIBLE);
                // At 0 the offset is -width, which puts the round check's center on the hand's
                // center, because size was measured between the two centers; both then reach the
                // round check's own place at width.
                ivViewCheckRound.setTranslationX(-(width - valueResult));
                ivHand.setTranslationX(valueResult);
            } else if (valueResult <= width * 1.8f) {
                ivViewCheck.setImageResource(R.drawable.icon_check_on);
                ivViewCheckRound.setVisibility(View.INVISIBLE);
            } else {
                ivViewCheck.setImageResource(R.drawable.icon_check_off);
                ivViewCheckRound.setVisibility(View.INVISIBLE);
                ivHand.setTranslationX(0);
                ivViewCheckRound.setTranslationX(0);
            }
        }
    }

    /**
     * With repeats, onAnimationStart runs once at the first start; later loops rely on the first
     * phase of UpdateAnimation to reset the images.
     */
    public class AddListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationStart(Animator animation) {
            ivViewCheck.setImageResource(R.drawable.icon_check_background);
            ivViewCheckRound.setVisibility(View.VISIBLE);
        }
    }

}
