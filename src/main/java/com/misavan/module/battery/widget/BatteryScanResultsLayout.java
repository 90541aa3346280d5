/*
 * Shows a scan result: a count header, then a card with a header row (app total, selected count,
 * select-all box) over a four-column grid of apps from SavingBatteryAdapter, then a hibernate
 * button. setData binds the list and starts with every app selected. The adapter reports each
 * toggle back through onAppSelectedChange, which rewrites the selected count, while the select-all
 * box and count label drive the adapter the other way. A tap on the button deletes the selected
 * apps' rows through MemoryHelper. setData must run before that tap, because memoryHelper and
 * batteryAdapter are only created there.
 */
package com.misavan.module.battery.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misavan.R;
import com.misavan.db.MemoryHelper;
import com.misavan.module.battery.adapter.SavingBatteryAdapter;
import com.misavan.module.battery.listener.CheckBatteryListener;
import com.misavan.module.memory.model.MemoryBean;
import com.misavan.utils.SetupDimention;
import com.misavan.utils.Utils;

import java.util.List;

public class BatteryScanResultsLayout extends LinearLayout implements CheckBatteryListener {
    private TextView tvTotalApps;
    private TextView tvCountSelectedApps;
    private CheckBox cbSelectAll;
    private RecyclerView rvListBattery;
    private ImageView battery;
    private Context context;
    private TextView tvBatteryScanResult;
    private TextView tvHibernate;
    /**
     * Set by setData; the positions held in the adapter's selection index into this list.
     */
    public List<MemoryBean> memoryBeanList;
    public SavingBatteryAdapter batteryAdapter;
    private Listener listener;
    private MemoryHelper memoryHelper;
    /**
     * Only the constructors that take attributes build the child views. With this one, setData and
     * the click handler find null fields.
     */
    public BatteryScanResultsLayout(Context context) {
        super(context);
        this.context = context;
    }

