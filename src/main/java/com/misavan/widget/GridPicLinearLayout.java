/*
 * Shows up to four items of a list as a horizontal strip of square cells, either as pictures
 * loaded with Glide or as file names over an icon. initView builds the children once, chosen by
 * type: three item cells, then an overflow cell that stacks the fourth item, a dimming cover and a
 * count label. The show methods fill cells 0 to 2 from the list and use the overflow cell only
 * when the list has four or more entries. The show method called must match the cell kind built
 * for the type, since each one casts the first three children to ImageView or FrameLayout.
 */
package com.misavan.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.R;
import com.misavan.module.deepclean.model.ImageInfo;
import com.misavan.module.deepclean.model.Itemfile;
import com.misavan.module.junk.model.JunkInfo;
import com.misavan.utils.SetupDimention;
import com.bumptech.glide.Glide;

import java.util.List;

public class GridPicLinearLayout extends LinearLayout {
    /**
     * Selects the cell kind in initView and the icon in showFileNames; only the (Context, int)
     * constructor sets it, so views inflated from XML keep 0 and get text cells.
     */
    private int type = 0;
    /**
     * Fourth child; holds the fourth list item under imageCover and tvNumberFileNext, and is
     * hidden when the list has fewer than four entries.
     */
    private FrameLayout layoutOverflow = null;
    /**
     * Picture of the fourth item inside layoutOverflow; created only for the image types, null
     * otherwise.
     */
    private ImageView imageVideo = null;
    /**
     * Name of the fourth item inside layoutOverflow; created only for the text types, null
     * otherwise.
     */
    private TextView tvEndItem = null;
    /**
     * Number of entries beyond the fourth, drawn on top of the cover.
     */
    private TextView tvNumberFileNext = null;
    ImageView imageCover;

    public GridPicLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GridPicLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public GridPicLinearLayout(Context context, int type) {
        super(context);
        this.type = type;

        initView();
    }

