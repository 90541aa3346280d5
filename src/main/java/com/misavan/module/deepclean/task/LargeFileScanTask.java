/*
 * Walks external storage for files over 15,000,000 bytes and reports them largest first through
 * IScanFile.onFinish. doInBackground resets the shared lists in VariableStatic and lets
 * recursiveFileFind fill VariableStatic.largeFile, then reverses that list. onPostExecute hands
 * the same static list to the callback. VariableStatic.largeFileSize and junkFileSize are added to
 * here but not reset, so a second run adds to the totals of the first. The scan counter stops
 * descent once 450 calls have been made.
 */
package com.misavan.module.deepclean.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.misavan.R;
import com.misavan.module.deepclean.Callback.IScanFile;
import com.misavan.module.deepclean.model.Itemfile;
import com.misavan.module.junk.model.JunkInfo;
import com.misavan.module.junk.utils.VariableStatic;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class LargeFileScanTask extends AsyncTask<Void, Integer, List<Itemfile>> {
    private IScanFile mCallBack;
    private Context mContext;
    private long totalSize = 0;
    private File root;
    /**
     * Counts recursiveFileFind calls; it never exceeds 450, because no call recurses once it
     * reaches that value.
     */
    int scan = 0;
    List<JunkInfo> junks;
    JunkInfo info;
    public LargeFileScanTask(Context mContext, IScanFile mCallBack) {
        this.mCallBack = mCallBack;
        this.mContext = mContext;
        junks = new ArrayList<>();
        info = new JunkInfo();
    }

    @Override
    protected ArrayList<Itemfile> doInBackground(Void... voids) {

        // Replaced at the start of each run, so entries from an earlier scan are dropped.
        VariableStatic.arlJunkFile = new ArrayList<>();
        VariableStatic.largeFile = new ArrayList<>();

        getAllBigFile();

        // largest files first
        Collections.reverse(VariableStatic.largeFile);
        return VariableStatic.largeFile;
    }


    @Override
    protected void onPostExecute(List<Itemfile> result) {
        super.onPostExecute(result);
        // Passes VariableStatic.largeFile, which is the same list that doInBackground returned.
        mCallBack.onFinish(VariableStatic.largeFile);
    }

    private void getAllBigFile() {
        root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        recursiveFileFind(root.listFiles());


    }


    /**
     * Handles one directory listing; arr is null when listFiles cannot read a directory, and then
     * nothing happens. When scan equals 450 and a subdirectory is met, this call returns at once.
     * Each enclosing call also returns at its next subdirectory, since scan stays at 450, while
     * files met before that point are still handled.
     */
    public void recursiveFileFind(File[] arr) {
        scan++;

        if (arr != null) {
            for (int i = 0; i != arr.length; i++) {
                Log.i("test", arr[i].getAbsolutePath());
                // getExtension returns the text after the last dot, or an empty string when there
                // is none; for example, "/sdcard/x/a.log" gives "log".
                String extension = FilenameUtils.getExtension(arr[i].getAbsolutePath());
                if (arr[i].isDirectory()) {
                    if (scan == 450)
                        return;
                    recursiveFileFind(arr[i].listFiles());
                } else if (arr[i].length() < 50 || arr[i].length() > 5000000 || checkJunkFile(extension)) {
                    Itemfile itemfile = new Itemfile();
                    if (arr[i].length() >= 50 && !checkJunkFile(extension)) {
                        if (arr[i].length() > 15000000 && !arr[i].getName().endsWith(".apk")) {
                            VariableStatic.largeFileSize += arr[i].length();
                            VariableStatic.junkFileSize += arr[i].length();
                            itemfile.nameFile = arr[i].getName();
                            itemfile.icon = mContext.getResources().getDrawable(R.drawable.ic_text_document);
                            itemfile.pathFile = arr[i].getPath();
                            itemfile.size = String.valueOf(arr[i].length());
                            itemfile.timeDate = formatdate(arr[i].lastModified());

                            VariableStatic.largeFile.add(itemfile);
                        }
                    }


                    // Each file that reaches this branch waits 25 ms, then publishes totalSize,
                    // cast to int, as progress.
                    int progress = (int) totalSize;
                    SystemClock.sleep(25);


                    this.publishProgress(progress);
                }
            }
            // Re-sorts the whole shared list ascending by parsed size at the end of each completed
            // call, so the reverse in doInBackground yields largest first.
            Collections.sort(VariableStatic.largeFile, new Comparator<Itemfile>() {
                @Override
                public int
                compare(Itemfile lhs, Itemfile rhs) {
                    return Long.valueOf(lhs.size).compareTo(
                            Long.valueOf(rhs.size));
                }
            });
        }

    }


    /**
     * Exact, case-sensitive match against the list; entries containing ~, ? or * are compared
     * literally, not as patterns, so "log" counts as junk and "LOG" does not.
     */
    private boolean checkJunkFile(String extension) {
        String[] junk = new String[]{"tmp", "temp", "diz", "chk", "old", "gid", "nch", "wbk", "fts", "ftg", "$$$", "err", "---", "~*", "~*.*", "??$", "___", "log", "~mp", "_mp", "dmp", "prv", "sik", "bak", "ilk", "aps", "ncb", "pch", "$db", "?$?", "db$", "?~?", "??~", "^", "_dd", "_detmp", "bk?", "$a", "xlk", "cdr", "nav", "ms"};
        for (int i = 0; i < junk.length; i++) {
            if (extension.equals(junk[i])) {
                return true;
            }
        }
        return false;

    }


    /**
     * Formats a millisecond timestamp as yyyy-MM-dd in the default time zone.
     */
    private String formatdate(long time) {
        Date date = new Date(time);
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDate.format(date);
    }
}
