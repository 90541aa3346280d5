/*
 * Draws a rocket-and-meteor cleaning animation inside a given ViewGroup and flies each cleaned
 * app's icon into the rocket. setLayout inflates the layout, adds it to the container and starts
 * the looping animatorSet1. Pausing that set calls onStart, which moves state from 1 to 2 and
 * reports onProgress to the listener. While it runs, cancelAnim(MemoryBean, int) is called once
 * per app to add an icon in the left or right column, animate it toward the rocket and update the
 * counter text. finish() in state 2 starts scanFinish, whose end listener opens
 * SafeResultActivity, finishes the host Activity and cancels everything; cancelAnim() and cancel()
 * stop the animations and set state 4.
 */
package com.misavan.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.R;
import com.misavan.db.MemoryHelper;
import com.misavan.module.memory.model.MemoryBean;
import com.misavan.ui.SafeResultActivity;
import com.misavan.utils.MemoryUtils;
import com.misavan.utils.SetupDimention;
import com.misavan.utils.SharedPref;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Class view animation default
 */
public class CleanAnimPresent extends InitAnimation {

    // khoi tao cac layout
    private ImageView ivLeftBigMeteor, ivLeftSmallMeteor; // hình thiên thạch to nhỏ bên trái
    private ImageView ivMiddleMeteor; // hình thiên thạch ở giữa
    private ImageView ivRightBigMeteor, ivRightSmallMeteor; // hình thiên thạch to nhỏ bên phải
    private ImageView ivRocket; // hình ảnh tên lửa
    private ImageView ivRocketFlame; // hình ảnh lửa của tên lửa
    private LinearLayout llyRocket; // layout chứa hình tên lửa và lưa
    private TextView tvSpeeding; // text view tốc độ
    private TextView tvAppName; // tên app, chức năng đang diễn ra
    private LinearLayout llMemorySize; // linearlayout chứa MemorySize
    private View starBg; // bầu trời sao
    private RelativeLayout rlContainer; // layout chứa hình
    private View view; // view
    private FrameLayout flLeftApp; // Framelayout hln ảnh bên trái
    private FrameLayout flRightApp; // FrameLayout hình ảnh bên phải

    private MemoryHelper memoryHelper;
    /**
     * animatorSet1 holds the looping sky, meteor and rocket animations from startAnimation, and
     * animatorSet2 holds the exit flight built in scanFinish; setLayout recreates both.
     */
    private AnimatorSet animatorSet1, animatorSet2; // animator set chạy sau
    private ViewGroup viewGroup; // view group
    /**
     * Filled by init from number; when checkVersionApi() is true it holds one formatted string and
     * a single-space placeholder.
     */
    private String[] apps;
    /**
     * One AnimatorSet per app icon started in initAnim; entries are only appended, and cancel()
     * walks the list to stop any still running.
     */
    private ArrayList<AnimatorSet> setArrayList = new ArrayList<>();
    private boolean ischeck = false; // kiểm tra
    /**
     * Animation phase: 0 before setLayout, 1 after it, 2 once onStart has fired, 3 after finish()
     * starts the exit, 4 after either cancel path. onStart and finish only act on their exact
     * predecessor state, so repeating them in the same phase does nothing.
     */
    private int state = 0; // trạng thái hiệu ứng

    public OnListener mListener;

    /**
     * The state cancelAnim() saw before switching to 4, used to tell whether finish() had already
     * started the exit.
     */
    private int stateBeforeCancel = 0;

    private boolean checked = false;

    public CleanAnimPresent(Context context, long number, int numberPercent) {
        super(context, number, numberPercent);
    }

    /**
     * Static, so shared by every instance; cancelAnim uses it when a MemoryBean has no icon of its
     * own.
     */
    public static Drawable icon;

    @Override
    public void onStart() {
        // onProgress fires only on the first call after setLayout; later calls see state 2 or
        // higher and do nothing.
        if (getState() == 1) {
            setState(2);
            if (mListener != null)
                mListener.onProgress();
        }
    }

