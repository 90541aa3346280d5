/*
 * Lists detected VirusItem entries in a RecyclerView, each row showing the app icon looked up from
 * its package, a "Virus:" label and the package name, with the divider hidden on the last row. The
 * constructor copies the given items into its own ArrayList, so removeItem changes only that copy
 * and leaves the caller's list as it was. removeItem also tells the RecyclerView which row went
 * away, so it can animate the removal.
 */
package com.misavan.module.virus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misavan.R;
import com.misavan.module.virus.model.VirusItem;
import com.misavan.module.virus.utils.StaticTools;

import java.util.ArrayList;
import java.util.List;

public class VirusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<VirusItem> listVirus;
    private Context context;


    public VirusAdapter(Context context, List<VirusItem> listVirus) {
        this.context = context;
        // Because of this copy, later changes to the caller's list are not seen by this adapter.
        this.listVirus = new ArrayList<VirusItem>();
        this.listVirus.addAll(listVirus);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params without adding it to the parent here.
        View view = LayoutInflater.from(context).inflate(R.layout.item_virus, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        VirusItem virusItem = listVirus.get(position);

        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder instances.
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.ivAppIcon.setImageDrawable(StaticTools.getIconFromPackage(virusItem.getPackageName(), context));
        itemViewHolder.tvAppName.setText("Virus: " + virusItem.getLabel());
        itemViewHolder.tvPackageName.setText(virusItem.getPackageName());

        // With three items, only position 2 hides its divider.
        if (position == listVirus.size() - 1) {
            itemViewHolder.tvDivider.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return listVirus.size();
    }

    public void removeItem(int position) {
        // A position outside 0..size-1 throws IndexOutOfBoundsException; after a removal,
        // notifyItemRemoved moves the rows below it up by one.
        listVirus.remove(position);
        notifyItemRemoved(position);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivAppIcon;
        private TextView tvAppName;
        private TextView tvPackageName;
        private TextView tvDivider;

        public ItemViewHolder(View itemView) {
            super(itemView);

            ivAppIcon = itemView.findViewById(R.id.iv_app_icon);
            tvAppName = itemView.findViewById(R.id.tv_virus_name);
            tvPackageName = itemView.findViewById(R.id.tv_package_name);
            tvDivider = itemView.findViewById(R.id.tv_divider);
        }
    }
}
