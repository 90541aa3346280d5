/*
 * Plays a hibernate-apps Lottie animation with a CleanAlphaIconView stacked over it, which shows
 * the icons of apps passed in through setData. The animation starts in the constructor, before any
 * setData call. The shared memoryBeans list is handed to the icon view from posted tasks when the
 * animation starts and on each repeat, so the view shows whatever has been added by then. When the
 * animation ends, the background-app list is read again from the database. If that list is empty,
 * the current time is stored under "time_line_battery"; either way SafeResultActivity is opened
 * with the "battery_saver" extra.
 */
package com.misavan.module.battery.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.misavan.R;
import com.misavan.db.MemoryHelper;
import com.misavan.module.memory.model.MemoryBean;
import com.misavan.ui.SafeResultActivity;
import com.misavan.utils.SetupDimention;
import com.misavan.utils.SharedPref;
import com.misavan.utils.Utils;
import com.misavan.widget.CleanAlphaIconView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BatteryCloseAppLayout extends RelativeLayout {
    private TextView tvHibernated;
    private CleanAlphaIconView cleanAlphaIconView;
    private Context mContext;
    private LottieAnimationView mRotateImageView;
    private LottieAnimationView finishLottieAnimationView;
    private MemoryHelper memoryHelper;
    private List<MemoryBean> memoryBeans;

    /**
     * Only this constructor builds the children. The list of apps being hibernated is made before
     * setRelativeLayout because the animation listener hands it to cleanAlphaIconView; setData
     * fills it.
     */
    public BatteryCloseAppLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        memoryHelper = new MemoryHelper(context);
        try {
            memoryHelper.createDatabase();
        }catch ( IOException e){
            e.printStackTrace();
        }

        memoryBeans = new ArrayList<>();
        setRelativeLayout();
        // ViewGroups skip onDraw by default; clearing this flag lets the onDraw below run.
        setWillNotDraw(false);
    }

    /**
     * This constructor calls no setup, so mContext, memoryHelper, memoryBeans and the child views
     * stay null.
     */
    public BatteryCloseAppLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setRelativeLayout() {
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams matchParentRule = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        matchParentRule.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRotateImageView = new LottieAnimationView(mContext);
        finishLottieAnimationView = new LottieAnimationView(mContext);
        // The id lets layout rules, such as the baseline rule added further down, point at this
        // view.
        mRotateImageView.setId(R.id.save_battery_rotate_iv_id);
        cleanAlphaIconView = new CleanAlphaIconView(getContext());
        // Children draw in the order they are added: the rotating animation at the bottom, the
        // icons over it and the finish animation on top, all filling the layout.
        addView(mRotateImageView, matchParentRule);
        LayoutParams iconsRule = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(cleanAlphaIconView, iconsRule);
        LayoutParams finishRule = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(finishLottieAnimationView, finishRule);
        mRotateImageView.setAnimation("battery_saver_hibernate_apps.json");
        Log.e("Animation:", "start");
        mRotateImageView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(@NonNull Animator animator) {

                Log.e("Animation:", "start");
                cleanAlphaIconView.start();
                cleanAlphaIconView.setVisibility(View.VISIBLE);
                // Posting defers the hand-over to a later turn of the UI thread's queue. The list
                // goes by reference, so items that setData adds afterwards land in the same object
                // the icon view holds.
                cleanAlphaIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        cleanAlphaIconView.setBallIconRes(memoryBeans);
                    }
                });
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animator) {
                // This local list shadows the field and is a fresh database read, so it reflects
                // rows deleted since the scan rather than the icons list.
                List<MemoryBean> memoryBeans = memoryHelper.getAllAppRunBackground(getContext());
                if(memoryBeans.size() == 0){
                    // The time is stored as the milliseconds value turned into a String.
                    SharedPref.putKey(getContext(), "time_line_battery", String.valueOf(System.currentTimeMillis()));
                }
                Intent intent = new Intent(getContext(), SafeResultActivity.class);
                intent.putExtra("battery_saver", "battery_saver");
                mContext.startActivity(intent);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {
                 Log.e("Animation:", "cancel");
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {
                Log.e("Animation:", "repeat");
                // Each loop repeats the start steps, handing the list over again with any apps
                // added since.
                cleanAlphaIconView.start();
                cleanAlphaIconView.setVisibility(View.VISIBLE);
                cleanAlphaIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("getIcon0", String.valueOf(memoryBeans.size()));
                        cleanAlphaIconView.setBallIconRes(memoryBeans);
                    }
                });
            }
        });
        // Playback starts here, inside the constructor, before any caller can run setData.
        mRotateImageView.playAnimation();
        LayoutParams descRule = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Sets 28 dp side margins and a 15 dp bottom margin, converted to pixels for this device.
        descRule.rightMargin = descRule.leftMargin = SetupDimention.convertDpToPixel(mContext, 28);
        descRule.bottomMargin = SetupDimention.convertDpToPixel(mContext, 15);

        tvHibernated = new TextView(mContext);
        tvHibernated.setText(R.string.closing_lagrgepower_app_nopermission);
        tvHibernated.setGravity(Gravity.CENTER);
        tvHibernated.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvHibernated.setTextColor(Utils.getColorInt(mContext, R.color.color_text_light));
        tvHibernated.setGravity(Gravity.CENTER);
        tvHibernated.setId(R.id.permisstion_desc_id);
        descRule.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvHibernated.setAlpha(0.5f);

        LayoutParams titleRule = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TextView tvTitle = new TextView(mContext);
        tvTitle.setId(R.id.save_battery_rotate_desc_id);
        tvTitle.setText(R.string.closing_lagrgepower_app);
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/robotolight.ttf");
        tvTitle.setTypeface(font);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        tvTitle.setTextColor(Utils.getColorInt(mContext, R.color.color_text_light));
        tvTitle.setGravity(Gravity.CENTER);
        titleRule.topMargin = SetupDimention.convertDpToPixel(mContext, 40);
        matchParentRule.addRule(RelativeLayout.ALIGN_BASELINE, R.id.save_battery_rotate_iv_id);
        addView(tvTitle, titleRule);
        LayoutParams rowRule = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        rowRule.topMargin = (int) SetupDimention.convertDpToPixelf(10);
        rowRule.addRule(RelativeLayout.ABOVE, R.id.save_battery_rotate_desc_id);
        rowRule.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.setGravity(Gravity.BOTTOM);

    }

    /**
     * Only the bean is used; current and total are ignored. The bean is appended to the list
     * shared with the icon view, which picks it up at the next hand-over. The double post then
     * requests a redraw once the rotating view and this layout have each gone through a queue
     * turn.
     */
    public void setData(MemoryBean memoryBeanCurrent, int current, int total) {
        memoryBeans.add(memoryBeanCurrent);

        mRotateImageView.post(new Runnable() {
            @Override
            public void run() {
                 post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("getWidth", String.valueOf(mRotateImageView.getWidth() + mRotateImageView.getHeight()));
                        Log.d("getWidth1", String.valueOf(getWidth() + getHeight()));
                        mRotateImageView.getHeight();
                        mRotateImageView.getWidth();
                        // postInvalidate may be called from any thread; here it only queues a
                        // redraw of this layout.
                        postInvalidate();
                    }
                });


            }
        });

    }
    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Calling invalidate inside onDraw queues the next draw, so the layout redraws on every
        // frame while it is visible.
        invalidate();
    }

}