    @Override
    public void setLayout(ViewGroup framelayout) {
        this.viewGroup = framelayout;
        // State 1 is what onStart waits for before reporting progress.
        setState(1);
        view = View.inflate(context, R.layout.activity_cleaning_memory, null);
        starBg = view.findViewById(R.id.star_bg);
        flLeftApp = view.findViewById(R.id.fl_left_app);
        flRightApp = view.findViewById(R.id.fl_right_app);
        ivRightSmallMeteor = view.findViewById(R.id.iv_right_small_meteor);
        ivLeftBigMeteor = view.findViewById(R.id.iv_left_big_meteor);
        ivLeftSmallMeteor = view.findViewById(R.id.iv_left_small_meteor);
        ivMiddleMeteor = view.findViewById(R.id.iv_middle_meteor);
        ivRightBigMeteor = view.findViewById(R.id.iv_right_big_meteor);
        ivRocket = view.findViewById(R.id.iv_rocket);
        ivRocketFlame = view.findViewById(R.id.iv_rocket_flame);
        llyRocket = view.findViewById(R.id.ll_rocket);
        tvSpeeding = view.findViewById(R.id.tv_speeding);
        tvAppName = view.findViewById(R.id.tv_virus_name);
        llMemorySize = view.findViewById(R.id.ll_memory_size);
        rlContainer = view.findViewById(R.id.rl_container);

        animatorSet1 = new AnimatorSet();
        animatorSet2 = new AnimatorSet();

        ischeck = false;

        // init() must run after the findViewById calls above, because startAnimation uses those
        // views.
        framelayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        init(); // khởi tạo
    }

