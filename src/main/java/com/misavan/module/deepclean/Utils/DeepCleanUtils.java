package com.misavan.module.deepclean.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * File helpers for the deep-clean screens.
 */
public class DeepCleanUtils {

    /**
     * Deletes the file and its MediaStore row, so a later MediaStore query no longer lists it.
     */
    public void deleteImage(Context context, File file) {
        if (file.exists()) {
            file.delete();
        }
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
    }

    /**
     * Opens the file in another app chosen by its MIME type. The file is shared through the app's
     * FileProvider (authority: package name + ".fileprovider").
     */
    public void openFile(Context context, String path) {
        File file = new File(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        if (mimeType == null) {
            mimeType = "*/*";
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("DeepCleanUtils", "No app opens " + mimeType, e);
        }
    }

    /**
     * A size in bytes as text, e.g. 1536 gives "1.5 KB" and 12900000 gives "12.3 MB".
     */
    public String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
