/*
 * Walks external storage in the background and records the absolute path of every entry exactly
 * three levels below the storage root in listFileWebCache. For example, root/A/B/x records x. A
 * top-level directory is listed, then each of its children is listed, and every entry of those
 * listings is recorded. The task returns null.
 */
package com.misavan.module.junk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.misavan.module.junk.callback.IScanCallback;

import java.io.File;
import java.util.ArrayList;

public class AdsCacheTask extends AsyncTask<Void, Void, Void> {

    private IScanCallback callback;
    private ArrayList<String> listFileFace = new ArrayList<>();
    private ArrayList<String> listFileWebCache = new ArrayList<>();
    private Context context;



    public AdsCacheTask(Context context, IScanCallback callback) {
        this.callback = callback;
        this.context =context;
    }
    @Override
    protected Void doInBackground(Void... voids) {
        // If the root cannot be listed, listFiles returns null and the task records nothing.
        String storage = Environment.getExternalStorageDirectory().toString();
        if(storage != null){
            File file = new File(storage);
            File[] list = file.listFiles();
            if(list != null){
                for(int i = 0 ;i < list.length ;i++){
                  File topDir = list[i];
                  // Only directories are descended at the first level; plain files directly under
                  // the root are skipped.
                  if(topDir != null && topDir.isDirectory()){
                    File topDirFiles[] = new File(topDir.toString()).listFiles();
                    // null when the directory cannot be read
                    if(topDirFiles == null) continue;
                    for(File subEntry : topDirFiles){
                        if(topDir!= null){
                            // Each child of a top-level directory is listed again; its entries are
                            // the ones recorded. A plain file or an unreadable directory lists as
                            // null and records nothing.
                            File[] subEntryFiles = new File(subEntry.toString()).listFiles();
                            for (int j = 0; subEntryFiles != null && j < subEntryFiles.length; j++){
                                File entry = subEntryFiles[j];
                                // Paths from every directory go into the one list, and it keeps
                                // growing for the life of the task object.
                                listFileWebCache.add(entry.getAbsolutePath());
                                Log.d("listFileWebCache",listFileWebCache.get(j));
                                Double total = Double.longBitsToDouble(1);
                                total+=entry.length();

                            }
                        }
                    }

                  }
                }

            }
        }
        return null;
    }

}
