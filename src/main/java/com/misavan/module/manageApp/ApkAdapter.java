/*
 * Feeds an ExpandableListView with scanned APK files in two groups, held in a shared map of
 * GroupApkFilesBean keyed 0 and 1. The group count is the map size, and a group's children are
 * that bean's apkFileBeans list, read by index on every call. The owner can therefore add or
 * remove beans in place and then call notifyDataSetChanged. Group rows show a localized title with
 * the child count. Child rows show icon, name and formatted size, and their checkbox writes back
 * into the bean's isChecked, which the owning screen reads later.
 */
package com.misavan.module.manageApp;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.R;
import com.misavan.module.deepclean.Utils.DeepCleanUtils;

import java.util.HashMap;

public class ApkAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Keyed by GroupApkFilesBean.GROUP_INSTALL and GROUP_UNINSTALL. The constructor keeps the
     * caller's map object itself, so changes the owner makes show on the next refresh.
     */
    private HashMap<Integer, GroupApkFilesBean> groupApkFilesBeans;

    public ApkAdapter(Context context, HashMap<Integer,GroupApkFilesBean> groupApkFilesBeans) {
        this.context = context;
        this.groupApkFilesBeans = groupApkFilesBeans;
    }

    @Override
    public int getGroupCount() {
        return groupApkFilesBeans.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The group position doubles as the map key, so the map must hold every key from 0 to
        // size-1. A missing key makes this call throw a NullPointerException.
        return groupApkFilesBeans.get(groupPosition).apkFileBeans.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupApkFilesBeans.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // An absent map, an empty map or a group without a list yields null instead of throwing.
        // An out-of-range childPosition still throws from List.get.
        if (groupApkFilesBeans==null){
            return null;
        }
        if (groupApkFilesBeans.isEmpty()){
            return null;
        }
        if (groupApkFilesBeans.get(groupPosition).apkFileBeans==null){
            return null;
        }
        return groupApkFilesBeans.get(groupPosition).apkFileBeans.get(childPosition);

    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports the same id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        GroupViewHolder holder;
        // A row is inflated only when there is no view to reuse. Its holder rides on the view tag,
        // so a recycled row hands back the same holder.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_group, null);
            holder = new GroupViewHolder();


            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The holder fields are looked up again on each bind, so they are set for both new and
        // recycled rows.
        holder.tvName = convertView.findViewById(R.id.tv_name);
        holder.ivArrow =  convertView.findViewById(R.id.iv_arrow);
        holder.groupDivider = convertView.findViewById(R.id.group_divider);
        // Position 0 shows the installed title with the GROUP_INSTALL count, and any other
        // position shows the uninstalled title with the GROUP_UNINSTALL count. For example, 3
        // beans in group 0 give a title ending in "(3)".
        if (groupPosition==0) {
            holder.tvName.setText(this.context.getResources().getString(R.string.install_pakage) + "("+groupApkFilesBeans.get(GroupApkFilesBean.GROUP_INSTALL).apkFileBeans.size()+")");
        } else {
            holder.tvName.setText(this.context.getResources().getString(R.string.uninstaled) + "("+groupApkFilesBeans.get(GroupApkFilesBean.GROUP_UNINSTALL).apkFileBeans.size()+")");
        }
        // isExpanded is the expanded flag, so the arrow drawable follows the expand and collapse state.
        if (isExpanded) {
            holder.ivArrow.setImageDrawable(this.context.getResources().getDrawable(R.drawable.more_pre));
        } else {
            holder.ivArrow.setImageDrawable(this.context.getResources().getDrawable(R.drawable.more_nor));
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        // The bean is fetched first and held in a final local, which is what the checkbox listener
        // below captures.
        final ApkFileBean apkFileBean = groupApkFilesBeans.get(groupPosition).apkFileBeans.get(childPosition);
        ChildViewHolder holder;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_item, null);
            holder = new ChildViewHolder();
            convertView.setTag(holder);

        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        holder.tvSize = convertView.findViewById(R.id.tv_size);
        holder.ivIcon = convertView.findViewById(R.id.iv_icon);
        holder.cbCheck = convertView.findViewById(R.id.cb_select_all);
        holder.childDivider = convertView.findViewById(R.id.child_divider);
        holder.tvName = convertView.findViewById(R.id.tv_name);
        holder.ivIcon.setImageDrawable(apkFileBean.icon);
        holder.tvName.setText(apkFileBean.name);
        holder.tvSize.setText(new DeepCleanUtils().formatSize(apkFileBean.totalSize));
        // The listener is replaced on every bind, so a recycled checkbox writes only to the bean
        // it shows now. The old listener is cleared first, so showing the bean's state does not
        // write to the previous bean.
        holder.cbCheck.setOnCheckedChangeListener(null);
        holder.cbCheck.setChecked(apkFileBean.isChecked);
        holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.d("logCHeck",isChecked+" ");
                // This write is how a selection reaches ManageApkFragment, whose clean button
                // deletes the file of each bean left checked.
                apkFileBean.isChecked = isChecked;

            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report as not selectable, so the selection state lives only in the checkbox
        // and the bean.
        return false;
    }

    /**
     * Views of one group row. The holder is created once per inflated view and kept in its tag.
     */
    public static class GroupViewHolder {
        public TextView tvName;
        private ImageView ivArrow;
        private View groupDivider;
    }

    /**
     * Views of one child row. cbCheck is bound to the view with id cb_select_all in list_item.
     */
    public static class ChildViewHolder {
        public TextView tvName;
        public TextView tvSize;
        public CheckBox cbCheck;
        public ImageView ivIcon;
        public View childDivider;
    }
}