    /**
     * Runs from every constructor, after type is assigned in the (Context, int) one, so both
     * branches below see the final type. Children are added in a fixed order, three item cells at
     * indexes 0 to 2 and then layoutOverflow at index 3, and the show methods rely on those
     * indexes.
     */
    void initView() {
        // types 3, 4, 6, 7 and 8 show images, the others show file names with an icon
        if (type == 3 || type == 4 || type == 7 || type == 6 || type == 8) {
            for (int i = 0; i < 3; i++) {
                ImageView tView = new ImageView(getContext());
                // Match-parent size is provisional; onSizeChanged replaces width and height with a
                // square a quarter of the view width.
                LayoutParams tParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tParams.rightMargin = (int) SetupDimention.convertDpToPixelf(2);
                tView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                addView(tView, tParams);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                FrameLayout tView = new FrameLayout(getContext());
                LayoutParams tParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tParams.rightMargin = (int) SetupDimention.convertDpToPixelf(2);
                tParams.gravity = Gravity.CENTER;
                tView.setBackgroundColor(Color.parseColor("#f9f9f9"));
                TextView tvName = new TextView(getContext());
                tvName.setTextColor(getContext().getResources().getColor(R.color.light_black));
                tvName.setTextSize(11);
                // Padding between the name and the icon that the show methods later set as a top
                // compound drawable.
                tvName.setCompoundDrawablePadding((int) SetupDimention.convertDpToPixelf(2));
                tvName.setGravity(Gravity.CENTER);
                tvName.setLines(2);
                LayoutParams tPrams1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                tPrams1.gravity = Gravity.CENTER;
                // Pushes the name 20dp down inside the cell, with the icon placed above it by the
                // show methods.
                tPrams1.topMargin = (int) SetupDimention.convertDpToPixelf(20);
                tView.addView(tvName, tPrams1);
                addView(tView, tParams);
            }
        }
        layoutOverflow = new FrameLayout(getContext());
        tvNumberFileNext = new TextView(getContext());
        tvNumberFileNext.setTextSize(16);
        tvNumberFileNext.setTextColor(Color.WHITE);
        tvNumberFileNext.setGravity(Gravity.CENTER);
        imageCover = new ImageView(getContext());
        // A colour resource used as the image fills the whole overflow cell with that colour,
        // between the fourth item and the count.
        imageCover.setImageResource(R.color.half_light_black);
        LayoutParams tParams11 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tParams11.gravity = Gravity.CENTER;
        if (type == 3 || type == 4 || type == 7 || type == 6 || type == 8) {
            imageVideo = new ImageView(getContext());
            imageVideo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layoutOverflow.addView(imageVideo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            tvEndItem = new TextView(getContext());
            tvEndItem.setTextColor(getContext().getResources().getColor(R.color.light_black));
            tvEndItem.setTextSize(11);
            tvEndItem.setCompoundDrawablePadding((int) SetupDimention.convertDpToPixelf(2));
            tvEndItem.setGravity(Gravity.CENTER);
            tvEndItem.setLines(2);
            LayoutParams tPrams1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            tPrams1.gravity = Gravity.CENTER_VERTICAL;
            tPrams1.topMargin = (int) SetupDimention.convertDpToPixelf(20);
            layoutOverflow.addView(tvEndItem, tPrams1);
        }
        // Add order sets the drawing order inside the FrameLayout: item first, then the cover over
        // it, then the count on top.
        layoutOverflow.addView(imageCover, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layoutOverflow.addView(tvNumberFileNext, tParams11);
        // Added without params, so it receives LinearLayout's default LayoutParams, which keeps
        // the cast in onSizeChanged valid for all four children.
        addView(layoutOverflow);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Splits the width into four equal squares, e.g. 400 px wide gives each child 100 by 100;
        // the 2dp right margins are added outside each square.
        int iWidth = getMeasuredWidth() / 4;
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams tParams = (LayoutParams) getChildAt(i).getLayoutParams();
            tParams.width = iWidth;
            tParams.height = iWidth;
        }
    }


    public void showVideos(List<Itemfile> aList) {
        // Null or empty hides the whole strip; the next call with items makes it visible again, so
        // one strip can be refilled with new lists.
        if (aList == null || aList.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // With one to three items the overflow cell is hidden and cells past the list size are
        // hidden too, e.g. two items show cells 0 and 1 and hide cell 2.
        if (aList.size() < 4) {
            layoutOverflow.setVisibility(GONE);
            for (int i = 0; i < 3; i++) {
                ImageView iv = (ImageView) getChildAt(i);
                if (i < aList.size()) {
                    iv.setVisibility(VISIBLE);
                    Glide.with(this).load(aList.get(i).pathFile).into(iv);
                } else {
                    iv.setVisibility(GONE);
                }
            }
        } else {
            layoutOverflow.setVisibility(VISIBLE);
            // Counts entries beyond the four shown: 10 items give "+6", while exactly 4 give a
            // plain "0", since only positive counts get the plus sign.
            int iValue = Math.max(aList.size() - 4, 0);
            //set number next page
            tvNumberFileNext.setText(iValue == 0 ? String.valueOf(iValue) : "+" + String.valueOf(iValue));
            //set image end item
            Glide.with(this).load(aList.get(3).pathFile).into(imageVideo);
            // With four or more items all three cells are filled, and cells hidden by an earlier
            // shorter list are made visible again here.
            for (int i = 0; i < 3; i++) {
                ImageView iv = (ImageView) getChildAt(i);
                iv.setVisibility(VISIBLE);
                Glide.with(this).load(aList.get(i).pathFile).into(iv);
            }
        }
    }

    public void showFileNames(List<Itemfile> aList) {
        // Type 0 hides the strip, so a view built by an XML constructor never shows file names.
        if (aList == null || aList.isEmpty() || type == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int drawable;
        // Type 1 gets the audio icon; every other non-zero type gets the document icon.
        if (type == 1) {
            drawable = R.drawable.ic_audio;
        } else {
            drawable = R.drawable.ic_document;
        }
        if (aList.size() < 4) {
            layoutOverflow.setVisibility(GONE);
            for (int i = 0; i < 3; i++) {
                // Each text cell is a FrameLayout whose only child, at index 0, is the name
                // TextView built in initView.
                FrameLayout tLayout = (FrameLayout) getChildAt(i);
                TextView textView = (TextView) tLayout.getChildAt(0);
                if (i < aList.size()) {
                    tLayout.setVisibility(VISIBLE);
                    textView.setGravity(Gravity.CENTER);
                    // The icon sits above the name as the top compound drawable, at its intrinsic
                    // size.
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(drawable), null, null);
                    textView.setText(aList.get(i).nameFile);
                } else {
                    tLayout.setVisibility(GONE);
                }
            }
        } else {
            layoutOverflow.setVisibility(VISIBLE);
            // Same count rule as showVideos, e.g. 5 names give "+1".
            int iValue = Math.max(aList.size() - 4, 0);

            //set number next page
            String tNumvber = iValue == 0 ? String.valueOf(iValue) : "+" + String.valueOf(iValue);
            tvNumberFileNext.setGravity(Gravity.CENTER);
            tvNumberFileNext.setText(tNumvber);
            //set end item
            tvEndItem.setText(aList.get(3).nameFile);
            // The overflow cell shows the fourth name with the same icon as the three cells.
            tvEndItem.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(drawable), null, null);
            for (int i = 0; i < 3; i++) {
                FrameLayout tLayout = (FrameLayout) getChildAt(i);
                TextView textView = (TextView) tLayout.getChildAt(0);
                tLayout.setVisibility(VISIBLE);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(drawable), null, null);
                textView.setText(aList.get(i).nameFile);
            }
        }
    }


