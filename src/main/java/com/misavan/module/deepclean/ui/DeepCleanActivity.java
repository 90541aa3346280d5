/*
 * Builds the deep-clean home screen in code: a HeaderView on top and one DeepCleanHelper panel per
 * category below, all inside a ScrollView, plus a native ad refresh. Each helper gets its item,
 * its index and the shared deepCleanItemList, and reports finished scans through ICheck, on which
 * the shared list is re-sorted by size. Back returns to MainActivity instead of the previous
 * screen.
 */
package com.misavan.module.deepclean.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.misavan.R;
import com.misavan.module.deepclean.HeaderView;
import com.misavan.module.deepclean.ICheck;
import com.misavan.module.deepclean.model.DeepCleanItem;
import com.misavan.module.deepclean.task.DeepCleanHelper;
import com.misavan.ui.MainActivity;
import com.misavan.utils.UnifiedNativeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeepCleanActivity extends AppCompatActivity {

    private HeaderView headerView;
    private LinearLayout linearLayout;
    private ScrollView svDeepClean;
    private ImageView ivBack;
    private List<DeepCleanItem> deepCleanItemList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_clean);
        ivBack = findViewById(R.id.iv_back);
        svDeepClean = findViewById(R.id.sv_deep_clean);
        // Over-scroll glow is turned off and fillViewport stretches the content to at least the
        // visible height.
        svDeepClean.setOverScrollMode(View.OVER_SCROLL_NEVER);
        svDeepClean.setFillViewport(true);
        // A ScrollView holds only one direct child, so the header and panels go into this vertical
        // LinearLayout, which is added as that child.
        linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.TRANSPARENT);
        svDeepClean.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        initView();
        UnifiedNativeUtils unifiedNativeUtils = new UnifiedNativeUtils(this);
        unifiedNativeUtils.refreshAd(this, 1);
        ivBack.setOnClickListener((view)->{
            onBackPressed();
        });

    }

    private void initView() {
        headerView = new HeaderView(this);
        linearLayout.addView(headerView.createView());
        // A nested container keeps the helper panels grouped beneath the header view.
        LinearLayout linearLayoutItem = new LinearLayout(this);
        linearLayoutItem.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(linearLayoutItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Panels appear in the order items are added here, not in the order of their first
        // constructor argument.
        deepCleanItemList = new ArrayList<>();
        deepCleanItemList.add(new DeepCleanItem(4, getString(R.string.deepclean_duplicatefile), R.drawable.ic_duplicatefiles, getString(R.string.deepclean_duplicatefiledesc)));
        deepCleanItemList.add(new DeepCleanItem(2, getString(R.string.deepclean_myaudio), R.drawable.ic_audio, getString(R.string.deepclean_myaudiodesc)));
        deepCleanItemList.add(new DeepCleanItem(0, getString(R.string.deepclean_image), R.drawable.ic_album, getString(R.string.deepclean_albumdesc)));
        deepCleanItemList.add(new DeepCleanItem(5, getString(R.string.deepclean_document), R.drawable.ic_document, getString(R.string.deep_clean_download)));
        deepCleanItemList.add(new DeepCleanItem(1, getString(R.string.deepclean_myvideo), R.drawable.ic_video, getString(R.string.deepclean_myvideodesc)));
        deepCleanItemList.add(new DeepCleanItem(9 ,getString(R.string.clean_group_big_file), R.drawable.ic_largefile, getString(R.string.deepclean_bigfiledesc)));
        for (int i = 0; i < deepCleanItemList.size(); i++) {
            // The index i given to each helper is its position at construction time; a later sort
            // reorders deepCleanItemList but not the views already added to linearLayoutItem.
            DeepCleanHelper deepCleanHelper = new DeepCleanHelper(this, deepCleanItemList.get(i), i, deepCleanItemList, new ICheck() {
                @Override
                public void onScanFinished(boolean finished) {
                    if (finished) {
                        // Sorts the shared list by size, smallest first, when a helper reports a
                        // finished scan.
                        Collections.sort( deepCleanItemList, new Comparator<DeepCleanItem>(){
                            public int compare(DeepCleanItem o1, DeepCleanItem o2)
                            {
                                return Long.valueOf(o1.size).compareTo(Long.valueOf(o2.size));
                            }
                        });

                    }

                }
            });
            linearLayoutItem.addView(deepCleanHelper.getView());
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to MainActivity with CLEAR_TOP and CLEAR_TASK set and finishes this
        // screen, rather than returning to whatever opened it.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
