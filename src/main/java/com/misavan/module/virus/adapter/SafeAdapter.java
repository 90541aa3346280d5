/*
 * Shows each VirusItem in a RecyclerView row with the app's icon, its package name and a "Virus:"
 * label, and passes taps on the row's uninstall view to an IUninstall receiver. The adapter keeps
 * the caller's own list object, so items the caller adds to or removes from that list appear in
 * getItemCount and in binding once the adapter is notified.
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
import com.misavan.module.virus.interfaces.IUninstall;
import com.misavan.module.virus.model.VirusItem;
import com.misavan.module.virus.utils.StaticTools;

import java.util.List;

public class SafeAdapter extends RecyclerView.Adapter<SafeAdapter.ViewHolder> {

    Context mContext;
    /**
     * Same list object the constructor was given, not a copy, so its size drives getItemCount
     * directly.
     */
    private List<VirusItem> virusItems;
    IUninstall iUninstall;

    public SafeAdapter(Context mContext, List<VirusItem> virusItems, IUninstall iUninstall) {
        this.mContext = mContext;
        this.virusItems = virusItems;
        this.iUninstall = iUninstall;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.results_list_item, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the anonymous click listener below can capture it.
        final VirusItem virusItem = virusItems.get(position);
        // The icon is looked up from the installed package through StaticTools at bind time, not
        // taken from the item's stored icon bytes.
        holder.ivLogo.setImageDrawable(StaticTools.getIconFromPackage(virusItem.getPackageName(), mContext));
        holder.tvPackageName.setText(virusItem.getPackageName());
        holder.tvVirusName.setText("Virus: " + virusItem.getLabel());
        holder.tvUninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the receiver the bound item together with the position it was bound at.
                iUninstall.uninstall(virusItem, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return virusItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivLogo;
        TextView tvPackageName, tvVirusName, tvUninstall;

        public ViewHolder(View itemView) {
            super(itemView);

            // The package name goes to tv_title_label and the virus label to tv_quality_app.
            ivLogo = itemView.findViewById(R.id.iv_logo);
            tvPackageName = itemView.findViewById(R.id.tv_title_label);
            tvVirusName = itemView.findViewById(R.id.tv_quality_app);
            tvUninstall = itemView.findViewById(R.id.tv_unistall);
        }
    }
}
