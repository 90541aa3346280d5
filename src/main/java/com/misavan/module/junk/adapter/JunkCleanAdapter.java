/*
 * Binds a map of junk groups, keyed by group position, to a two-level expandable list. Each group
 * row shows a name, a size supplied by the ISizeTaskScan callback and a checkbox; each child row
 * shows an icon, a name and a formatted size. Child check state lives in checkedPositions, which
 * setClicked updates according to choiceMode and which getChildView copies back into each JunkInfo
 * when it binds a row. A group checkbox change switches the mode to CHOICE_ALL_CHILD so the group
 * flag spreads to every child, while a child click switches back to CHOICE_MODE_MULTIPLE to toggle
 * one entry. Changes are reported through OnSizeFinishClean, and two dialog helpers show cache
 * notices and open the system app settings page.
 */
package com.misavan.module.junk.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misavan.R;
import com.misavan.module.junk.callback.ISizeTaskScan;
import com.misavan.module.junk.callback.OnSizeFinishClean;
import com.misavan.module.junk.model.JunkGroup;
import com.misavan.module.junk.model.JunkInfo;
import com.misavan.module.junk.utils.CleanUtil;
import com.misavan.module.junk.utils.PrintSparseArrays;
import com.misavan.utils.SetupDimention;

import java.util.HashMap;

/**
 * Also acts as the click listener for every group checkbox; getGroupView registers this instance
 * next to a per-row checked-change listener.
 */
