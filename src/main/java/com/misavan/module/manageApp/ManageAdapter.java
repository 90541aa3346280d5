/*
 * Binds InstallApkItem rows to a RecyclerView from a private list that setItems refills, showing
 * icon, name, size and install date. Checkbox clicks write into the item's isSelected, which
 * InstalledAppFragment reads to pick apps to uninstall. Row taps are forwarded through
 * AppListener. removeItem lets the owner drop one row by index after removing the same index from
 * its own list.
 */
package com.misavan.module.manageApp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misavan.R;
import com.misavan.module.virus.utils.StaticTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ManageAdapter extends RecyclerView.Adapter<ManageAdapter.ManageHolder> {
    /**
     * Created empty in the constructor and refilled by setItems through addAll. Adding to or
     * removing from the caller's list does not change this one.
     */
    private List<InstallApkItem> installApkItems;
    private Context context;
    private AppListener listener;
    public ManageAdapter(Context context, AppListener listener) {
        this.context = context;
        this.listener = listener;
        this.installApkItems = new ArrayList<>();
    }

    public void setItems(List<InstallApkItem> installApkItems) {
        // oldSize is read before clear, so the removal notice covers the rows that were shown. For
        // example, 3 old and 5 new items notify 3 removed, then 5 inserted, and
        // notifyDataSetChanged then redraws everything.
        int oldSize =  this.installApkItems.size();
        this.installApkItems.clear();
        this.installApkItems.addAll(installApkItems);
        notifyItemRangeRemoved(0, oldSize);
        // installApkItems here is the parameter, which shadows the field. After addAll both have
        // the same size.
        notifyItemRangeInserted(0, installApkItems.size());
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ManageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ManageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_installed_app, null));
    }

    @Override
    public int getItemCount() {
        return installApkItems.size();
    }

    public class ManageHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView name;
        TextView time;
        TextView size;
        CheckBox check;
        RelativeLayout relativeLayout;


        public ManageHolder(@NonNull View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.root_view);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
            time = itemView.findViewById(R.id.tv_time);
            size = itemView.findViewById(R.id.tv_size);
            check = itemView.findViewById(R.id.cb_select_all);


        }
    }

    /**
     * currentPos must be valid in this list. InstalledAppFragment passes the same index it just
     * removed from its own list.
     */
    public void removeItem(int currentPos) {
        installApkItems.remove(currentPos);
        notifyItemRemoved(currentPos);
    }

    @Override
    public void onBindViewHolder(@NonNull ManageHolder holder, int position) {
        final InstallApkItem installApkItem = installApkItems.get(position);
        holder.ivIcon.setImageDrawable(StaticTools.getIconFromPackage(installApkItem.packageName, context));
        holder.name.setText(installApkItem.name);
        holder.size.setText(installApkItem.size);

        // SimpleDateFormat treats the long as epoch milliseconds and prints only year-month-day in
        // the default time zone. A new formatter is built on every bind.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(installApkItem.time);
        holder.time.setText(date);
        // The checked state is restored from the item on each bind. Because the listener below
        // reacts to clicks and not to state changes, this setChecked does not write into any item.
        holder.check.setChecked(installApkItem.isSelected);
        holder.check.setOnClickListener((view)->{
            CheckBox cb = (CheckBox) view;
            installApkItem.isSelected = cb.isChecked();
        });
        holder.relativeLayout.setOnClickListener((view) ->{
            // Row taps go to the fragment, which opens the detail dialog. The position is read at
            // tap time, since rows above may have been removed since this bind.
            listener.onAppClick(installApkItem, holder.getAdapterPosition());
        });
    }
    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface AppListener {
        void onAppClick(InstallApkItem installApkItem, int position);
    }
}
