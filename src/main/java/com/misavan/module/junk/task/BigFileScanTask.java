/*
 * Scans external storage in the background for large files and publishes them through shared
 * VariableStatic state. doInBackground resets the shared sizes and lists and walks the tree with
 * recursiveFileFind. It then leaves VariableStatic.arlLargeFile in the reverse of JunkInfo's
 * natural order, and onPostExecute hands that list to the callback on the main thread. A file is
 * kept when it is over 15,000,000 bytes, its extension is not in checkJunkFile's list, and its
 * name does not end in .apk. Each kept file also goes to onProgress from the worker thread as soon
 * as it is found.
 */
package com.misavan.module.junk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.misavan.R;
import com.misavan.module.junk.callback.IScanCallback;
import com.misavan.module.junk.model.JunkInfo;
import com.misavan.module.junk.utils.VariableStatic;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class BigFileScanTask extends AsyncTask<Void, Integer, List<JunkInfo>> {
    private IScanCallback mCallBack;
    /**
     * Counts calls to recursiveFileFind, one per directory listing; the count limits how far the
     * walk descends.
     */
    int countScan = 0;
    private Context mContext;
    private File root;
    List<JunkInfo> junks;
    JunkInfo info;

    public BigFileScanTask(Context context, IScanCallback callback) {
        mCallBack = callback;
        mContext = context;
        junks = new ArrayList<>();
        info = new JunkInfo();
    }

    @Override
    protected ArrayList<JunkInfo> doInBackground(Void... voids) {
        // doInBackground runs on the worker thread, so onBegin is called there, not on the main
        // thread.
        mCallBack.onBegin();

        // Shared state is reset before each scan; arlJunkFile is emptied here too, although this
        // task only fills arlLargeFile.
        VariableStatic.junkFileSize = 0;
        VariableStatic.largeFileSize = 0;
        VariableStatic.arlJunkFile = new ArrayList<>();
        VariableStatic.arlLargeFile = new ArrayList<>();
        getAllBigFile();
        // Sorting and then reversing gives the reverse of JunkInfo's compareTo order.
        Collections.sort(VariableStatic.arlLargeFile);
        Collections.reverse(VariableStatic.arlLargeFile);
        return VariableStatic.arlLargeFile;
    }

    @Override
    protected void onPostExecute(List<JunkInfo> result) {
        super.onPostExecute(result);
        // result is the same list object that doInBackground returned.
        mCallBack.onFinish(VariableStatic.arlLargeFile);

    }

    private void getAllBigFile() {
        root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] listFile = root.listFiles();
        recursiveFileFind(listFile);

    }

    private long totalSize = 0;

    /**
     * Depth-first walk: each entry is tested as a file, and directories are then listed and
     * entered recursively.
     */
    public void recursiveFileFind(File[] arr) {
        countScan = countScan + 1;
        int index = 0;
        if (arr != null) {
            while (index != arr.length) {
                String ext = FilenameUtils.getExtension(arr[index].getAbsolutePath());
                // The outer test passes files under 50 bytes, files over 5,000,000 bytes and junk
                // extensions; only these entries lead to the delay and progress update below.
                if (arr[index].length() < 50 || arr[index].length() > 5000000 || checkJunkFile(ext)) {
                    JunkInfo info = new JunkInfo();
                    // The inner test narrows this to files over 15,000,000 bytes with no junk
                    // extension and no .apk suffix. A 20,000,000-byte .mp4 is recorded. An
                    // 8,000,000-byte .mp4 passes only the outer test, so it costs a sleep but is
                    // not recorded. A 20,000,000-byte .log fails the inner test.
                    if (arr[index].length() >= 50 && !checkJunkFile(ext) && arr[index].length() > 15000000 && !arr[index].getName().endsWith(".apk")&& !arr[index].getName().endsWith(".apk")) {
                        // A kept size is added to both largeFileSize and junkFileSize.
                        VariableStatic.largeFileSize += arr[index].length();
                        VariableStatic.junkFileSize += arr[index].length();
                         info.name = arr[index].getName();
                         info.icon = mContext.getResources().getDrawable(R.drawable.ic_text_document);
                         info.mPath = arr[index].getPath();
                         info.mSize = arr[index].length();
                         info.mIsChild = false;
                         info.mIsVisible = true;
                        // The item is reported before it is added to the shared list.
                        mCallBack.onProgress(info);
                        VariableStatic.arlLargeFile.add(info);

                    }
                    int progress = (int) totalSize;
                    // Each entry that passes the outer test adds a 10 ms pause, and
                    // publishProgress queues an update for the main thread.
                    SystemClock.sleep(10);
                    publishProgress(progress);
                }
                if (arr[index].isDirectory()) {
                    // The call that raised countScan to 450 returns at its first directory without
                    // recursing. Because the count then stays at 450, each caller up the chain
                    // also returns at its next directory. Files that come before that directory
                    // are still checked, so the walk stops descending after 450 listings.
                    if (countScan == 450)
                        return;
                    // listFiles returns null for an unreadable directory; that call only
                    // increments countScan.
                    recursiveFileFind(arr[index].listFiles());
                }

                index++;
                Log.i("test", "");
            }
        }
    }

    /**
     * Exact, case-sensitive match of the extension against the 42 entries. Entries holding ~, ? or
     * * are compared literally, not as patterns, so "log" matches while "LOG" and "logs" do not.
     */
    private boolean checkJunkFile(String ext) {
        String arr[] = {
                "tmp",
                "temp",
                "diz",
                "chk",
                "old",
                "gid",
                "nch",
                "wbk",
                "fts",
                "ftg",
                "$$$",
                "err",
                "---",
                "~*",
                "~*.*",
                "??$",
                "___",
                "log",
                "~mp",
                "_mp",
                "dmp",
                "prv",
                "sik",
                "bak",
                "ilk",
                "aps",
                "ncb",
                "pch",
                "$db",
                "?$?",
                "db$",
                "?~?",
                "??~",
                "^",
                "_dd",
                "_detmp",
                "bk?",
                "$a",
                "xlk",
                "cdr",
                "nav",
                "ms"
        };
        // The bound 42 equals the array length; an added entry is only checked if this bound is
        // raised as well.
        for (int i = 0; i < 42; i++) {
            if (ext.equals(arr[i]))
                return true;
        }
        return false;
    }
}
