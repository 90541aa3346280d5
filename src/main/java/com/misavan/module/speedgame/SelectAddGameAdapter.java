/*
 * RecyclerView adapter for picking games from a list of items. Each row shows the package's icon,
 * the item's name and a checkbox. The selection is written straight into each item's isChecked
 * field, so the caller reads the choices back from the same list it passed in. Tapping the
 * checkbox or anywhere on the row both update that field. The row's size and time views are
 * hidden.
 */
package com.misavan.module.speedgame;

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

import java.util.List;

public class SelectAddGameAdapter extends RecyclerView.Adapter<SelectAddGameAdapter.ManageHolder> {
    private Context context;
    private List<AcclerateGameItem> acclerateGameItems;

    public SelectAddGameAdapter(Context context, List<AcclerateGameItem> acclerateGameItems) {
        this.context = context;
        this.acclerateGameItems = acclerateGameItems;
    }

    @Override
    public ManageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ManageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_installed_app, null));
    }

    @Override
    public int getItemCount() {
        return acclerateGameItems.size();
    }

    @Override
    public void onBindViewHolder(final ManageHolder holder, final int position) {
        final AcclerateGameItem gameItem = acclerateGameItems.get(position);
        // The icon is looked up by package name on every bind; the item's own icon field is not
        // read here.
        holder.ivIcon.setImageDrawable(StaticTools.getIconFromPackage(gameItem.packageName, context));
        holder.name.setText(gameItem.name);
        // INVISIBLE keeps the size view's space in the layout, while GONE removes the time view
        // from it.
        holder.size.setVisibility(View.INVISIBLE);
        holder.time.setVisibility(View.GONE);
        // Setting the box from the model before attaching listeners restores each row's own state
        // when a recycled holder is rebound.
        holder.check.setChecked(gameItem.isChecked);
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled itself by the time onClick runs, so its new
                // state is read and stored.
                CheckBox checkBox = (CheckBox) v;
                gameItem.isChecked = checkBox.isChecked();
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap elsewhere on the row toggles the box by hand and stores the result,
                // matching a direct tap on the box.
                holder.check.setChecked(!holder.check.isChecked());
                gameItem.isChecked = holder.check.isChecked();
            }
        });
    }

    public class ManageHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView name;
        TextView time;
        TextView size;
        CheckBox check;
        View view;
        RelativeLayout rootView;

        public ManageHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            ivIcon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
            time = itemView.findViewById(R.id.tv_time);
            size = itemView.findViewById(R.id.tv_size);
            check = itemView.findViewById(R.id.cb_select_all);
            rootView = itemView.findViewById(R.id.root_view);
        }
    }
}