    private void init() {
        if (new MemoryUtils().checkVersionApi()) {
            apps = new String[2];
            apps[0] = context.getResources().getString(R.string.memory_clean_num_up, String.valueOf(number));
            apps[1] = " ";
        } else {
            apps = new MemoryUtils().setUpDifferentSize(number);
        }
        tvSpeeding.setVisibility(View.VISIBLE);  // hiển thị tốc độ
        llMemorySize.setVisibility(View.VISIBLE); // hiển thị mức độ của bộ nhớ
        startAnimation(); // start hiệu ứng
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    // start hiệu ứng
    public void startAnimation() {
        setViewVisible(); // hiển thị các View
        ivRocket.setVisibility(View.VISIBLE);
        // tạo hiệu ứng cách chuyển động của tên lửa trong vũ trụ
        ObjectAnimator animatorRocketDrop = ObjectAnimator.ofFloat(llyRocket, "translationY", 0f, SetupDimention.convertDpToPixelf(75f));
        // The rocket layout moves 75dp down over 750ms and then back in REVERSE mode, repeating
        // forever.
        animatorRocketDrop.setRepeatCount(ObjectAnimator.INFINITE);
        animatorRocketDrop.setDuration(750);
        animatorRocketDrop.setInterpolator(new DecelerateInterpolator());
        animatorRocketDrop.setRepeatMode(ObjectAnimator.REVERSE);

        // hiệu ứng trong suốt trong bầu trời sao
        ObjectAnimator alphaStar = ObjectAnimator.ofFloat(starBg, "alpha", 0f, 1f);
        alphaStar.setRepeatCount(ObjectAnimator.INFINITE);
        alphaStar.setDuration(600);
        alphaStar.setInterpolator(new LinearInterpolator());
        alphaStar.setRepeatMode(ObjectAnimator.REVERSE);

        // hiệu ứng co giãn lửa của tên lửa
        ivRocketFlame.setPivotY(0);
        ObjectAnimator objectAnimatorRocketExp = ObjectAnimator.ofFloat(ivRocketFlame, "scaleY", 1f, 0.25f);
        objectAnimatorRocketExp.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimatorRocketExp.setDuration(100);
        objectAnimatorRocketExp.setRepeatMode(ObjectAnimator.REVERSE);

        // hiệu ứng rơi xuống của các thiên thạch
        ObjectAnimator leftBigMeteorFall = ObjectAnimator.ofFloat(ivLeftBigMeteor, "translationY", -SetupDimention.convertDpToPixelf(233f), SetupDimention.convertDpToPixelf(500f));
        leftBigMeteorFall.setRepeatCount(ObjectAnimator.INFINITE);
        leftBigMeteorFall.setDuration(1000);
        ObjectAnimator leftSmallMeteorFall = ObjectAnimator.ofFloat(ivLeftSmallMeteor, "translationY", -SetupDimention.convertDpToPixelf(96f), SetupDimention.convertDpToPixelf(500f));
        leftSmallMeteorFall.setRepeatCount(ObjectAnimator.INFINITE);
        leftSmallMeteorFall.setDuration(2300);
        ObjectAnimator middleMeteorFall = ObjectAnimator.ofFloat(ivMiddleMeteor, "translationY", -SetupDimention.convertDpToPixelf(233f), SetupDimention.convertDpToPixelf(500f));
        middleMeteorFall.setRepeatCount(ObjectAnimator.INFINITE);
        middleMeteorFall.setDuration(1000);
        ObjectAnimator rightSmallMeteorFall = ObjectAnimator.ofFloat(ivRightSmallMeteor, "translationY", -SetupDimention.convertDpToPixelf(96f), SetupDimention.convertDpToPixelf(500f));
        rightSmallMeteorFall.setRepeatCount(ObjectAnimator.INFINITE);
        rightSmallMeteorFall.setDuration(2000);
        ObjectAnimator rightBigMeteorFall = ObjectAnimator.ofFloat(ivRightBigMeteor, "translationY", -SetupDimention.convertDpToPixelf(233f), SetupDimention.convertDpToPixelf(500f));
        rightBigMeteorFall.setRepeatCount(ObjectAnimator.INFINITE);
        rightBigMeteorFall.setDuration(1200);

        middleMeteorFall.setStartDelay(100);
        rightSmallMeteorFall.setStartDelay(120);

        // play đồng thời các animation
        if (animatorSet1 == null) {
            animatorSet1 = new AnimatorSet();
        }
        animatorSet1.play(animatorRocketDrop).with(leftBigMeteorFall)
                .with(middleMeteorFall).with(objectAnimatorRocketExp)
                .with(leftSmallMeteorFall).with(alphaStar).with(rightSmallMeteorFall)
                .with(rightBigMeteorFall);
        // All eight animators start together and repeat forever, so the set never ends by itself;
        // in this class it stops only through cancel() or cancelAnim().
        animatorSet1.start();

        // The listener is attached after start(); a later pause() on the set triggers onStart,
        // which advances state 1 to 2.
        animatorSet1.addPauseListener(new Animator.AnimatorPauseListener() {
            @Override
            public void onAnimationPause(Animator animation) {
                onStart();
            }

            @Override
            public void onAnimationResume(Animator animation) {

            }
        });
    }

    @Override
    public void setListener(OnListener onListener) {
        this.mListener = onListener;
    }

    // kill task
    @Override
    public void cancelAnim(final MemoryBean memoryBean, final int index) {
        // i is the 1-based position of this app, clamped to numberPercent so the counter never
        // exceeds the total, and odd positions go to the left column. Example: with numberPercent
        // 5, index 0 gives 1 (left), index 1 gives 2 (right), and index 7 gives 8, clamped to 5
        // (left).
        int i = index + 1;
        if (i > numberPercent)
            i = numberPercent;
        boolean isLeft = i % 2 == 1;
        // tạo 1 framelayout
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ImageView imgBg = new ImageView(context);
        FrameLayout.LayoutParams layoutParamsBg = new FrameLayout.LayoutParams(((int) SetupDimention.convertDpToPixelf(67f)), (int) SetupDimention.convertDpToPixelf(67f));
        layoutParamsBg.gravity = Gravity.CENTER;
        imgBg.setImageResource(R.drawable.ic_clean_app_bg);
        imgBg.setLayoutParams(layoutParamsBg);

        CircleImageView cirImg = new CircleImageView(context);
        cirImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With neither this icon nor the static fallback available, the method returns before
        // adding any view or updating the texts, so that app gets no animation and the counter
        // does not move.
        if (memoryBean.icon != null) {
            cirImg.setImageDrawable(memoryBean.icon);
        } else {
            if (icon != null) {
                cirImg.setImageDrawable(icon);
            } else {
                return;
            }
        }

        FrameLayout.LayoutParams layoutParamsCir = new FrameLayout.LayoutParams(((int) SetupDimention.convertDpToPixelf(50f)), (int) SetupDimention.convertDpToPixelf(50f));
        layoutParamsCir.gravity = Gravity.CENTER;
        cirImg.setLayoutParams(layoutParamsCir);

        frameLayout.addView(imgBg);
        frameLayout.addView(cirImg);

        // Random start between 20dp and just under 150dp from the column top, so successive icons
        // are scattered.
        layoutParams.topMargin = new Random().nextInt((int) SetupDimention.convertDpToPixelf(130f)) + (int) SetupDimention.convertDpToPixelf(20f);
        // The icon starts 30dp outward, to the left in the left column and to the right in the
        // right one; initAnim animates from this translation.
        int animX = (int) SetupDimention.convertDpToPixelf(30f);
        if (isLeft) {
            layoutParams.gravity = Gravity.LEFT;

            flLeftApp.addView(frameLayout, layoutParams);
            frameLayout.setTranslationX(-animX);
            initAnim(flLeftApp, frameLayout, isLeft);
        } else {
            layoutParams.gravity = Gravity.RIGHT;
            flRightApp.addView(frameLayout, layoutParams);
            frameLayout.setTranslationX(animX);
            initAnim(flRightApp, frameLayout, isLeft);
        }
        tvSpeeding.setText(context.getString(R.string.clean_app_percent, i, numberPercent));
        tvAppName.setText(memoryBean.name);
    }

    private void initAnim(final ViewGroup viewGroup, final View view, boolean isLeft) {
        // Target X comes from sizes and positions read at this moment. For the left column it is
        // half of (parent width minus icon width minus icon left); for the right column it is
        // minus half the parent width, both as integer division. Example: a 400px parent and a
        // 100px icon at left 0 give 150px on the left and -200px on the right.
        ObjectAnimator moveX = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(),
                isLeft ? (viewGroup.getWidth() - view.getWidth() - view.getLeft()) / 2 : (0 - viewGroup.getWidth()) / 2);
        // Vertical travel ends where the icon's top lines up with the rocket layout's top, each
        // read as an offset within its own parent.
        ObjectAnimator moveY = ObjectAnimator.ofFloat(view, "translationY", 0,
                llyRocket.getTop() - view.getTop());
        ObjectAnimator shrinkX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.3f);
        ObjectAnimator shrinkY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.35f);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.95f, 0.1f);

        // A new local set per icon, separate from the animatorSet1 field; it is added to
        // setArrayList so that cancel() can stop it.
        AnimatorSet animatorSet1 = new AnimatorSet();
        setArrayList.add(animatorSet1);
        animatorSet1.play(moveX).with(moveY).with(shrinkX).with(shrinkY).with(fadeOut);
        // Move, shrink to 0.3 by 0.35 and fade to 0.1 together over 500ms, after a 200ms delay.
        animatorSet1.setDuration(500);
        animatorSet1.setStartDelay(200);
        animatorSet1.start();
        animatorSet1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs when a running set is cancelled, because a cancelled Animator still
                // reports onAnimationEnd, so cancelled icons are removed too.
                viewGroup.removeView(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    @Override
    public void isCheck(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    // hủy hiệu ứng
    @Override
    public void cancelAnim() {
        // The previous state must be read before setState(4) overwrites it.
        stateBeforeCancel = state;
        // Unlike cancel(), this leaves the per-app sets in setArrayList alone, and because state
        // becomes 4, a later cancel() returns without touching them.
        setState(4);
        if (animatorSet1 != null) {
            animatorSet1.cancel();
        }

        if (animatorSet2 != null)
            animatorSet2.cancel();
        // onFinish is reported unless finish() had already moved to state 3.
        if (stateBeforeCancel != 3) {
            if (mListener != null) {
                mListener.onFinish();
            }
        }
        // The counter is forced to numberPercent of numberPercent, whatever position it had
        // reached.
        tvSpeeding.setText(context.getString(R.string.clean_app_percent, numberPercent, numberPercent));
    }

    // kết thúc task
    @Override
    public void finish() {
        // Only acts in state 2, so finish() before onStart has fired, or a second call, does
        // nothing.
        if (getState() == 2) {
            setState(3);
            if (animatorSet1 != null && animatorSet1.isStarted()) {
                scanFinish();
            } else {
                scanFinish();
            }
            tvSpeeding.setText(context.getString(R.string.clean_app_percent, numberPercent, numberPercent));
        }
    }

    // kết thúc hiệu ứng quét
    private void scanFinish() {
        // Meteors are hidden at once while the rocket flies from its current bob offset up to
        // -300dp over 1000ms, fading out with acceleration from 300ms to 800ms.
        setViewGone();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(llyRocket, "translationY", llyRocket.getTranslationY(), SetupDimention.convertDpToPixelf(-300f));
        objectAnimator.setDuration(1000);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(llyRocket, "alpha", 1f, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(500);
        fadeOut.setStartDelay(300);

        if (animatorSet2 == null)
            animatorSet2 = new AnimatorSet();
        animatorSet2.play(objectAnimator).with(fadeOut);
        // The end listener sits on the flight animator, not on the set, so navigation happens when
        // the 1000ms flight ends.
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ivRocket.setVisibility(View.GONE);
                Intent intent = new Intent(context, SafeResultActivity.class);

                memoryHelper = new MemoryHelper(context);
                // A database failure is only printed; the background-app query below still runs.
                try {
                    memoryHelper.createDatabase();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // When no background apps remain, the current time in milliseconds is saved under
                // the time_line preference key.
                if (memoryHelper.getAllAppRunBackground(context).size() == 0) {
                    SharedPref.putKey(context, "time_line", String.valueOf(System.currentTimeMillis()));
                }
                intent.putExtra("memory_booster", "memory_booter");
                context.startActivity(intent);
                ((Activity) context).finish();
                // Stops the looping sets and any per-app sets still running, and sets state 4.
                cancel();
                isChecked();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet2.start();
    }

    // hủy hiệu ứng
    @Override
    public void cancel() {
        // The state 4 guard lets cancel() run its body once, and it also skips everything if
        // cancelAnim() ran first.
        if (getState() != 4) {
            setState(4);
            if (animatorSet1 != null)
                animatorSet1.cancel();
            if (animatorSet2 != null)
                animatorSet2.cancel();
            for (AnimatorSet animatorSet : setArrayList) {
                if (animatorSet != null) {
                    animatorSet.cancel();
                }
            }
        }
    }

    // hiển thị cho các view
    private void setViewVisible() {
        ivLeftBigMeteor.setVisibility(View.VISIBLE);
        ivRightSmallMeteor.setVisibility(View.VISIBLE);
        ivMiddleMeteor.setVisibility(View.VISIBLE);
        ivRightBigMeteor.setVisibility(View.VISIBLE);
        ivLeftSmallMeteor.setVisibility(View.VISIBLE);
    }

    // ẩn đi
    private void setViewGone() {
        ivLeftBigMeteor.setVisibility(View.GONE);
        ivRightSmallMeteor.setVisibility(View.GONE);
        ivMiddleMeteor.setVisibility(View.GONE);
        ivRightBigMeteor.setVisibility(View.GONE);
        ivLeftSmallMeteor.setVisibility(View.GONE);
    }

}
