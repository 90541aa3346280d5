/*
 * Shows a list of MemoryBean apps as rows with an icon, a name and a checkbox, and tracks the
 * selection in two places: the isChecked flag on each bean and listSelectedItemIndex, a list of
 * positions. Each checkbox change goes through onCheckedChange, which updates both and passes the
 * change on to the CheckBatteryListener. selectAll and clearSelections reset both at once and
 * rebind every row. The bean list is the caller's own list, and its flags are changed in place.
 */
package com.misavan.module.battery.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misavan.R;
import com.misavan.module.battery.listener.CheckBatteryListener;
import com.misavan.module.memory.model.MemoryBean;

import java.util.ArrayList;
import java.util.List;

public class SavingBatteryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<MemoryBean> listMemoryBean;
    private boolean isSelectedAll;


    private final static int VIEW_TYPE_ITEM = 0;

    /**
     * Positions of checked rows in the order they were checked, kept free of duplicates by the
     * contains checks in onCheckedChange.
     */
    private List<Integer> listSelectedItemIndex;
    private CheckBatteryListener mListener;

    public SavingBatteryAdapter(Context context, List<MemoryBean> listMemoryBean, CheckBatteryListener mListener) {
        this.context = context;
        this.listMemoryBean = listMemoryBean;
        this.mListener = mListener;
        this.listSelectedItemIndex = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_battery_scan_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MemoryBean appObj = listMemoryBean.get(position);
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_ITEM) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            // The row shows the bean at this position, and the checkbox state comes from the bean,
            // so a recycled holder shows no leftover state.
            itemViewHolder.ivAppIcon.setImageDrawable(appObj.icon);
            itemViewHolder.tvAppName.setText(appObj.name);
            // Detach the listener of a recycled holder so that restoring the state doesn't change another item
            itemViewHolder.cbSelected.setOnCheckedChangeListener(null);
            if (isSelectedAll) {
                itemViewHolder.cbSelected.setChecked(true);
            } else {
                itemViewHolder.cbSelected.setChecked(appObj.isChecked);
            }
            // The lambda keeps the position from bind time, and each rebind replaces it.
            itemViewHolder.cbSelected.setOnCheckedChangeListener((compoundButton, isChecked) -> onCheckedChange(position, isChecked));
            // Tapping anywhere on the row runs performClick on the checkbox, so a row tap and a
            // box tap reach onCheckedChange the same way.
            itemViewHolder.llApp.setOnClickListener(view -> itemViewHolder.cbSelected.performClick());
        }

    }

    @Override
    public int getItemCount() {
        return listMemoryBean.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The span lookup is set only for a GridLayoutManager. Every position takes one span,
        // because getItemViewType returns VIEW_TYPE_ITEM for all of them.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    int viewType = getItemViewType(position);

                    Log.d("getTiles", String.valueOf(viewType));

                    if (viewType == VIEW_TYPE_ITEM) {

                        return 1;
                    }

                    return 4;
                }
            });
        }
    }

    public void onCheckedChange(int position, boolean isChecked) {
        // Writes the new state into the bean first, so a later rebind shows it.
        listMemoryBean.get(position).isChecked = isChecked;
        if (isChecked) {
            if (!listSelectedItemIndex.contains(position))
                listSelectedItemIndex.add(position);
        } else {
            if (listSelectedItemIndex.contains(position))
                listSelectedItemIndex.remove((Integer) position);
        }

        if (mListener != null) {
            mListener.onAppSelectedChange(position, isChecked);
        }
    }

    public void selectAll() {
        // Clearing first keeps the list free of duplicates. With three beans the list ends as [0,
        // 1, 2], and notifyDataSetChanged rebinds the rows so every box shows checked.
        listSelectedItemIndex.clear();
        for (int index = 0; index < listMemoryBean.size(); index++) {
            MemoryBean appObj = listMemoryBean.get(index);
            appObj.isChecked = true;
            listSelectedItemIndex.add(index);
        }
        notifyDataSetChanged();
    }

    public void clearSelections() {
        listSelectedItemIndex.clear();
        for (MemoryBean appObj : listMemoryBean) {
            appObj.isChecked = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy, so callers see later changes, and any
     * edit they make changes the adapter's state.
     */
    public List<Integer> getListSelectedItem() {
        return listSelectedItemIndex;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        private LinearLayout llApp;
        private ImageView ivAppIcon;
        private TextView tvAppName;
        private CheckBox cbSelected;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            llApp = itemView.findViewById(R.id.ll_app);
            ivAppIcon = itemView.findViewById(R.id.iv_icon);
            tvAppName = itemView.findViewById(R.id.tv_virus_name);
            cbSelected = itemView.findViewById(R.id.cb_check_battery);
        }
    }
}
