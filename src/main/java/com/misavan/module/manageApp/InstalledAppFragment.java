/*
 * Loads installed apps with MemStat and shows them in a RecyclerView through ManageAdapter. The
 * fragment's installApkItems and the adapter's own list hold the same items in the same order, so
 * a removal must hit the same index in both. Uninstalls use the system ACTION_DELETE screen with
 * request code 100. They start either from the uninstall button, once per selected row, or from
 * the detail dialog that a row tap opens. The result handler then rechecks every package and drops
 * rows whose app is gone.
 */
package com.misavan.module.manageApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misavan.R;
import com.misavan.module.virus.utils.StaticTools;
import com.misavan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists installed apps and opens the system uninstall screen for chosen ones. A successful result
 * removes the rows whose apps are no longer installed.
 */
public class InstalledAppFragment extends Fragment implements ManageAdapter.AppListener {
    TextView btnUninstall;
    RecyclerView recyclerView;
    List<InstallApkItem> installApkItems = new ArrayList<>();
    ManageAdapter manageAdapter;
    ProgressBar loading;
    TextView tvLeft;
    LinearLayout llyContent;
    /**
     * -1 means no uninstall is pending. Otherwise it is the list position of the last row sent to
     * the uninstaller.
     */
    int selectedItemPos = -1;

    /**
     * Set in onAttach and used for the adapter, the dialog and the package checks. It is null
     * before the fragment is attached.
     */
    private Context context;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(layoutInflater, container, bundle);
        View view = layoutInflater.inflate(R.layout.fragment_manage_application, container, false);
        // initView builds the list and starts the scan, so a new scan runs each time the view is
        // created.
        initView(view);

        return view;

    }

    private void initView(View view) {
        btnUninstall = view.findViewById(R.id.tv_delete);
        llyContent = view.findViewById(R.id.lly_content);
        loading = view.findViewById(R.id.loading);
        recyclerView = view.findViewById(R.id.recycler_view);
        tvLeft = view.findViewById(R.id.tv_left);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts empty. Rows appear only once MemStat's onFinish calls setItems.
        manageAdapter = new ManageAdapter(context, this);
        recyclerView.setAdapter(manageAdapter);

        // onFinish updates views, so it relies on being called on the main thread.
        MemStat memStat = new MemStat(getContext(), new IScanManageApp() {
            @Override
            public void onFinish(List<InstallApkItem> list) {
                // The scan's list replaces the field. setItems copies it into the adapter, which
                // from then on keeps its own list in the same order.
                installApkItems = list;
                loading.setVisibility(View.GONE);
                manageAdapter.setItems(installApkItems);
            }
        });
        memStat.execute();
        btnUninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each selected item starts its own uninstall request with code 100. The result
                // does not say which app it is for, so onActivityResult checks every row.
                for (int i = 0; i < installApkItems.size(); i++) {
                    // With rows 2 and 5 selected, two delete screens start and selectedItemPos
                    // ends at 5. No result waits for another, so the screens stack.
                    if (installApkItems.get(i).isSelected) {
                        selectedItemPos = i;
                        String packageName = installApkItems.get(i).packageName;
                        Uri packageUri = Uri.fromParts("package", packageName, null);
                        Intent uninstallIntent =
                                new Intent(Intent.ACTION_DELETE, packageUri);
                        // EXTRA_RETURN_RESULT asks the uninstaller for a result code, which
                        // onActivityResult needs in order to see RESULT_OK.
                        uninstallIntent.putExtra( Intent.EXTRA_RETURN_RESULT, true);
                        startActivityForResult(uninstallIntent, 100);
                    }

                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("savsavav", "fragment");
        // Only request code 100, shared by both uninstall paths, is handled here. Other results
        // pass through untouched.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (selectedItemPos != -1) {
                    // Walking from the end means removing index i leaves lower indexes in place.
                    // For example, with 4 rows where rows 1 and 3 are gone, 3 is removed first and
                    // 1 still points at the same item.
                    for (int i = installApkItems.size() - 1; i >= 0; i--) {
                        // Every row is passed to Utils.isPackageInstalled, not only the selected
                        // ones. Each row it reports as not installed is removed.
                        if (!Utils.isPackageInstalled(context, installApkItems.get(i).packageName)) {
                            installApkItems.remove(i);
                            // Removing the same index from the fragment list and from the
                            // adapter's list keeps the two aligned and animates the row out.
                            manageAdapter.removeItem(i);
                        }
                    }
                }

            }
        }
    }

    @Override
    public void onAppClick(InstallApkItem installApkItem, int position) {
        final Dialog dialog = new Dialog(context);
        // The dialog is built and shown only when it has a window and an inflater is available.
        // Otherwise the tap does nothing.
        if (dialog.getWindow() != null) {
            LayoutInflater inflaterDialog =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflaterDialog != null) {
                @SuppressLint("InflateParams") View view =
                        inflaterDialog.inflate(R.layout.dialog_cleandetail_file_info, null, false);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(view);

                final ImageView ivIcon = view.findViewById(R.id.iv_icon);
                final TextView tvTitle = view.findViewById(R.id.tv_title);
                final TextView tvContent = view.findViewById(R.id.tv_content);
                final TextView tvCancel = view.findViewById(R.id.tv_cancel);
                final TextView tvOk = view.findViewById(R.id.tv_ok);
                final TextView tvDetails = view.findViewById(R.id.tv_details);
                tvTitle.setText(installApkItem.name);
                tvDetails.setVisibility(View.VISIBLE);
                // Details opens the system app info screen for this package and closes the dialog.
                tvDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + installApkItem.packageName));
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                });
                // The content has three lines: package name, version and the preformatted size
                // text, each after its localized label.
                tvContent.setText(context.getResources().getString(R.string.name_package) + installApkItem.packageName + "\n"
                        + context.getResources().getString(R.string.version_name) + installApkItem.version + "\n"
                        + context.getResources().getString(R.string.size) +installApkItem.size);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();
                    }
                });
                ivIcon.setImageDrawable(StaticTools.getIconFromPackage(installApkItem.packageName, context));
                tvOk.setText(context.getResources().getString(R.string.uninstal));
                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records the tapped row; a successful result drops each row whose app is
                        // gone.
                        selectedItemPos = position;
                        Uri packageUri = Uri.fromParts("package", installApkItem.packageName, null);
                        Intent uninstallIntent =
                                new Intent(Intent.ACTION_DELETE, packageUri);
                        uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                        startActivityForResult(uninstallIntent, 100);
                        // The dialog closes right after the uninstaller starts. The outcome
                        // arrives later in onActivityResult.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }

        }
    }

}
