/*
 * Lists cached files of one type so the user can pick and delete them, or, when the "type" extra
 * is 0, stacks three scan panels instead. Row checkbox callbacks arrive in onSetCheckBox and keep
 * a running byte total and count, while the header checkbox in onClick recomputes both from every
 * row. The delete button goes through checkExits to a confirmation dialog, whose OK handler
 * deletes files at the adapter's selected positions, drops flagged items from listItemFile and
 * rebuilds the adapter. The fields size and count, the isChecked flags of listItemFile and the
 * adapter's selection are separate records of one selection, and each handler updates them
 * together.
 */
package com.misavan.module.deepclean.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misavan.R;
import com.misavan.module.deepclean.ICheck;
import com.misavan.module.deepclean.Utils.SaveKeyUtils;
import com.misavan.module.deepclean.adapter.CleanDetailAdapter;
import com.misavan.module.deepclean.model.DeepCleanItem;
import com.misavan.module.deepclean.model.Itemfile;
import com.misavan.module.deepclean.task.DeepCleanHelper;
import com.misavan.module.junk.utils.CleanUtil;
import com.misavan.module.memory.OnListenerCheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CleanDetailsActivity extends AppCompatActivity implements OnListenerCheckBox, View.OnClickListener {

    ImageView ivBack;
    LinearLayout llTotalSize, llEmpty, llContent, viewMain;
    ProgressBar pbLoading;
    RecyclerView rvList;
    CleanDetailAdapter adapter;
    TextView tvCount, tvDelete, tvEmpty, tvValue;
    private CheckBox cbApps;
    /**
     * Bytes of the currently selected rows, shown formatted in tvValue; count below is the number
     * of selected rows.
     */
    private long size = 0l;
    private long sumSize = 0l;
    private int count = 0;
    /**
     * Value of the "type" intent extra, -1 when absent; 0 picks the panel layout and any other
     * value the file list.
     */
    private int typeItem;
    List<Itemfile> listItemFile ;
    List<DeepCleanItem> deepCleanItemList;
    List<DeepCleanHelper> deepCleanHelperList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_details);
        // initView runs first because initListItem reads the views it finds, and typeItem is read
        // before initListItem because that method branches on it.
        initView();
        typeItem = getIntent().getIntExtra("type", -1);
        initListItem();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        llTotalSize = findViewById(R.id.ll_total_size);
        pbLoading = findViewById(R.id.loading);
        rvList = findViewById(R.id.rv_list);
        tvCount = findViewById(R.id.tv_count_selected_apps);
        tvDelete = findViewById(R.id.tv_delete);
        tvEmpty = findViewById(R.id.tv_empty);
        tvValue = findViewById(R.id.tv_value);
        llContent = findViewById(R.id.ll_content);
        llEmpty = findViewById(R.id.ll_empty);
        cbApps = findViewById(R.id.cb_apps);
        viewMain = findViewById(R.id.view_main);
        cbApps.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    public void initListItem() {

        if (typeItem != 0) {
            viewMain.setVisibility(View.GONE);
            listItemFile = SaveKeyUtils.getInstance().getListFile(typeItem);
            // Flags are reset so every row starts unselected, matching size and count of zero; the
            // select-all, checkExits and dialog paths all read these flags.
            for (Itemfile itemfile : listItemFile) {
                itemfile.isChecked = false;
            }
            rvList.setLayoutManager(new LinearLayoutManager(this));
            // The activity is passed twice, as the context and as the OnListenerCheckBox that
            // receives row toggles through onSetCheckBox.
            adapter = new CleanDetailAdapter(this, typeItem, listItemFile, this);
            rvList.setAdapter(adapter);
        } else {

            // In this branch listItemFile and adapter stay unset, so the file list, totals and
            // delete button are hidden and only the helper panels are shown.
            tvDelete.setVisibility(View.GONE);
            llTotalSize.setVisibility(View.GONE);
            viewMain.setVisibility(View.VISIBLE);
            deepCleanHelperList = new ArrayList<>();
            deepCleanItemList = new ArrayList<>();
            deepCleanItemList.add(new DeepCleanItem(6, getString(R.string.screen_shots), R.drawable.ic_screenshot, getString(R.string.deepclean_screenshot_desc)));
            deepCleanItemList.add(new DeepCleanItem(7, getString(R.string.camera), R.drawable.ic_camera, getString(R.string.deepclean_cameradesc)));
            deepCleanItemList.add(new DeepCleanItem(8, getString(R.string.duplicate_image), R.drawable.ic_duplicateimage, getString(R.string.deepclean_duplicatefiledesc)));
            // Each item is wrapped in a DeepCleanHelper that receives its index and the shared
            // list, and its view is appended to viewMain in list order; the scan-finished callback
            // does nothing here.
            for (int i = 0; i < deepCleanItemList.size(); i++) {
                DeepCleanHelper deepCleanHelper = new DeepCleanHelper(this, deepCleanItemList.get(i), i, deepCleanItemList, new ICheck() {
                    @Override
                    public void onScanFinished(boolean finished) {


                    }
                });
                deepCleanHelperList.add(deepCleanHelper);
                viewMain.addView(deepCleanHelper.getView());

            }

        }
    }

    @Override
    public void onSetCheckBox(int pos, boolean isCheck, long size) {
        if (isCheck) {
            this.size += size;
            this.count += 1;
        } else {
            this.size -= size;
            this.count -= 1;
        }
        tvValue.setText(CleanUtil.formatShortFileSize(this, this.size));
        adapter.toggleSelection(pos);
        // The header checkbox shows as checked whenever at least one row is selected, not only
        // when all of them are.
        if (count > 0 && count <= listItemFile.size()) {
            cbApps.setChecked(true);
            cbApps.setButtonDrawable(R.drawable.ic_checkbox_checked);

        } else {
            cbApps.setChecked(false);
            cbApps.setButtonDrawable(R.drawable.ic_checkbox_unchecked);

        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cb_apps) {
            // The CheckBox has already toggled itself by the time onClick runs, so check holds the
            // new state.
            boolean check = ((CheckBox) view).isChecked();
            sumSize = 0l;
            // Item sizes are held as text and parsed with Long.valueOf, which throws
            // NumberFormatException on non-numeric text; sizes "100" and "250" give sumSize 350.
            for (Itemfile itemfile : listItemFile) {
                sumSize = sumSize + Long.valueOf(itemfile.size);
            }
            if (check) {
                size = sumSize;

                count = listItemFile.size();
                cbApps.setButtonDrawable(R.drawable.ic_checkbox_checked);
                cbApps.setChecked(true);
            } else {
                size = 0l;
                count = 0;
                cbApps.setButtonDrawable(R.drawable.ic_checkbox_unchecked);
                cbApps.setChecked(false);
            }


            // Only rows whose selection differs from check are toggled, so the selection ends up
            // matching the row flags set below.
            for (int pos = 0; pos < listItemFile.size(); pos++) {
                if (adapter.isSelected(pos) != check) adapter.toggleSelection(pos);
            }
            tvValue.setText(CleanUtil.formatShortFileSize(this, size));
            // The selected positions are only logged here; nothing else reads this list.
            final List<Integer> selectedItems = adapter.getSelectedItems();
            for (int i = selectedItems.size() - 1; i >= 0; --i) {

                Log.d("getItems1", selectedItems.get(i) + " " + selectedItems.size());
            }
            // The isChecked flags are what checkExits and the dialog count, so they must be set
            // alongside the adapter selection.
            for (Itemfile itemfile : listItemFile) {
                itemfile.isChecked = check;
            }
            adapter.notifyDataSetChanged();

        }
        if(view.getId() == R.id.iv_back){
                finish();
        }
        // Opens a fixed web page through ACTION_VIEW, letting the system pick the app that shows
        // it.
        if(view.getId() == R.id.top_right_ids){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com.vn/"));
            startActivity(intent);
        }
        if(view.getId() == R.id.tv_delete){
            checkExits();
        }
    }
    /**
     * Builds and shows the delete confirmation; it returns without showing anything if the dialog
     * window or the layout inflater is unavailable.
     */
    public void warningCleanCache() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View view = inflater.inflate(R.layout.dialog_app_cache_clean_notice, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        FrameLayout btnOk = view.findViewById(R.id.btn_ok);
        FrameLayout btnCancel = view.findViewById(R.id.btn_cancel);
        view.findViewById(R.id.tv_title).setSelected(true);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvNotice = view.findViewById(R.id.tv_notice);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        TextView tvChoose = view.findViewById(R.id.tv_chosse);
        // Local count of rows flagged isChecked, shadowing the field, used to fill the chosse_file
        // string; it stays 0 when listItemFile is null.
        int count =0;
        if(listItemFile != null){
            for(int i = 0 ; i < listItemFile.size(); i++){
                if(listItemFile.get(i).isChecked ==true){
                    count++;
                }
            }
        }
        tvChoose.setText(getResources().getString(R.string.chosse_file, String.valueOf(count)));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Flagged items are collected before deletion so they can be removed from the
                    // list afterwards; deleteSelectedFiles looks files up by position, so the list
                    // must still be intact when it runs.
                    List<Itemfile> checkedItems = new ArrayList<>();
                    for (int i = 0; i < listItemFile.size(); i++) {
                        if (listItemFile.get(i).isChecked == true) {
                            checkedItems.add(listItemFile.get(i));
                        }
                    }
                    deleteSelectedFiles();
                    // Because the click arrives on the main thread, runOnUiThread runs this block
                    // at once; it is skipped if the activity is finishing or destroyed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isDestroyed()) {
                                return;
                            } else {
                                listItemFile.removeAll(checkedItems);
                                // After removal the totals are reset and a new adapter is built
                                // over the shortened list, giving it an empty selection that
                                // matches size and count of zero.
                                if(typeItem != 0) {
                                    viewMain.setVisibility(View.GONE);
                                    size = 0l;
                                    CleanDetailsActivity.this.count = 0;
                                    tvValue.setText("0B");
                                    cbApps.setChecked(false);
                                    rvList.setLayoutManager(new LinearLayoutManager(CleanDetailsActivity.this));
                                    adapter = new CleanDetailAdapter(CleanDetailsActivity.this, typeItem, listItemFile, CleanDetailsActivity.this);
                                    rvList.setAdapter(adapter);
                                    for (Itemfile itemfile : listItemFile) {
                                        Log.d("getItemName", itemfile.size);
                                    }
                                }
                            }

                        }
                    });


                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the dialog at most once, and only when some row is flagged; with no flagged rows or a
     * null list the delete tap does nothing.
     */
    private void checkExits() {
        if (listItemFile != null) {
            for(Itemfile itemfile : listItemFile){
                if (itemfile.isChecked){
                    warningCleanCache();
                    break;
                }
            }

        }
    }
    private void deleteSelectedFiles() {
        // Positions are processed from last to first, then the adapter selection is cleared; list
        // entries are not removed here, that happens in the dialog's OK handler.
        final List<Integer> selectedItems = adapter.getSelectedItems();
        for (int i = selectedItems.size() - 1; i >= 0; --i) {
            Log.d("getItems", selectedItems.get(i) + " " + selectedItems.size());
            deleteFileItem(selectedItems.get(i));
        }
        adapter.clearSelection();
    }
    public void deleteFileItem(int position) {
        // Deletes the file at the item's path if it exists; the result of delete is not checked
        // and the item stays in listItemFile.
        File file = new File(listItemFile.get(position).pathFile);
        if (file.exists()) {
            file.delete();
        }
    }
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }


}
