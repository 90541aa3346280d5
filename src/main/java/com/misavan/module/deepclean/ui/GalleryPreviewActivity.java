/*
 * Shows a swipeable ViewPager of images taken from data cached in SaveKeyUtils under the "type"
 * extra, opened at the "pos" extra. Type 8 reads the album map and uses the three-argument
 * ImageAdapter; every other type reads the image map.
 */
package com.misavan.module.deepclean.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.misavan.R;
import com.misavan.module.deepclean.Utils.SaveKeyUtils;
import com.misavan.module.deepclean.adapter.ImageAdapter;
import com.misavan.module.deepclean.model.Album;
import com.misavan.module.deepclean.model.ImageInfo;

import java.util.List;

public class GalleryPreviewActivity extends AppCompatActivity {
    long size;
    String path;
    ImageView ivBack;
    ImageView GalleryPreviewImg;
    List<ImageInfo> imageInfos;
    List<Album> albums;
    int typeItem = 0 ;
    int pos = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_preview);
        ivBack = findViewById(R.id.iv_back);
        ViewPager viewPager = findViewById(R.id.view_pager);
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        // -1 marks a missing size, and the same default is used for the type and pos extras below.
        size = intent.getLongExtra("size", -1l);
        typeItem = getIntent().getIntExtra("type",-1);
        pos = getIntent().getIntExtra("pos",-1);
        // Both branches look data up by typeItem, so a missing extra looks up key -1.
        if(typeItem == 8){
            albums = SaveKeyUtils.getInstance().saveAlbum.get(typeItem);
            ImageAdapter adapter = new ImageAdapter(this, albums , typeItem);
            viewPager.setAdapter(adapter);
        }
        else {
            imageInfos = SaveKeyUtils.getInstance().saveImage.get(typeItem);
            ImageAdapter adapter = new ImageAdapter(this, imageInfos );
            viewPager.setAdapter(adapter);
        }
        // Set after the adapter is attached, so the pager has pages to move to.
        viewPager.setCurrentItem(pos);
        ivBack.setOnClickListener((view)->{
            onBackPressed();
        });
    }
}
