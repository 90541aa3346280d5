/*
 * Binds a list of PicType albums to album_row rows for an AdapterView, showing each album's name,
 * its count as text and a thumbnail that Glide loads from the album's path. getView reuses
 * recycled rows by keeping their child views in an AlbumViewHolder stored as the row's tag, so
 * child views are looked up only when a row is first inflated.
 */
package com.misavan.module.deepclean.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.R;
import com.misavan.module.deepclean.model.PicType;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {
    private Activity activity;
    private List<PicType> data;

    public AlbumAdapter(Activity activity, List<PicType> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed position rather than the PicType, so callers reach the album by
        // indexing data with it.
        return Integer.valueOf(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AlbumViewHolder holder = null;
        // A null view means no recycled row is available, so the holder is created and tagged here
        // for later calls to take back through getTag.
        if (view == null) {
            holder = new AlbumViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(R.layout.album_row, parent, false);
            holder.galleryImage = view.findViewById(R.id.galleryImage);
            holder.gallery_count = view.findViewById(R.id.gallery_count);
            holder.gallery_title = view.findViewById(R.id.gallery_title);
            view.setTag(holder);
        } else {
            holder = (AlbumViewHolder) view.getTag();
        }
        holder.galleryImage.setId(position);
        holder.gallery_count.setId(position);
        holder.gallery_title.setId(position);
        PicType gallery = data.get(position);
        // If any of these calls throws, the exception is dropped and the row is returned with
        // whatever was set before it.
        try {
            holder.gallery_title.setText(gallery.name);
            holder.gallery_count.setText(gallery.count + "");
            Glide.with(activity).load(new File(gallery.path)).into(holder.galleryImage);
        } catch (Exception e) {
        }
        return view;
    }

    class AlbumViewHolder {
        ImageView galleryImage;
        TextView gallery_count;
        TextView gallery_title;
    }
}
