/*
 * Shows ImageInfo pictures in a RecyclerView using album_row cells, with two click modes driven by
 * the checkClick flag. In normal mode tapping an image opens GalleryPreviewActivity for it. A long
 * press switches to selection mode, checks that image and redraws every cell so their checkboxes
 * appear; after that, taps on the image or its checkbox toggle the ImageInfo's checked flag.
 * setCheckClick lets the host switch modes, and because checked flags live in the ImageInfo
 * objects, leaving selection mode only hides the boxes.
 */
package com.misavan.module.deepclean.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misavan.R;
import com.misavan.module.deepclean.model.ImageInfo;
import com.misavan.module.deepclean.ui.GalleryPreviewActivity;
import com.bumptech.glide.Glide;

import java.util.List;

public class CleanPicAdapter extends RecyclerView.Adapter<CleanPicAdapter.PicViewHolder> {
    private Activity activity;
    private List<ImageInfo> data;
    /**
     * True while in selection mode; it starts false, so checkboxes stay hidden until a long press
     * or setCheckClick(true).
     */
    private boolean checkClick;
    private int type;

    public CleanPicAdapter(Activity activity, List<ImageInfo> data, int type) {
        this.activity = activity;
        this.data = data;
        this.type = type;
    }

    @Override
    public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View view = inflater.inflate(R.layout.album_row, parent, false);
        return new PicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PicViewHolder holder, final int position) {
        final ImageInfo gallery = data.get(position);

        try {
            holder.gallery_title.setText(gallery.getFileName());
            Glide.with(activity).load(gallery.getImagePath()).into(holder.galleryImage);
            holder.checkBox.setChecked(gallery.isChecked());
            // The button drawable is swapped by hand to match the state, so ic_check or ic_uncheck
            // replaces the checkbox's default look.
            if (gallery.isChecked()) {
                holder.checkBox.setButtonDrawable(activity.getResources().getDrawable(R.drawable.ic_check));
            } else {
                holder.checkBox.setButtonDrawable(activity.getResources().getDrawable(R.drawable.ic_uncheck));
            }

            if (checkClick) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    gallery.setChecked(!gallery.isChecked());
                    // Only this cell is rebound, which reapplies the check drawable for the new
                    // state.
                    notifyItemChanged(position);
                }
            });
            holder.galleryImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.image_click));
                    if (checkClick) {
                        gallery.setChecked(!gallery.isChecked());
                        notifyItemChanged(position);
                    } else {
                        // Extras passed to the preview: the image path, this adapter's type, the
                        // image size and the bound position.
                        Intent intent = new Intent(activity, GalleryPreviewActivity.class);
                        intent.putExtra("path", gallery.getImagePath());
                        intent.putExtra("type", type);
                        intent.putExtra("size", gallery.getImageSize());
                        intent.putExtra("pos",position);
                        activity.startActivity(intent);
                    }
                }
            });
            holder.galleryImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    gallery.setChecked(true);
                    checkClick = true;
                    // All cells must be rebound because checkbox visibility depends on checkClick,
                    // which has just changed for every row.
                    notifyDataSetChanged();
                    // Returning true consumes the long press, so the ordinary click listener does
                    // not also fire.
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isCheckClick() {
        return checkClick;
    }

    public void setCheckClick(boolean checkClick) {
        this.checkClick = checkClick;
        // Redraws all cells to show or hide their checkboxes; the checked flags in data are left
        // as they are.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class PicViewHolder extends RecyclerView.ViewHolder {
        ImageView galleryImage;
        TextView gallery_count;
        TextView gallery_title;
        CheckBox checkBox;

        public PicViewHolder(View itemView) {
            super(itemView);
            this.galleryImage = itemView.findViewById(R.id.galleryImage);
            this.gallery_count = itemView.findViewById(R.id.gallery_count);
            this.gallery_title = itemView.findViewById(R.id.gallery_title);
            checkBox = itemView.findViewById(R.id.cb_check_image);
        }
    }
}
