/*
 * Shows a RecyclerView list of Itemfile entries, each row with name, date, a size formatted from
 * its byte string, a checkbox and an icon chosen by the type given at construction. Checkbox taps
 * write the new state into the Itemfile and report position, state and byte size to an optional
 * OnListenerCheckBox. Tapping the row opens a dialog with the file's time and path and an action
 * that opens the file through DeepCleanUtils. A separate position-based selection set is kept in a
 * SparseBooleanArray and managed through toggleSelection, clearSelection and the selection
 * getters.
 */
package com.misavan.module.deepclean.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misavan.R;
import com.misavan.module.deepclean.Utils.DeepCleanUtils;
import com.misavan.module.deepclean.model.Itemfile;
import com.misavan.module.junk.utils.CleanUtil;
import com.misavan.module.memory.OnListenerCheckBox;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CleanDetailAdapter extends RecyclerView.Adapter<CleanDetailAdapter.ItemViewHolder> {
    List<Itemfile> itemfiles;
    Context context;
    /**
     * Chooses the icon in rows and in the dialog: 1 loads the file itself with Glide, 2, 4, 5 and
     * 9 use fixed drawables, and any other value leaves the icon view as inflated or recycled.
     */
    private int type;
    private OnListenerCheckBox listenerCheckBox;
    /**
     * Holds only selected positions, as true keys; toggleSelection deletes a key on deselect, so
     * the array size equals the selected count.
     */
    private SparseBooleanArray selectedItems;

    public CleanDetailAdapter(Context context, int type, List<Itemfile> itemfileList, OnListenerCheckBox listenerCheckBox) {
        this.itemfiles=itemfileList;
        this.context=context;
        this.type=type;
        this.listenerCheckBox=listenerCheckBox;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView= LayoutInflater.from(context).inflate(R.layout.item_clean_detail_layout, viewGroup,false);
       return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, final int position) {
        final Itemfile item = itemfiles.get(position);
        itemViewHolder.tvFilename.setText(item.nameFile);
        if (type == 1) {
            Glide.with(context).load(item.pathFile).into(itemViewHolder.ivIcon);
        } else if (type == 2) {
            itemViewHolder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_audio_small));
        } else if (type == 4) {
            // Add spacing after the last file of a group of same-sized duplicates
            if (position < itemfiles.size()-1 && !itemfiles.get(position).size.equals(itemfiles.get(position + 1).size)){
                // Sizes are compared as strings: for sizes 10, 10, 20 the row at position 1 gets
                // the 50-pixel bottom margin because 10 differs from 20, position 0 does not, and
                // the last row never does because it has no next item.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 50);
                itemViewHolder.llView.setLayoutParams(layoutParams);
            }
            itemViewHolder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_duplicatefiles_small));
        } else if (type == 5) {
            itemViewHolder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_document_small));
        }else if (type==9){
            itemViewHolder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_largefile_small));
        }
        itemViewHolder.tvDate.setText(item.timeDate);
        // item.size must be a decimal byte count, since Long.parseLong throws
        // NumberFormatException otherwise, here and in the checkbox listener.
        String size = CleanUtil.formatShortFileSize(context, Long.parseLong(item.size));
        itemViewHolder.tvValue.setText(size);
        itemViewHolder.box.setChecked(item.isChecked);
        itemViewHolder.box.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // The checkbox has already flipped itself when onClick runs, so its current state
                // is copied back into the model and a later rebind shows the same state.
                item.isChecked = cb.isChecked();
                if (listenerCheckBox != null) {
                    // The listener receives the position captured at bind time, the new state and
                    // the file size in bytes.
                    listenerCheckBox.onSetCheckBox(position, item.isChecked, Long.parseLong(item.size));
                }
            }
        });
        itemViewHolder.llView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInfo(item);
            }
        });
    }

    private void separateItem(ItemViewHolder itemViewHolder, int i) {
        for (int j=0;j<itemfiles.size()-1;j++){
            if (!itemfiles.get(j).size.equals(itemfiles.get(j+1).size)){
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(100, 0, 0, 0);
                itemViewHolder.llView.setLayoutParams(layoutParams);
            }
        }

    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        CheckBox box;
        ImageView ivIcon;
        TextView tvDate;
        View dividerView;
        TextView tvFilename;
        TextView tvValue;
        LinearLayout llView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            box = itemView.findViewById(R.id.cb_clean);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvDate = itemView.findViewById(R.id.tv_date);
            dividerView = itemView.findViewById(R.id.view_divider);
            tvFilename = itemView.findViewById(R.id.tv_filename);
            tvValue = itemView.findViewById(R.id.tv_value);
            llView= itemView.findViewById(R.id.ll_view);
        }
    }

    /**
     * Builds and shows a title-less dialog with a transparent background for one file; nothing is
     * shown when the dialog has no window or the inflater service is unavailable.
     */
    public void dialogInfo(final Itemfile item) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                final View view = inflater.inflate(R.layout.dialog_cleandetail_file_info, null, false);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(view);
                ImageView ivIcon = view.findViewById(R.id.iv_icon);
                TextView tvTitle = view.findViewById(R.id.tv_title);
                TextView tvContent = view.findViewById(R.id.tv_content);
                TextView tvCancel = view.findViewById(R.id.tv_cancel);
                TextView tvOk = view.findViewById(R.id.tv_ok);

                if (type == 1) {
                    Glide.with(context).load(item.pathFile).into(ivIcon);
                } else if (type == 2) {
                    ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_audio));
                } else if (type == 4) {
                    ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_duplicatefiles));
                } else if (type == 5) {
                    ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_document));
                }else if (type==9){
                    ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_largefile));
                }
                tvTitle.setText(item.nameFile);
                // Content is two lines: the update_time label followed by the file's date, then
                // the storage_path label followed by its full path.
                tvContent.setText(context.getResources().getString(R.string.update_time)+item.timeDate+"\n"+context.getResources().getString(R.string.storage_path)+item.pathFile);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new DeepCleanUtils is created for each tap, and openFile gets the
                        // adapter's context and the file path.
                        new DeepCleanUtils().openFile(context,item.pathFile);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemfiles.size();
    }

    public boolean isSelected(int pos) {
        // Builds the full selected list on each call, so its cost grows with the number of
        // selected positions.
        return getSelectedItems().contains(pos);
    }

    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }
    public void clearSelection() {
        // The positions are copied before clearing so each previously selected row can still be
        // notified to redraw.
        List<Integer> selection = getSelectedItems();
        selectedItems.clear();
        for (Integer i : selection) {
            notifyItemChanged(i);
        }
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<>(selectedItems.size());

        // keyAt walks keys in ascending order, so the list is sorted by position; toggling 5 then
        // 2 yields [2, 5].
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }

        return items;
    }
}