public class JunkCleanAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
	public static final int CHOICE_MODE_NONE = 0;
	public static final int CHOICE_MODE_SINGLE_PER_GROUP = 1;
	public static final int CHOICE_MODE_MULTIPLE = 2;
	public static final int CHOICE_MODE_MULTIPLE_MODAL = 3;
	/**
	 * In setClicked this mode keeps at most one checked child across all groups, clearing every
	 * other group first.
	 */
	public static final int CHOICE_MODE_SINGLE_ABSOLUTE = 10001;
	/**
	 * Not a list-view mode: the group checkbox enters it from CHOICE_MODE_MULTIPLE, and setClicked
	 * then sets each child to the group's isCheckGroup value instead of toggling it.
	 */
	public static final int CHOICE_ALL_CHILD = 4;

	private boolean checkArrow;

	private int current_selected_idx = -1;
	private int choiceMode = CHOICE_MODE_MULTIPLE;
	private Context mContext;
	/**
	 * Every getter looks groups up by position, so the keys must run contiguously from 0 to size
	 * minus 1.
	 */
	private HashMap<Integer, JunkGroup> mJunkGroups;

	private SparseBooleanArray selected_groups;
	private SparseBooleanArray selected_items;
	/**
	 * Outer key is the group position, inner key the child position, value whether that child is
	 * checked; a child with no entry reads as unchecked.
	 */
	private SparseArray<SparseBooleanArray> checkedPositions;
	private ISizeTaskScan iSizeTaskScan;
	private OnSizeFinishClean onSizeFinishClean;

	/**
	 * Rejects CHOICE_MODE_MULTIPLE_MODAL with a RuntimeException before the mode is stored.
	 */
	public JunkCleanAdapter(Context mContext, HashMap<Integer, JunkGroup> mJunkGroups, int choiceMode) {
		this.mContext = mContext;
		this.mJunkGroups = mJunkGroups;
		if (choiceMode == CHOICE_MODE_MULTIPLE_MODAL) {
			throw new RuntimeException("The choice mode CHOICE_MODE_MULTIPLE_MODAL has not implemented yet");
		}
		this.choiceMode = choiceMode;
	}

	/**
	 * Keeps the default CHOICE_MODE_MULTIPLE and creates the empty selection map that setClicked
	 * and getChildView read, along with the callbacks used for group sizes and check
	 * notifications.
	 */
	public JunkCleanAdapter(Context mContext, HashMap<Integer, JunkGroup> mJunkGroups, OnSizeFinishClean onSizeFinishClean, ISizeTaskScan iSizeTaskScan) {
		this.mContext = mContext;
		this.mJunkGroups = mJunkGroups;
		selected_items = new SparseBooleanArray();
		checkedPositions = new SparseArray<SparseBooleanArray>();
		this.onSizeFinishClean = onSizeFinishClean;
		this.iSizeTaskScan = iSizeTaskScan;

	}

	@Override
	public int getGroupCount() {
		return mJunkGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose children list is null counts as having no children.
		if (mJunkGroups.get(groupPosition).mChildren != null)
			return mJunkGroups.get(groupPosition).mChildren.size();
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mJunkGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		JunkGroup perJunkGroup = mJunkGroups.get(groupPosition);
		return perJunkGroup.mChildren.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each bind builds a
		// fresh holder and fresh listeners.
		View view = LayoutInflater.from(mContext).inflate(R.layout.group_list, null);
		final GroupViewHolder holder = new GroupViewHolder();
		holder.mPackageNameTv = view.findViewById(R.id.package_name);
		holder.mPackageSizeTv = view.findViewById(R.id.package_size);
		holder.ivArrow = view.findViewById(R.id.iv_arrow_top);
		holder.cbGroup = view.findViewById(R.id.cb_group);
		holder.pbJunk = view.findViewById(R.id.pb_junk);
		// The stored state is applied before the checked-change listener is attached below, so
		// restoring it does not report a change back to the callback.
		holder.cbGroup.setChecked(mJunkGroups.get(groupPosition).isCheckGroup);
		holder.cbGroup.setOnClickListener(this);
		// The tag carries the group position that onClick reads back.
		holder.cbGroup.setTag(groupPosition);
		int paddingLeftRight = SetupDimention.convertDpToPixel(mContext, 8f);
		int paddingTopBottom = SetupDimention.convertDpToPixel(mContext, 1f);
		view.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
		view.setTag(holder);

		final JunkGroup group = mJunkGroups.get(groupPosition);

		// The checkbox ends up visible in every branch; the progress bar is hidden once either
		// scan flag is set, and otherwise keeps the visibility from the layout.
		if (group.isCheckScan) {
			holder.cbGroup.setVisibility(View.VISIBLE);
			holder.pbJunk.setVisibility(View.GONE);
		} else {
			if (group.isCheckItemScan && !group.isCheckScan) {
				holder.cbGroup.setVisibility(View.VISIBLE);
				holder.pbJunk.setVisibility(View.GONE);
			} else if (!group.isCheckItemScan && !group.isCheckScan) {
				holder.cbGroup.setVisibility(View.VISIBLE);
			}
		}

		if (isExpanded) {
			holder.ivArrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.more_pre));
		} else {
			holder.ivArrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.more_nor));
		}

        // The size is requested from the callback on every bind rather than cached in the group.
        long groupSize =  iSizeTaskScan.sizeItemJunk(group);

		holder.mPackageNameTv.setText(group.mName);
        holder.mPackageSizeTv.setText(CleanUtil.formatShortFileSize(mContext, groupSize));
		// For the big-file group, checking shows a warning and calls setChecked(false), which
		// re-enters this listener with false and takes the else branch, so the group ends
		// unchecked and the callback is still notified.
		holder.cbGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The group at index 4 cannot be selected as a whole; warn instead
					if (mJunkGroups.get(JunkGroup.GROUP_BIGFILE) == group && isChecked == true) {
						holder.cbGroup.setChecked(false);
						new AlertDialog.Builder(mContext)
								.setTitle(mContext.getString(R.string.warning))
								.setMessage(mContext.getString(R.string.big_file_warning))
								.show();
					} else {
						// Switching to CHOICE_ALL_CHILD makes the setClicked calls made from
						// onClick copy the group flag onto each child instead of toggling it.
						if (choiceMode == CHOICE_MODE_MULTIPLE) {
							choiceMode = CHOICE_ALL_CHILD;
						}
						group.isCheckGroup = isChecked;
						onSizeFinishClean.onGroupCheckChanged(groupPosition);
					}
			}
		});

		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		checkArrow = true;
		final JunkInfo info = mJunkGroups.get(groupPosition).mChildren.get(childPosition);
		ChildViewHolder holder = null;
		// Entries marked invisible are bound to the item_null layout and get no holder or
		// listeners.
		if (info.mIsVisible) {
			holder = new ChildViewHolder();
			// Second-level entries get deeper indentation (14dp versus 12dp) and no checkbox, so
			// they cannot be selected individually.
			if (info.mIsChild) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_level2_list, null);
				int paddingLeftRight = SetupDimention.convertDpToPixel(mContext, 14f);
				int paddingTopBottom = SetupDimention.convertDpToPixel(mContext, 1f);
				convertView.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_level1_list, null);
				int paddingLeftRight = SetupDimention.convertDpToPixel(mContext, 12f);
				int paddingTopBottom = SetupDimention.convertDpToPixel(mContext, 1f);
				convertView.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
				holder.cbChild = convertView.findViewById(R.id.cb_child_level1);
				// Only the APK and big-file groups show the child checkbox; children of other
				// groups still track state through the group checkbox.
				if (groupPosition == JunkGroup.GROUP_APK || groupPosition == JunkGroup.GROUP_BIGFILE) {
					holder.cbChild.setVisibility(View.VISIBLE);
				} else {
					holder.cbChild.setVisibility(View.GONE);
				}
				holder.ivRecycleBin = convertView.findViewById(R.id.iv_recycle_bin);

				holder.cbChild.setTag(childPosition);
				// Restores the saved state and writes it into info.mIsCheckChild, so the model
				// matches checkedPositions after every notifyDataSetChanged rebind.
				if (checkedPositions.get(groupPosition) != null) {
					Log.v("LOG_TAG1", "\t \t The child checked position has been saved");
					boolean isChecked = false;
					isChecked = checkedPositions.get(groupPosition).get(childPosition);
					Log.v("LOG_TAG2", "\t \t \t Is child checked: " + isChecked);
					holder.cbChild.setChecked(isChecked);
					info.mIsCheckChild = isChecked;
				} else {
					holder.cbChild.setChecked(false);
					info.mIsCheckChild = false;
				}
				holder.cbChild.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A single child click always toggles just that child, undoing the
						// CHOICE_ALL_CHILD switch made by a group checkbox.
						if (choiceMode != CHOICE_MODE_MULTIPLE) {
							choiceMode = CHOICE_MODE_MULTIPLE;
						}
						setClicked(groupPosition, childPosition);
						// The whole selection map is passed so the callback can recompute sizes
						// from every checked child.
						onSizeFinishClean.updateSizeChild(groupPosition, childPosition, checkedPositions);
					}
				});
			}
			holder.mJunkTypeTv = convertView.findViewById(R.id.junk_type);
			holder.mJunkSizeTv = convertView.findViewById(R.id.junk_size);
			holder.mJunkImage = convertView.findViewById(R.id.iv_junk);
			holder.mJunkImage.setImageDrawable(info.icon);
			holder.mJunkTypeTv.setText(info.name);
			holder.mJunkSizeTv.setText(CleanUtil.formatShortFileSize(mContext, info.mSize));

		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_null, null);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// A CompoundButton toggles itself and fires onCheckedChanged before its click listener
		// runs, so by this point a multiple-choice adapter is already in CHOICE_ALL_CHILD.
		if (v.getId() == R.id.cb_group) {
			// findViewById on a view with a matching id returns that view, so this is the clicked
			// checkbox itself.
			View groupCheckBox = v.findViewById(R.id.cb_group);
			int groupPosition = (Integer) groupCheckBox.getTag();
			mJunkGroups.get(groupPosition).isCheckGroup = ((CheckBox) v).isChecked();
			// Group 4 (GROUP_BIGFILE) keeps its per-child choices; a group click never
			// cascades to its children.
			if (mJunkGroups.get(groupPosition) == mJunkGroups.get(JunkGroup.GROUP_BIGFILE))
				return;
			// Each setClicked call ends with notifyDataSetChanged, so a group of n children
			// triggers n refreshes.
			for (int i = 0; i < getChildrenCount(groupPosition); i++) {
				setClicked(groupPosition, i);
			}
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	@Override
	public int getGroupTypeCount() {
		return super.getGroupTypeCount();
	}

	public void setClicked(int groupPosition, int childPosition) {
		/**
		 * DO NOT FORGET TO USE THE METHOD notifyDataSetChanged() TO UPDATE THE
		 * DATASET AFTER ANY MODIFICATION!
		 */
		SparseBooleanArray checkedPositionsForTheGroup;
		// The mode decides how one click changes checkedPositions; every branch except
		// CHOICE_MODE_MULTIPLE_MODAL falls through to the refresh below.
		switch (choiceMode) {
		case CHOICE_MODE_SINGLE_PER_GROUP:
			checkedPositionsForTheGroup = checkedPositions.get(groupPosition);
			if (checkedPositionsForTheGroup == null) {
				checkedPositionsForTheGroup = new SparseBooleanArray();
				checkedPositionsForTheGroup.put(childPosition, true);
				checkedPositions.put(groupPosition, checkedPositionsForTheGroup);
			} else {
				// A click on an unchecked child clears the group and checks only that child, while
				// a click on a checked child leaves it checked. For example, {1:true} with a click
				// on 3 becomes {3:true}, and a second click on 3 changes nothing.
				boolean isChecked = checkedPositionsForTheGroup.get(childPosition);
				if (isChecked == false) {
					checkedPositionsForTheGroup.clear();
					isChecked = !isChecked;
					checkedPositionsForTheGroup.put(childPosition, isChecked);
				}
			}
			break;
		case CHOICE_MODE_NONE:
			checkedPositions.clear();
			break;
		case CHOICE_MODE_MULTIPLE_MODAL:
			throw new RuntimeException("The choice mode CHOICE_MODE_MULTIPLE_MODAL has not implemented yet");
		case CHOICE_MODE_MULTIPLE:
			// Plain toggle: with group 2 empty, a click on child 3 gives {3:true}, and the next
			// click gives {3:false}.
			checkedPositionsForTheGroup = checkedPositions.get(groupPosition);
			if (checkedPositionsForTheGroup == null) {
				checkedPositionsForTheGroup = new SparseBooleanArray();
				checkedPositionsForTheGroup.put(childPosition, true);
				checkedPositions.put(groupPosition, checkedPositionsForTheGroup);
			} else {
				boolean isChecked = checkedPositionsForTheGroup.get(childPosition);
				checkedPositionsForTheGroup.put(childPosition, !isChecked);
			}
			break;
		case CHOICE_ALL_CHILD:
			checkedPositionsForTheGroup = checkedPositions.get(groupPosition);
			// When the group has no array yet, the child is marked true whatever the group flag
			// is; otherwise it takes isCheckGroup.
			if (checkedPositionsForTheGroup == null) {
				checkedPositionsForTheGroup = new SparseBooleanArray();
				checkedPositionsForTheGroup.put(childPosition, true);
				checkedPositions.put(groupPosition, checkedPositionsForTheGroup);
			} else {
				checkedPositionsForTheGroup.get(childPosition);
				checkedPositionsForTheGroup.put(childPosition, mJunkGroups.get(groupPosition).isCheckGroup);
			}
			break;
		// Clears the selections of every group, so only the clicked child stays checked in the
		// whole list.
		case CHOICE_MODE_SINGLE_ABSOLUTE:
			checkedPositions.clear();
			checkedPositionsForTheGroup = new SparseBooleanArray();
			checkedPositionsForTheGroup.put(childPosition, true);
			checkedPositions.put(groupPosition, checkedPositionsForTheGroup);
			break;
		}
		// The refresh makes getChildView rebind each visible child and copy the new state into its
		// JunkInfo.
		notifyDataSetChanged();
		Log.v("LOG_TAG3", "List position updated");
		Log.v("LOG_TAG4", PrintSparseArrays.sparseArrayToString(checkedPositions));
	}

	public int getChoiceMode() {
		return choiceMode;
	}

	public void setChoiceMode(int choiceMode) {
		this.choiceMode = choiceMode;
		if (choiceMode == CHOICE_MODE_MULTIPLE_MODAL) {
			throw new RuntimeException("The choice mode CHOICE_MODE_MULTIPLE_MODAL has not implemented yet");
		}
		// Changing the mode discards all selections, so the new mode starts with nothing checked.
		checkedPositions.clear();
		Log.v("LOG_TAG", "The choice mode has been changed. Now it is " + this.choiceMode);
	}

	public SparseArray<SparseBooleanArray> getCheckedPositions() {
		// Returns the live map rather than a copy, so a caller's edits change what the next rebind
		// shows.
		return checkedPositions;
	}

	public void warningCleanCache() {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			// The cast requires the adapter's context to be an Activity; any other Context type
			// throws a ClassCastException.
			LayoutInflater inflater = (LayoutInflater) ((Activity) mContext).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				View view = inflater.inflate(R.layout.dialog_app_cache_clean_notice, null, false);

				// Tapping outside the dialog closes it, as does the OK button.
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(view);

				FrameLayout buttonOK = view.findViewById(R.id.btn_ok);
				View title = view.findViewById(R.id.tv_title);
				title.setSelected(true);

				buttonOK.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}

	public void dialogDeleteItemCache(String nameApp, final String packageName, String cacheSize) {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			LayoutInflater inflater = (LayoutInflater) ((Activity) mContext).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				View view = inflater.inflate(R.layout.dialog_app_cache_clean_detail, null, false);

				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(view);

				FrameLayout buttonCancel = view.findViewById(R.id.btn_cancel);
				FrameLayout buttonClean = view.findViewById(R.id.btn_clean);

				// Shows the app name, cache size and package name passed in by the caller as plain
				// text.
				TextView appName = view.findViewById(R.id.tv_title);
				TextView appCache = view.findViewById(R.id.tv_size_size);
				TextView appCachePkg = view.findViewById(R.id.tv_pkg_value);

				TextView title = view.findViewById(R.id.tv_title);
				title.setSelected(true);

				appName.setText(nameApp);
				appCache.setText(cacheSize);
				appCachePkg.setText(packageName);


				buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				buttonClean.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						try {
							// Opens the system details page for the package, where its cache can
							// be cleared; the result comes back to the Activity's onActivityResult
							// with request code 101. The dialog is already dismissed, and a
							// failure to start the screen is only printed.
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setData(Uri.parse("package:" + packageName));
							Activity activity = (Activity) mContext;
							activity.startActivityForResult(intent, 101);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				dialog.show();
			}
		}
	}


	/**
	 * Child holders are built fresh on each bind and are not stored as the row's tag.
	 */
	public static class ChildViewHolder {
		public TextView mJunkTypeTv;
		public TextView mJunkSizeTv;
		public ImageView mJunkImage;
		public CheckBox cbChild;
		public ImageView ivRecycleBin;
	}

	/**
	 * getGroupView stores this holder as the group row's tag.
	 */
	public static class GroupViewHolder {
		public TextView mPackageNameTv;
		public TextView mPackageSizeTv;
		private ImageView ivArrow;
		public CheckBox cbGroup;
		public ImageView ivScanFinish;
		public ProgressBar pbJunk;
	}
}