    /**
     * Same layout as showVideos, but the items come from ImageInfo paths.
     */
    public void showImages(List<ImageInfo> aList) {
        if (aList == null || aList.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // The branches are in the opposite order to showVideos but split at the same size, four.
        if (aList.size() >= 4) {
            layoutOverflow.setVisibility(VISIBLE);
            int iValue = Math.max(aList.size() - 4, 0);
            //set number next page
            tvNumberFileNext.setText(iValue == 0 ? String.valueOf(iValue) : "+" + String.valueOf(iValue));
            //set image end item
            try {
                // A failure loading the fourth item is only logged, and the three cells are still
                // filled afterwards.
                Glide.with(this).load(aList.get(3).getImagePath()).into(imageVideo);
            } catch (Exception e) {
                Log.d("exeptionnn", e.getMessage());
            }
            for (int i = 0; i < 3; i++) {
                // An exception here is logged and breaks the loop, so cells after the failing one
                // keep whatever they showed before.
                try {
                    ImageView iv = (ImageView) getChildAt(i);
                    iv.setVisibility(VISIBLE);
                    Glide.with(this).load(aList.get(i).getImagePath()).into(iv);
                } catch (Exception e) {
                    Log.d("exeptionnn", e.getMessage());
                    break;
                }
            }
        } else {
            layoutOverflow.setVisibility(GONE);
            for (int i = 0; i < 3; i++) {
                ImageView iv = (ImageView) getChildAt(i);
                if (i < aList.size()) {
                    iv.setVisibility(VISIBLE);
                    Glide.with(this).load(aList.get(i).getImagePath()).into(iv);
                } else {
                    iv.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Same as showFileNames for JunkInfo names, always with the document icon regardless of
     * type.
     */
    public void showBigFiles(List<JunkInfo> aList) {
        // Type 0 hides the strip as in showFileNames; the names come from JunkInfo.name.
        if (aList == null || aList.isEmpty() || type == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if (aList.size() < 4) {
            layoutOverflow.setVisibility(GONE);
            for (int i = 0; i < 3; i++) {
                FrameLayout tLayout = (FrameLayout) getChildAt(i);
                TextView textView = (TextView) tLayout.getChildAt(0);
                if (i < aList.size()) {
                    tLayout.setVisibility(VISIBLE);
                    textView.setGravity(Gravity.CENTER);
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.ic_document), null, null);
                    textView.setText(aList.get(i).name);
                } else {
                    tLayout.setVisibility(GONE);
                }
            }
        } else {
            layoutOverflow.setVisibility(VISIBLE);
            // Same count rule: 4 entries show "0", 7 show "+3".
            int iValue = Math.max(aList.size() - 4, 0);

            //set number next page
            String tNumvber = iValue == 0 ? String.valueOf(iValue) : "+" + String.valueOf(iValue);
            tvNumberFileNext.setGravity(Gravity.CENTER);
            tvNumberFileNext.setText(tNumvber);
            //set end item
            tvEndItem.setText(aList.get(3).name);
            tvEndItem.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.ic_document), null, null);
            for (int i = 0; i < 3; i++) {
                FrameLayout tLayout = (FrameLayout) getChildAt(i);
                TextView textView = (TextView) tLayout.getChildAt(0);
                tLayout.setVisibility(VISIBLE);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getResources().getDrawable(R.drawable.ic_document), null, null);
                textView.setText(aList.get(i).name);
            }
        }
    }

}
