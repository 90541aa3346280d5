/*
 * Builds one row of the deep-clean screen for a DeepCleanItem, starts the background scan that
 * matches the item's type, and fills the row when that scan reports back. The public constructor
 * maps the type to a grid kind and adds a GridPicLinearLayout preview under the row. It then
 * starts one scan whose callback stops the spinner, sums the result sizes, shows the formatted
 * total, hands the results to the grid and to the SaveKeyUtils singleton keyed by type, and
 * enables the row. A click opens a detail activity with only the type as an extra, and a delayed
 * task re-sorts the caller's shared item list by size five seconds after construction.
 */
package com.misavan.module.deepclean.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.R;
import com.misavan.module.deepclean.Callback.IScanFile;
import com.misavan.module.deepclean.Callback.IScanImage;
import com.misavan.module.deepclean.ICheck;
import com.misavan.module.deepclean.Utils.SaveKeyUtils;
import com.misavan.module.deepclean.model.DeepCleanItem;
import com.misavan.module.deepclean.model.ImageInfo;
import com.misavan.module.deepclean.model.Itemfile;
import com.misavan.module.deepclean.ui.CleanDetailsActivity;
import com.misavan.module.deepclean.ui.TypePicActivity;
import com.misavan.module.junk.utils.CleanUtil;
import com.misavan.utils.SetupDimention;
import com.misavan.widget.GridPicLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeepCleanHelper {

    private Context context;
    private LinearLayout view;
    private TextView tvDesc,tv_title;
    private TextView tvSize;
    private ImageView ivLogo;
    private ImageView ivLoading;
    private Animation animRotate;
    private int mPosition;
    /**
     * The DeepCleanItem type, also used as the SaveKeyUtils key and as the "type" extra sent on
     * click.
     */
    private int typeItem;
    GridPicLinearLayout gridPicLinearLayout;
    private List<Itemfile> itemfiles;
    /**
     * Set true by the screenshot, camera, duplicate-image and large-file callbacks; the click
     * handler reads it only for type 8.
     */
    private  boolean isCheckFinish;
    /**
     * Set to the caller's shared list when the large-file scan finishes.
     */
    private List<DeepCleanItem> list;
    /**
     * Set true only by the large-file callback.
     */
    private boolean isCheck;
    /**
     * Told through onScanFinished(true) when the large-file scan finishes; no other branch calls
     * it.
     */
    ICheck icheck;

    /**
     * Shared setup. The row is inflated with no parent, so the caller must add getView() to a
     * container. It starts disabled so it cannot be tapped before results exist.
     */
    private DeepCleanHelper(Context context) {
        this.context = context;
        view = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.item_deepclean_layout, null);
        tvDesc = view.findViewById(R.id.tv_desc);
        tv_title = view.findViewById(R.id.tv_title);
        tvSize = view.findViewById(R.id.tv_value);
        ivLogo = view.findViewById(R.id.iv_logo);
        ivLoading = view.findViewById(R.id.iv_loading);
        // The spinner turns from construction until a scan callback clears it; the linear
        // interpolator keeps the speed even across each turn.
        animRotate = AnimationUtils.loadAnimation(context, R.anim.view_round_rotate);
        animRotate.setInterpolator(new LinearInterpolator());
        ivLoading.startAnimation(animRotate);
        fl_adview = view.findViewById(R.id.view_layout);
        view.setEnabled(false);

    }
    /**
     * Made visible in the constructor only for type 9; every other type keeps the layout's own
     * visibility.
     */
    private  View fl_adview;

    /**
     * The passed list is shared across rows. Each scan writes its byte total into this row's own
     * item, and five seconds later the list is re-sorted. position is stored but not read here.
     */
    public DeepCleanHelper(Activity context, DeepCleanItem deepCleanItem, int position, List<DeepCleanItem> deepCleanItems, ICheck icheck) {
        this(context);
        this.mPosition = position;
        this.icheck = icheck;
        int type = deepCleanItem.getType();
        typeItem = type;
        tv_title.setText(deepCleanItem.getTitle());
        tvDesc.setText(deepCleanItem.getDesc());
        // Maps the item type to the grid layout kind used for its preview
        int grid = 0;
        switch (type) {
            case 1:
                grid = 3;
                ivLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_video));
                break;
            case 2:
                grid = 1;
                ivLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_audio));
                break;
            case 5:
                grid = 5;
                ivLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_document));
                break;
            case 4:
                grid = 2;
                ivLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_duplicatefiles));
                break;
            case 0:
                grid = 4;
                ivLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_album));
                break;
            case 6:
                grid = 6;
                ivLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_screenshot));
                break;
            case 7:
                grid = 7;
                ivLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_camera));
                break;
            case 8:
                grid = 8;
                ivLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_duplicateimage));
                break;
            case 9:
                grid = 9;
                fl_adview.setVisibility(View.VISIBLE);
                ivLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_largefile));
                break;
            default:
                break;
        }
        // Built after the type switch so it receives the chosen grid kind, which selects the
        // preview style.
        this.gridPicLinearLayout = new GridPicLinearLayout(context,grid);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = (int) SetupDimention.convertDpToPixelf(5);
        layoutParams.setMarginStart((int) SetupDimention.convertDpToPixelf(5));
        layoutParams.setMarginEnd((int) SetupDimention.convertDpToPixelf(5));
        view.addView(gridPicLinearLayout, layoutParams);
        // Dispatches on the grid kind, not the type. An unknown type leaves grid at 0, which
        // matches no case, so no scan starts, the spinner keeps turning and the row stays
        // disabled.
        switch (grid){
            case 1:
                // Type 2, audio files.
                FileMusicScan fileMusicScan = new FileMusicScan(context, new IScanFile() {
                    @Override
                    public void onFinish(List<Itemfile> listItem) {
                        ivLoading.clearAnimation();
                        ivLoading.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_white));
                        long sum = 0;
                        // Itemfile sizes are strings parsed with Long.valueOf, so a non-numeric
                        // size throws NumberFormatException out of the callback. For example,
                        // sizes "1024" and "3072" give a sum of 4096, which CleanUtil formats as a
                        // short label; an empty list gives 0.
                        for (int i = 0;i < listItem.size() ; i++)
                        {
                            sum += Long.valueOf(listItem.get(i).size);
                        }
                        tvSize.setText(CleanUtil.formatShortFileSize(context,sum));
                        // Writes the total into this row's item in the shared list, which the
                        // delayed sort reads.
                        deepCleanItem.size = sum;
                        onFinishScan(listItem);
                        // Enabled after onFinishScan, so the SaveKeyUtils entry for this type is
                        // already written when a click opens the detail screen.
                        view.setEnabled(true);
                    }
                });
                fileMusicScan.execute();
                break;
            case 3:
                // Type 1, video files.
                FileVideoScan fileVideoScan = new FileVideoScan(context, new IScanFile() {
                    @Override
                    public void onFinish(List<Itemfile> listItem) {
                        ivLoading.clearAnimation();
                        ivLoading.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_white));
                        long sum = 0;
                        for (int i = 0;i < listItem.size() ; i++)
                        {
                            sum += Long.valueOf(listItem.get(i).size);
                        }
                        deepCleanItem.size = sum;
                        tvSize.setText(CleanUtil.formatShortFileSize(context,sum));
                        // Video stores its result directly instead of calling onFinishScan, so its
                        // grid is filled by showVideos rather than showFileNames.
                        SaveKeyUtils.getInstance().saveObject.put(typeItem,listItem);
                        gridPicLinearLayout.showVideos(listItem);
                        view.setEnabled(true);

                    }
                });
                fileVideoScan.execute();
                break;
            case 2:
                // Type 4, duplicate files; this scanner's constructor takes no context.
                FileDuplicateScan fileDuplicateScan = new FileDuplicateScan(new IScanFile() {
                    @Override
                    public void onFinish(List<Itemfile> listItem) {
                        ivLoading.clearAnimation();
                        ivLoading.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_white));
                        long sum = 0;
                        for (int i = 0;i < listItem.size() ; i++)
                        {
                            sum += Long.valueOf(listItem.get(i).size);
                        }
                        deepCleanItem.size = sum;
                        tvSize.setText(CleanUtil.formatShortFileSize(context,sum));
                        onFinishScan(listItem);
                        view.setEnabled(true);
                    }
                });
                fileDuplicateScan.execute();
                break;
            case 6:
                // Type 6, screenshots, with "Screenshots" as the scanner's last argument; types 7
                // and 8 pass "Camera" and null there instead.
                FileImageScan screenshotScan = new FileImageScan(context, new IScanImage() {
                    @Override
                    public void onFinish(List<ImageInfo> listItem) {
                        ivLoading.clearAnimation();
                        ivLoading.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_white));
                        isCheckFinish = true;
                        long sum = 0;
                        for (int i = 0;i < listItem.size() ; i++)
                        {
                            Log.d("getPathImage", listItem.get(i).getImagePath());
                            // getImageSize() goes through Long.valueOf just as the file sizes do.
                            sum += Long.valueOf(listItem.get(i).getImageSize());
                        }
                        // Image results go to saveImage rather than saveObject. This branch never
                        // writes deepCleanItem.size, so the shared list keeps the item's earlier
                        // size.
                        SaveKeyUtils.getInstance().saveImage.put(typeItem,listItem);
                        tvSize.setText(CleanUtil.formatShortFileSize(context,sum));
                        gridPicLinearLayout.showImages(listItem);
                        view.setEnabled(true);
                    }
                },"Screenshots");
                screenshotScan.execute();
                break;
            case 7:
                // Type 7, camera images.
                FileImageScan cameraScan = new FileImageScan(context, new IScanImage() {
                    @Override
                    public void onFinish(List<ImageInfo> listItem) {
                        ivLoading.clearAnimation();
                        ivLoading.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_white));
                        isCheckFinish = true;
                        long sum = 0;
                        for (int i = 0;i < listItem.size() ; i++)
                        {
                            Log.d("getPathImage1", listItem.get(i).getImagePath());
                            sum += Long.valueOf(listItem.get(i).getImageSize());
                        }
                        SaveKeyUtils.getInstance().saveImage.put(typeItem,listItem);
                        tvSize.setText(CleanUtil.formatShortFileSize(context,sum));
                        gridPicLinearLayout.showImages(listItem);
                        view.setEnabled(true);
                    }
                },"Camera");
                cameraScan.execute();
                break;
            case 8:
                // Type 8, duplicate images.
                FileImageScan duplicateImageScan = new FileImageScan(context, new IScanImage() {
                    @Override
                    public void onFinish(List<ImageInfo> listItem) {
                        ivLoading.clearAnimation();
                        ivLoading.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_white));
                        isCheckFinish = true;
                        // Sorts the results in place by path in natural String order, so
                        // "/a/2.jpg" comes before "/b/1.jpg". If either entry is null, the
                        // comparator returns 0 for that pair.
                        Collections.sort(listItem, new Comparator<ImageInfo>() {

                            @Override
                            public int compare(ImageInfo first, ImageInfo second) {
                                if (first != null && second != null)
                                    return first.getImagePath().compareTo(second.getImagePath());
                                else {
                                    return 0;
                                }
                            }
                        });
                        long sum = 0;
                        for (int i = 0;i < listItem.size() ; i++)
                        {
                            Log.d("getPathImage1", listItem.get(i).getImagePath());
                            sum += Long.valueOf(listItem.get(i).getImageSize());
                        }
                        SaveKeyUtils.getInstance().saveImage.put(typeItem,listItem);
                        tvSize.setText(CleanUtil.formatShortFileSize(context,sum));
                        gridPicLinearLayout.showImages(listItem);
                        view.setEnabled(true);
                    }
                },null);
                duplicateImageScan.execute();
                break;
            case 4:
                // Type 0, all images. Unlike types 6 to 8, this branch writes deepCleanItem.size,
                // but it stores nothing in SaveKeyUtils and leaves isCheckFinish false.
                FileImageScan allImageScan = new FileImageScan(context, new IScanImage() {
                    @Override
                    public void onFinish(List<ImageInfo> listItem) {
                        ivLoading.clearAnimation();
                        ivLoading.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_white));
                        long sum = 0;
                        for (int i = 0;i < listItem.size() ; i++)
                        {
                            sum += Long.valueOf(listItem.get(i).getImageSize());
                        }
                        deepCleanItem.size = sum;
                        tvSize.setText(CleanUtil.formatShortFileSize(context,sum));
                        gridPicLinearLayout.showImages(listItem);
                        view.setEnabled(true);
                    }
                },null);
                allImageScan.execute();
                break;
            case 9:
                // Type 9, large files. Only this callback sets isCheck, keeps the shared list and
                // notifies icheck.
                LargeFileScanTask largeFileScanTask = new LargeFileScanTask(context, new IScanFile() {
                    @Override
                    public void onFinish(List<Itemfile> listItem) {
                        isCheckFinish = true;
                        isCheck = true;
                        ivLoading.clearAnimation();
                        ivLoading.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_white));
                        long sum = 0;
                        for (int i = 0 ; i < listItem.size() ; i++)
                        {
                            sum += Long.valueOf(listItem.get(i).size);

                        }
                        deepCleanItem.size = sum;
                        // Logs each item's current size; items whose scans haven't reported yet
                        // still show their earlier sizes.
                        for (int j = 0 ; j < deepCleanItems.size(); j++)
                        {
                            Log.d("listItemcffff", String.valueOf(deepCleanItems.get(j).size));
                        }
                        list = deepCleanItems;
                        tvSize.setText(CleanUtil.formatShortFileSize(context,sum));
                        // Called before onFinishScan, so the listener hears of the finish before
                        // this row's results are stored and its grid is filled.
                        icheck.onScanFinished(true);
                        onFinishScan(listItem);
                        view.setEnabled(true);
                    }
                });
                largeFileScanTask.execute();
                break;
            case 5:
                // Type 5, documents, scanned by FileDocumentScan from the Downloads collection or
                // folder.
                FileDocumentScan fileDocumentScan = new FileDocumentScan(context, new IScanFile() {
                    @Override
                    public void onFinish(List<Itemfile> listItem) {
                        ivLoading.clearAnimation();
                        ivLoading.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_white));
                        long sum = 0;
                        for (int i = 0;i < listItem.size() ; i++)
                        {
                            sum += Long.valueOf(listItem.get(i).size);
                        }
                        deepCleanItem.size = sum;
                        tvSize.setText(CleanUtil.formatShortFileSize(context,sum));
                        onFinishScan(listItem);
                        view.setEnabled(true);
                    }
                });
                fileDocumentScan.execute();
                break;
        }
        // new Handler() binds to the looper of the constructing thread. The sort runs after a
        // fixed 5000 ms, not when the scans complete, so items whose scans are still running are
        // ordered by their earlier size. Each row built this way posts its own sort of the same
        // list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Collections.sort(deepCleanItems, new Comparator<DeepCleanItem>() {
                    @Override
                    public int compare(DeepCleanItem first, DeepCleanItem second) {
                        // Ascending by size: sizes 300, 100, 200 become 100, 200, 300.
                        return Long.valueOf(first.size).compareTo(Long.valueOf(second.size));
                    }
                });
                for (int j = 0 ; j < deepCleanItems.size(); j++)
                {
                    Log.d("listItemcffff", String.valueOf(deepCleanItems.get(j).size));
                }
            }
        },5000);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && binds tighter than ||, so this reads as 6, or 7, or (8 and finished). Types 6
                // and 7 open TypePicActivity without checking isCheckFinish, type 8 does so once
                // its callback has run, and every other type opens CleanDetailsActivity.
                if (typeItem == 6 || typeItem == 7
                    || typeItem == 8 && isCheckFinish == true)
                {
                    // Only the type is passed; it is the same key under which this row stored its
                    // results.
                    context.startActivity(new Intent(context, TypePicActivity.class).putExtra("type", typeItem));
                }
                else {
                    context.startActivity(new Intent(context, CleanDetailsActivity.class).putExtra("type", typeItem));
                }
            }
        });
    }

    /**
     * Returns the same LinearLayout each time, holding the row and its grid preview.
     */
    public View getView() {
        return view;
    }

    /**
     * Called from the audio, duplicate-file, large-file and document callbacks. It replaces any
     * earlier saveObject entry for typeItem and then has the grid render the file names; the new
     * itemfiles list is not filled here.
     */
    public void onFinishScan(List<Itemfile> items) {
        SaveKeyUtils.getInstance().saveObject.put(typeItem, items);
        itemfiles = new ArrayList<>();
        gridPicLinearLayout.showFileNames(items);
    }

}
