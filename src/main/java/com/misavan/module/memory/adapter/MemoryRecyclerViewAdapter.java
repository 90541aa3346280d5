/*
 * Binds a list of MemoryBean rows to checkbox rows and keeps a separate set of selected positions.
 * Each row shows the icon, the name and the size, which is hidden on API 26 and up, plus a
 * checkbox drawn from the bean's isChecked flag. Clicking a box writes its new state back into the
 * bean and reports the position, state and size to the listener. The position set changes only
 * through toggleSelection and clearSelections, and it never reads the bean flags, so callers must
 * keep the two in step.
 */
package com.misavan.module.memory.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misavan.R;
import com.misavan.module.memory.OnListenerCheckBox;
import com.misavan.module.memory.model.MemoryBean;
import com.misavan.module.memory.utils.CleanHelper;

import java.util.ArrayList;
import java.util.List;

public class MemoryRecyclerViewAdapter extends RecyclerView.Adapter<MemoryRecyclerViewAdapter.ViewHolder> {
	private List<MemoryBean> memoryBeans;
	private Context context;
	/**
	 * A position counts as selected only while its key is present, because toggleSelection deletes
	 * the key instead of storing false.
	 */
	private SparseBooleanArray selected_items;
	/**
	 * -1 means no index. toggleSelection sets it, and toggleCheckedIcon resets it when the row
	 * being bound is that index.
	 */
	private int current_selected_idx = -1;

	private OnListenerCheckBox listenerCheckBox;//Set CheckBox click event

	public MemoryRecyclerViewAdapter(Context context, List<MemoryBean> memoryBeans, OnListenerCheckBox listenerCheckBox) {
		this.context = context;
		this.memoryBeans = memoryBeans;
		this.listenerCheckBox = listenerCheckBox;//Set CheckBox click event
		selected_items = new SparseBooleanArray();
	}

	@Override
	public MemoryRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with a null parent means the root's layout_* attributes in item_memory_list
		// are not applied against the RecyclerView.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_memory_list, null);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final MemoryBean memoryBean = memoryBeans.get(position);
		Log.d("getIcon",memoryBean.getIcon()+" "+position);
		holder.imageView.setImageDrawable(memoryBean.getIcon());
		holder.tvName.setText(TextUtils.isEmpty(memoryBean.getName())?"":memoryBean.getName());
		// isAtLeastOreo() is true from API 26 on, and the size text is hidden there. The text is still
		// set below so it is ready if the row is shown on older releases.
		if (isAtLeastOreo()){
			holder.tv_size.setVisibility(View.GONE);
		}else {
			holder.tv_size.setVisibility(View.VISIBLE);
		}
		holder.tv_size.setText(CleanHelper.formatSize(memoryBean.getSize(), context));
		holder.checkBox.setChecked(memoryBean.isChecked);
		// A new listener is set on every bind and replaces the old one, so it always acts on the
		// bean and position of the latest bind.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBox = ((CheckBox) v);
				// CheckBox flips its state before onClick runs, so isChecked() here is the state
				// the user just chose.
				memoryBean.isChecked = checkBox.isChecked();
				if (listenerCheckBox != null) {
					// The size is passed so the receiver can add it to or subtract it from its
					// running total without looking the bean up.
					listenerCheckBox.onSetCheckBox(position, memoryBean.isChecked, memoryBean.getSize());
				}
			}

		});

		// Runs after the box state is set so a rebind caused by toggleSelection clears
		// current_selected_idx for this row.
		toggleCheckedIcon(holder, position);

	}
	public static boolean isAtLeastOreo(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			return true;
		}else {
			return false;
		}
	}
	@Override
	public int getItemCount() {
		return memoryBeans.size();
	}

	/**
	 * Clears the current index when it points at the bound row
	 *
	 * @param holder
	 * @param position
	 */
	private void toggleCheckedIcon(ViewHolder holder, int position) {

		if (memoryBeans.get(position).isChecked) {
			selected_items.get(position, false);
			if (current_selected_idx == position) resetCurrentIndex();
		} else {
			if (current_selected_idx == position) resetCurrentIndex();
		}
	}

	private void resetCurrentIndex() {
		current_selected_idx = -1;
	}

	/**
	 * Flips membership of one position. For example, position 3 is added on the first call and
	 * removed on the second. notifyItemChanged then rebinds only that row.
	 */
	public void toggleSelection(int pos) {
		current_selected_idx = pos;
		if (selected_items.get(pos, false)) {
			selected_items.delete(pos);
		} else {
			selected_items.put(pos, true);
		}
		notifyItemChanged(pos);
	}

	/**
	 * Empties the selection and rebinds every row; the beans' isChecked flags are left as they
	 * are.
	 */
	public void clearSelections() {
		selected_items.clear();
		notifyDataSetChanged();
	}

	public int getSelectedItemCount() {
		return selected_items.size();
	}

	/**
	 * SparseBooleanArray keeps its keys sorted, so the list is in ascending order. For example,
	 * puts of 4, 1 and 2 yield [1, 2, 4].
	 */
	public List<Integer> getSelectedItems() {
		List<Integer> items =
				new ArrayList<>(selected_items.size());
		for (int i = 0; i < selected_items.size(); i++) {
			items.add(selected_items.keyAt(i));
		}
		return items;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		CheckBox checkBox;
		ImageView imageView;
		TextView tvName;
		TextView tv_size;

		public ViewHolder(View itemView) {
			super(itemView);
			checkBox = itemView.findViewById(R.id.cb_select_all);
			imageView = itemView.findViewById(R.id.iv_logo);
			tvName = itemView.findViewById(R.id.tv_name);
			tv_size = itemView.findViewById(R.id.tv_size);
		}
	}
}