    public BatteryScanResultsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLinearLayout();
        OnClick();
    }

    public BatteryScanResultsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setLinearLayout();
        OnClick();
    }

    private void setLinearLayout(){
        setOrientation(LinearLayout.VERTICAL);
        // Sets 40 dp vertical and 20 dp horizontal padding, and 15 dp card margins.
        int padding = SetupDimention.convertDpToPixel(context, 40f);
        int paddingLR = SetupDimention.convertDpToPixel(context, 20f);
        SetupDimention.convertDpToPixel(context, 30f);
        int margin2 = SetupDimention.convertDpToPixel(context, 15f);
        battery = new ImageView(context);
        battery.setPadding(paddingLR, padding, paddingLR, padding);
        tvBatteryScanResult = new TextView(context);
        tvBatteryScanResult.setCompoundDrawablePadding(SetupDimention.convertDpToPixel(context, 14f));
        tvBatteryScanResult.setTextSize(16);
        tvBatteryScanResult.setGravity(Gravity.CENTER_HORIZONTAL);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/robotolight.ttf");
        tvBatteryScanResult.setTypeface(font);
        // The bottom gets 40 dp and the other sides 20 dp, leaving room below the text on its blue
        // header.
        tvBatteryScanResult.setPadding(paddingLR, paddingLR, paddingLR, padding);
        tvBatteryScanResult.setTextColor(Utils.getColorInt(context, R.color.color_text_safe));
        tvBatteryScanResult.setBackgroundResource(R.drawable.bg_header_blue);
        addView(tvBatteryScanResult);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.gird_layout_animation_item);
        LinearLayout linearLayout = new LinearLayout(context);
        // With weight 1, and the header text and button wrapping their content, the card takes the
        // height they leave.
        LayoutParams linearLayoutParams = new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.MATCH_PARENT, 1f);
        linearLayoutParams.topMargin = margin2;
        linearLayoutParams.leftMargin = margin2;
        linearLayoutParams.rightMargin = margin2;
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(R.drawable.bg_item_blue);
        // The header is inflated with no parent, so its root's layout attributes in the XML are
        // not applied and it gets the card's default params.
        LinearLayout linearLayoutHeader = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_battery_scan_header, null);
        tvTotalApps = linearLayoutHeader.findViewById(R.id.tv_total_apps);
        tvCountSelectedApps = linearLayoutHeader.findViewById(R.id.tv_count_selected_apps);
        cbSelectAll = linearLayoutHeader.findViewById(R.id.cb_select_all);
        linearLayout.addView(linearLayoutHeader);
        rvListBattery = new RecyclerView(context);
        // The layout animation plays on the grid's items when it first lays them out.
        rvListBattery.setLayoutAnimation(controller);
        // Four columns, scrolling vertically, not reversed.
        rvListBattery.setLayoutManager(new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false));
        LinearLayout.LayoutParams paramsRv = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.addView(rvListBattery, paramsRv);
        addView(linearLayout);
        tvHibernate = new TextView(context);
        tvHibernate.setTextSize(14);
        tvHibernate.setBackgroundResource(R.drawable.bg_button_blue);
        tvHibernate.setTextColor(Utils.getColorInt(context, R.color.color_blue_main));
        tvHibernate.setText(R.string.has_sleep_app);
        tvHibernate.setTypeface(font);
        tvHibernate.setGravity(Gravity.CENTER);
        // A 40 dp tall, full-width button with 13 dp side margins and 15 dp above and below.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                SetupDimention.convertDpToPixel(context, 40f));
        layoutParams.leftMargin = SetupDimention.convertDpToPixel(context,13f);
        layoutParams.rightMargin = SetupDimention.convertDpToPixel(context,13f);
        layoutParams.topMargin = SetupDimention.convertDpToPixel(context,15f);
        layoutParams.bottomMargin = SetupDimention.convertDpToPixel(context,15f);
        addView(tvHibernate, layoutParams);
    }

    private void OnClick(){
        // With no listener set, a tap does nothing and nothing is deleted. onStart fires before
        // the deletion and onFinish after it.
        tvHibernate.setOnClickListener(view -> {
            if( listener != null){
                listener.onStart();
                deleteSelectedApps();
                listener.onFinish();
            }

        });
    }

    public void setData(List<MemoryBean> memoryBeanList){
        // Each call creates a new helper and also replaces the earlier list and adapter.
        memoryHelper = new MemoryHelper(context);
        this.memoryBeanList = memoryBeanList;
        batteryAdapter = new SavingBatteryAdapter(context, memoryBeanList, this);
        // The headline and the card header both show the list size through the same string; for
        // example, 7 apps fill both with 7.
        tvBatteryScanResult.setText(context.getResources().getString(R.string.battery_scan_result, memoryBeanList.size()));
        tvTotalApps.setText(context.getResources().getString(R.string.battery_scan_result, memoryBeanList.size()));
        // The count starts at the full size because every app is selected just below.
        tvCountSelectedApps.setText(context.getResources().getString(R.string.white_app_num, memoryBeanList.size()));
        rvListBattery.setAdapter(batteryAdapter);
        tvCountSelectedApps.setOnClickListener(view -> {
            // performClick toggles the box, so a tap on the label runs the checked-change listener
            // set below.
            cbSelectAll.performClick();
        });
        // The box is checked before its listener exists, so this does not call
        // onAppSelectedChange; selectAll is called directly instead.
        cbSelectAll.setChecked(true);
        batteryAdapter.selectAll();
        cbSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                batteryAdapter.selectAll();
            } else {
                batteryAdapter.clearSelections();
            }
            // Refreshes the count after the bulk change, for example to 0 after clearSelections.
            onAppSelectedChange(0, isChecked);
        });
    }

    @Override
    public void onAppSelectedChange(int position, boolean isChecked) {
        // The count is read from the adapter's selected list; position is not used.
        tvCountSelectedApps.setText(context.getResources().getString(R.string.white_app_num, batteryAdapter.getListSelectedItem().size()));
    }
    /**
     * A later call replaces the listener, and passing null turns the button off again.
     */
    public void setOnClickViewListener(Listener listener){
        this.listener = listener;
    }

    /**
     * Walks the selected positions from last to first and deletes each matching bean's database
     * row. memoryBeanList and the grid keep their items; only the selection is cleared. With
     * positions [1, 4], it deletes item 4 and then item 1.
     */
    private void deleteSelectedApps(){
        List<Integer> listSelectedItem = batteryAdapter.getListSelectedItem();
        for (int i = listSelectedItem.size() - 1; i >= 0; i--) {
            Log.d("getItems", String.valueOf(i) +" "+listSelectedItem.size());
            memoryHelper.deleteAppRunningInBackground(memoryBeanList.get(listSelectedItem.get(i)));
        }
        batteryAdapter.clearSelections();
    }
    
    /**
     * Both methods are called on the UI thread from the button's click handler, with the deletion
     * running synchronously between them, so onFinish sees the rows already removed.
     */
    public interface Listener{
        void onFinish();
        void onStart();
    }
}
