/*
 * Builds a row from the same deep-clean layout as DeepCleanHelper but binds only the item's title;
 * no scan, click handler or view accessor appears here.
 */
package com.misavan.module.deepclean.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.R;
import com.misavan.module.deepclean.model.DeepCleanItem;

public class DeepTypePic {
    private Context context;
    private LinearLayout view;
    private TextView tv_title;
    private TextView tvSize;
    private ImageView ivLogo;
    private ImageView ivLoading;
    private Animation animRotate;
    private int mPosition;
    private int typeItem;

    /**
     * Loads the rotating spinner animation but, unlike DeepCleanHelper, never starts it, and it
     * looks up no description view.
     */
    private DeepTypePic(Context context) {
        this.context = context;
        view = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.item_deepclean_layout, null);
        tv_title = view.findViewById(R.id.tv_title);
        tvSize = view.findViewById(R.id.tv_value);
        ivLogo = view.findViewById(R.id.iv_logo);
        ivLoading = view.findViewById(R.id.iv_loading);
        animRotate = AnimationUtils.loadAnimation(context, R.anim.view_round_rotate);
        animRotate.setInterpolator(new LinearInterpolator());

    }

    /**
     * Stores the position and type and sets the title; the size and logo views keep whatever the
     * layout defines.
     */
    public DeepTypePic(Context context, DeepCleanItem deepCleanItem, int position) {
        this(context);
        this.mPosition = position;
        int type = deepCleanItem.getType();
        typeItem = type;
        tv_title.setText(deepCleanItem.getTitle());

    }
}
