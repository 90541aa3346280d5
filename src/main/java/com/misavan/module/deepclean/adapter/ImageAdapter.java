/*
 * Supplies ViewPager pages, each a pager_item view with an image loaded by Glide plus size and
 * path labels, from either a list of ImageInfo or a list of Album. mtype is set only by the
 * three-argument constructor, and the value 8 selects the album list in getCount and
 * instantiateItem, while every other value reads imageInfoList. That constructor therefore needs
 * type 8, since it leaves imageInfoList null. Each page view is added to the container and
 * returned as its own key, so isViewFromObject compares identity and destroyItem removes that same
 * view.
 */
package com.misavan.module.deepclean.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.misavan.R;
import com.misavan.module.deepclean.Utils.DeepCleanUtils;
import com.misavan.module.deepclean.model.Album;
import com.misavan.module.deepclean.model.ImageInfo;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class ImageAdapter extends PagerAdapter {
    Context context;
    List<ImageInfo> imageInfoList;
    LayoutInflater mLayoutInflater;
    private int mtype = 0;
    private List<Album> albums;

    public ImageAdapter(Context context, List<ImageInfo> imageInfoList) {
        this.context = context;
        this.imageInfoList = imageInfoList;
        this.mLayoutInflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ImageAdapter(Context context, List<Album> albums, int type) {
        this.mtype = type;
        this.context = context;
        this.albums = albums;
        this.mLayoutInflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (mtype == 8) {
            return albums.size();
        } else {
            return imageInfoList.size();
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The cast requires pager_item's root view to be a RelativeLayout; any other root would
        // throw ClassCastException here and in destroyItem.
        return view == (RelativeLayout) o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View pagerView= mLayoutInflater.inflate(R.layout.pager_item, container , false);
        TextView tvSize= pagerView.findViewById(R.id.tv_size);
        TextView tvPath= pagerView.findViewById(R.id.tv_path);
        if (mtype==8){
            Album album = albums.get(position);
            ImageView imageView= pagerView.findViewById(R.id.imageView);

            Glide.with(context).load(new File(album.getPath())).into(imageView);

            // Album size is a byte count string parsed to a long before formatSize; a non-numeric
            // size throws NumberFormatException.
            tvSize.setText("Size: "+ new DeepCleanUtils().formatSize(Long.parseLong(album.getSize())));
            tvPath.setText("Path: "+album.getPath());
        }else {
            ImageInfo imageInfo= imageInfoList.get(position);
            ImageView imageView= pagerView.findViewById(R.id.imageView);
            // Only ImageInfo pages force CENTER_CROP; album pages keep the layout's scale type.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(new File(imageInfo.getImagePath())).into(imageView);
            tvSize.setText("Size: "+ new DeepCleanUtils().formatSize(imageInfo.getImageSize()));
            tvPath.setText("Path: "+imageInfo.getImagePath());
        }
        container.addView(pagerView);
        return pagerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout) object);
    }
}
