/*
 * Scans for APK files with ScanApkTask and sorts them into installed and not-installed groups in a
 * shared map. ApkAdapter shows the groups in an ExpandableListView. Both groups are created empty
 * before the scan starts, so the map holds keys GROUP_INSTALL and GROUP_UNINSTALL from the start.
 * The scan's onFinish fills the groups and posts MSG_FINISH_INSTALL to a Handler, which builds the
 * adapter and expands both groups. The clean button deletes the file of each checked bean, removes
 * those beans from their group and refreshes the list.
 */
package com.misavan.module.manageApp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.misavan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ManageApkFragment extends Fragment {
    public static final int MSG_FINISH_INSTALL = 1;
    public static final int MSG_FINISH_UNINSTALL = 2;
    ExpandableListView lvApk;
    HashMap<Integer, GroupApkFilesBean> groupApkFilesBeans;
    ApkAdapter adapter;
    FrameLayout btClean;
    Handler handler;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_manage_apk, container, false);
        lvApk = view.findViewById(R.id.expand_list);
        btClean = view.findViewById(R.id.ll_view_clean);
        groupApkFilesBeans = new HashMap<Integer, GroupApkFilesBean>();
        GroupApkFilesBean install = new GroupApkFilesBean();
        install.name = getString(R.string.install_pakage);
        install.apkFileBeans = new ArrayList<ApkFileBean>();
        groupApkFilesBeans.put(GroupApkFilesBean.GROUP_INSTALL,install);
        GroupApkFilesBean unInstall = new GroupApkFilesBean();
        unInstall.name = getString(R.string.uninstaled);
        unInstall.apkFileBeans = new ArrayList<ApkFileBean>();
        groupApkFilesBeans.put(GroupApkFilesBean.GROUP_UNINSTALL,unInstall);

        // A Handler built with no Looper binds to the current thread's looper. Since onCreateView
        // runs on the main thread, handleMessage does too and may touch views.
        handler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_FINISH_INSTALL) {
                    // A new adapter is built over the same map each time this message arrives.
                    // Expanding positions 0 and 1 opens both groups.
                    adapter = new ApkAdapter(getContext(), groupApkFilesBeans);
                    lvApk.setAdapter(adapter);
                    lvApk.expandGroup(0);
                    lvApk.expandGroup(1);
                }
            }
        };
        btClean.setOnClickListener((v) -> {
                    // The size is re-read on each pass, so the bound shrinks after a removal. With
                    // beans A, B, C and only A and B checked: i=0 removes A, i-- and i++ return i
                    // to 0, B is removed the same way, and unchecked C ends the loop.
                    for (int i=0;i<groupApkFilesBeans.get(GroupApkFilesBean.GROUP_INSTALL).apkFileBeans.size();i++){
                        if (groupApkFilesBeans.get(GroupApkFilesBean.GROUP_INSTALL).apkFileBeans.get(i).isChecked){
                            // The file is deleted before the bean is removed, since deleteFileItem
                            // finds the path by the same group and index.
                            deleteFileItem(GroupApkFilesBean.GROUP_INSTALL,i);
                            groupApkFilesBeans.get(GroupApkFilesBean.GROUP_INSTALL).apkFileBeans.remove(i);
                            // the next item has shifted into index i
                            i--;
                        }
                    }
                    // Same pass over the not-installed group.
                    for (int j=0; j<groupApkFilesBeans.get(GroupApkFilesBean.GROUP_UNINSTALL).apkFileBeans.size();j++){
                        if (groupApkFilesBeans.get(GroupApkFilesBean.GROUP_UNINSTALL).apkFileBeans.get(j).isChecked){
                            deleteFileItem(GroupApkFilesBean.GROUP_UNINSTALL,j);
                            groupApkFilesBeans.get(GroupApkFilesBean.GROUP_UNINSTALL).apkFileBeans.remove(j);
                            j--;
                        }
                    }
                    // Before the scan has finished there is no adapter yet, and both groups are empty.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
        );
        ScanApkTask scanApkTask = new ScanApkTask(view.getContext(), new IScanApk() {
            @Override
            public void onFinish(List<ApkFileBean> list) {
                // Each bean lands in exactly one group, because the two tests on isinstalled are
                // complementary.
                GroupApkFilesBean installedGroup = groupApkFilesBeans.get(GroupApkFilesBean.GROUP_INSTALL);
                GroupApkFilesBean notInstalledGroup = groupApkFilesBeans.get(GroupApkFilesBean.GROUP_UNINSTALL);
                for (ApkFileBean apkFileBean : list) {
                    if (apkFileBean.isinstalled) {
                        installedGroup.apkFileBeans.add(apkFileBean);
                    }
                    if (!apkFileBean.isinstalled) {
                        notInstalledGroup.apkFileBeans.add(apkFileBean);
                    }
                }
                // The message carries no data, since the groups are already filled in the shared
                // map. Posting it moves the adapter setup onto the handler's main thread,
                // whichever thread calls onFinish.
                handler.obtainMessage(MSG_FINISH_INSTALL).sendToTarget();
            }

            @Override
            public void onProgress(ApkFileBean apkFileBean) {

            }
        });
        // The list stays empty until the scan calls onFinish.
        scanApkTask.execute();
        return view;
    }

    /**
     * group and pos must point at an existing bean. The result of File.delete is not checked, so
     * the caller removes the bean whether or not the file was deleted.
     */
    public void deleteFileItem(int group,int pos) {
           File file = new File(groupApkFilesBeans.get(group).apkFileBeans.get(pos).path);
           if(file.exists()){
               file.delete();
           }

    }

}
