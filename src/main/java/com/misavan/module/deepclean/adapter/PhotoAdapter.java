/*
 * Shows photos as a sticky-header grid, one section per distinct hour string, dropping hours that
 * hold a single photo. The constructor builds the sections once from the list, and every bind
 * reads from them. Each cell has a checkbox that shows only in selection mode (checkClick), which
 * a long press or setCheckClick turns on. A tap toggles the check in that mode and otherwise opens
 * GalleryPreviewActivity. While an album's isCheckSwitch flag is set, its next bind checks every
 * photo in the section except those of the largest size.
 */
package com.misavan.module.deepclean.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.misavan.R;
import com.misavan.module.deepclean.Utils.SaveKeyUtils;
import com.misavan.module.deepclean.model.Album;
import com.misavan.module.deepclean.ui.GalleryPreviewActivity;
import com.bumptech.glide.Glide;
import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoAdapter extends StickyHeaderGridAdapter {
    /**
     * Full input list in its given order; the preview receives this list, and "pos" indexes into
     * it rather than into a section.
     */
    private List<Album> albums;
    /**
     * Distinct hour strings in order of first appearance; for hours A, B, A, C it holds [A, B, C].
     */
    ArrayList<String> groupDate = new ArrayList<>();
    ArrayList<Album> count = new ArrayList<>();
    /**
     * Shown sections only, so a section index can differ from the groupDate index: if A has 2
     * photos, B has 1 and C has 3, section 1 is C.
     */
    private List<ArrayList<Album>> arrayLists;
    private Activity context;
    /**
     * Selection mode, shared by every cell; it decides checkbox visibility and what a tap does.
     */
    private boolean checkClick;
    /**
     * Key used to store albums in SaveKeyUtils, also passed to the preview as "type".
     */
    private int type;

    public PhotoAdapter(List<Album> albums, Activity context, int type) {
        this.albums = albums;
        this.context = context;
        this.type = type;
        // contains() scans the list, so building groupDate costs time quadratic in the number of
        // photos.
        for (Album album : albums) {
            if (!groupDate.contains(album.getHour()))
                groupDate.add(album.getHour());
        }
        // The argument is only a capacity; sections are appended below, so the list starts empty.
        arrayLists = new ArrayList(groupDate.size());
        for (int i = 0; i < groupDate.size(); i++) {
            ArrayList<Album> list = new ArrayList<>();
            for (int j = 0; j < this.albums.size(); j++) {
                // Each kept list has at least two entries, because every hour came from some album
                // and single-photo hours are skipped.
                if (groupDate.get(i).equals(this.albums.get(j).getHour())) {
                    list.add(this.albums.get(j));
                }
            }
            // Hours with a single photo are not shown as a group
            if (list.size() != 1)
                arrayLists.add(list);
        }
    }

    @Override
    public int getSectionCount() {
        return arrayLists.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        return arrayLists.get(section).size();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header, parent, false);
        return new MyHeaderViewHolder(v);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View v = LayoutInflater.from((parent.getContext())).inflate(R.layout.item_gv_picture_day, parent, false);
        return new MyItemViewHolder(v, context);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section) {
        MyHeaderViewHolder mViewHolder = (MyHeaderViewHolder) viewHolder;
        // The section's first album supplies the label, since all albums in a section share the
        // same hour string.
        String header = arrayLists.get(section).get(0).getHour();
        // The hour string must be at least 14 characters long, or substring throws
        // StringIndexOutOfBoundsException.
        header = header.substring(0, 14);
        mViewHolder.tx_header.setText(header);
    }

    @Override
    public void onBindItemViewHolder(final ItemViewHolder viewHolder, final int section, final int offset) {
        MyItemViewHolder myItemViewHolder = (MyItemViewHolder) viewHolder;
        final Album album = arrayLists.get(section).get(offset);
        final String filepath = album.getPath();
        // Largest file size in this group
        long maxSize = Long.parseLong(arrayLists.get(section).get(0).getSize());
        // This runs on every item bind, so a section of n photos parses n sizes for each of its
        // cells; a non-numeric size throws NumberFormatException.
        for (int i = 0; i < arrayLists.get(section).size(); i++) {
            if (Long.parseLong(arrayLists.get(section).get(i).getSize()) > maxSize) {
                maxSize = Long.parseLong(arrayLists.get(section).get(i).getSize());
            }
        }
        // Holders are recycled, so the listener is replaced before any setChecked below; it then
        // writes to this album, not to the one bound earlier, and also receives the checks made
        // later in this bind.
        myItemViewHolder.iv_un_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                album.setCheckItem(isChecked);
            }
        });
        if (checkClick) {
            myItemViewHolder.iv_un_check.setVisibility(View.VISIBLE);
        } else {
            myItemViewHolder.iv_un_check.setVisibility(View.GONE);
        }
        // A long press selects this photo and enters selection mode; notifyDataSetChanged rebinds
        // every cell so all checkboxes appear.
        myItemViewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                album.setCheckItem(true);
                checkClick = true;
                PhotoAdapter.this.notifyDataSetChanged();
                return true;
            }
        });
        myItemViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation animation = AnimationUtils.loadAnimation(context, R.anim.image_click);
                v.startAnimation(animation);
                if (checkClick) {
                    // In selection mode a tap flips the album's flag and mirrors it on the box;
                    // the box's listener then writes the same value back.
                    album.setCheckItem(!album.isCheckItem());
                    myItemViewHolder.iv_un_check.setChecked(album.isCheckItem());
                } else {
                    Intent intent = new Intent(context, GalleryPreviewActivity.class);
                    // The preview gets the whole albums list through SaveKeyUtils under this type.
                    // "pos" is the photo's index in albums.
                    SaveKeyUtils.getInstance().saveAlbum.put(type, albums);
                    intent.putExtra("path", album.getPath());
                    intent.putExtra("type", type);
                    intent.putExtra("size", album.getSize());
                    intent.putExtra("pos", albums.indexOf(album));
                    context.startActivity(intent);
                }
            }
        });
        // Auto-select every photo of the group except the largest one, once after the switch is
        // turned on, so that a later tap or long press is not undone by the next bind
        if (album.isCheckSwitch) {
            album.isCheckSwitch = false;

            // Sizes are compared as numbers, so ties keep all largest copies: with sizes 500, 800
            // and 800, both 800 photos stay unchecked and the 500 one is checked.
            if (Long.parseLong(arrayLists.get(section).get(offset).getSize()) == maxSize) {
                album.setCheckItem(false);
                myItemViewHolder.iv_un_check.setChecked(false);
            } else {
                myItemViewHolder.iv_un_check.setChecked(true);
                album.setCheckItem(true);

            }
        } else {
            // Otherwise the box shows the album's own check (the rule's, a long press or a tap);
            // turning the switch off clears the checks in TypePicActivity.
            myItemViewHolder.iv_un_check.setChecked(album.isCheckItem());
        }


        File f = new File(filepath);
        Log.d("vvfbvfvf", filepath);
        // Glide loads the image from the file path straight into the cell.
        Glide.with(context).load(filepath).into(myItemViewHolder.imageView);
    }

    /**
     * Lets callers read whether selection mode is on.
     */
    public boolean isCheckClick() {
        return checkClick;
    }

    /**
     * Formats epoch milliseconds in the default time zone with the pattern "yyyy - MM - dd"; a new
     * formatter is built on each call.
     */
    private String formatdate(long time1) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy - MM - dd");
        java.util.Date date = new Date(time1);
        String string = formatter.format(date);
        return string;
    }

    /**
     * Same as formatdate, with hour, minute and second fields added.
     */
    private String formatTime(long time1) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy - MM - dd - HH - mm - ss");
        java.util.Date date = new Date(time1);
        String string = formatter.format(date);
        return string;
    }

    /**
     * Same as formatdate with the hour added, giving four space-dashed fields.
     */
    private String formatHour(long time1) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy - MM - dd - HH");
        java.util.Date date = new Date(time1);
        String string = formatter.format(date);
        return string;
    }

    /**
     * Caches the header's TextView so a bind only needs to set its text.
     */
    public static class MyHeaderViewHolder extends HeaderViewHolder {
        private TextView tx_header;

        MyHeaderViewHolder(View itemView) {
            super(itemView);
            tx_header = itemView.findViewById(R.id.tv_header);

        }
    }

    /**
     * Inner (non-static) class, so each holder is tied to its adapter instance.
     */
    public class MyItemViewHolder extends ItemViewHolder {
        private ImageView imageView;
        private CardView cv_check;

        private TextView tv_number;
        private RelativeLayout rl_check;
        private CheckBox iv_un_check;
        private LinearLayout ll_play;

        MyItemViewHolder(View itemView, Context context) {
            super(itemView);
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Both sides are a third of the screen width, giving square cells in three columns; a
            // 1080-pixel-wide screen gives 360 by 360.
            int cellWidth = (  metrics.widthPixels) / 3;
            int cellHeight = (  metrics.widthPixels) / 3;
            // The layout params are non-null because the cell was inflated against its parent in
            // onCreateItemViewHolder.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            imageView = itemView.findViewById(R.id.iv_picture);
            layoutParams.height = cellHeight;
            layoutParams.width = cellWidth;
            // One pixel of padding on the left, top and bottom, and none on the right.
            itemView.setPadding(1,1,0,1);
            itemView.setLayoutParams(layoutParams);
            iv_un_check = itemView.findViewById(R.id.iv_un_check);
            rl_check = itemView.findViewById(R.id.rl_check);

        }
    }

    /**
     * Switches selection mode and rebinds every cell so that checkbox visibility and tap behaviour
     * follow.
     */
    public void setCheckClick(boolean checkClick) {
        this.checkClick = checkClick;
        notifyDataSetChanged();
    }
}
