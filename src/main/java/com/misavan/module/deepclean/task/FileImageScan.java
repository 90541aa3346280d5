/*
 * Reads image rows from the external MediaStore, largest first, and hands a filtered list of
 * ImageInfo to IScanImage.onFinish on the main thread. getPhoto runs in doInBackground and copies
 * each row's id, path, size, date taken, MIME type, bucket name, height and width into an
 * ImageInfo. It keeps the entry only if its path passes the album filter. Results accumulate in
 * the imageInfos field, which the constructor creates and getPhoto returns.
 */
package com.misavan.module.deepclean.task;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.misavan.module.deepclean.Callback.IScanImage;
import com.misavan.module.deepclean.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class FileImageScan extends AsyncTask<Void, Void, List<ImageInfo>> {
    /**
     * Path substring to filter by; null keeps every image that passes the "Raw" test.
     */
    String album;
    private Context mContext;
    IScanImage iScanImage;
    private List<ImageInfo> imageInfos;

    public FileImageScan(Context context, IScanImage callBack, String album) {
        this.iScanImage = callBack;
        this.mContext = context;
        this.album = album;
        imageInfos = new ArrayList<>();
    }


    @Override
    protected List<ImageInfo> doInBackground(Void... voids) {
        return getPhoto();
    }

    private List<ImageInfo> getPhoto() {

        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.MIME_TYPE,
        };

        // The provider does the ordering, so the list comes out in descending SIZE order without
        // any sort here.
        String sortOrder = MediaStore.Images.Media.SIZE + " desc";

        Cursor cursor = mContext.getContentResolver().query(queryUri, projection, null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setImageID(cursor
                        .getLong(cursor
                                .getColumnIndex(MediaStore.Images.Media._ID)));
                imageInfo.setImagePath(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
                imageInfo
                        .setImageSize(cursor.getLong(cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.SIZE)));
                int titleIndex = cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.TITLE);

                imageInfo.setCreateTime(cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN)));

                imageInfo.setMimeType(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE)));

                imageInfo.setBucketName(cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));

                int heightIndex = cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
                imageInfo.setHeight(cursor.getInt(heightIndex));

                int widthIndex = cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                imageInfo.setWidth(cursor.getInt(widthIndex));
                // The test is case-sensitive and covers the whole path: any path containing "Raw"
                // is dropped, whatever the album. Example: with album "Camera",
                // "/sdcard/DCIM/Camera/a.jpg" is kept and "/sdcard/Raw/Camera/b.jpg" is not.
                if (!imageInfo.getImagePath().contains("Raw")) {
                    if (album != null) {
                        // contains matches anywhere in the path, so an album name that appears in
                        // a parent folder or in the file name also matches.
                        if (imageInfo.getImagePath().contains(album))
                            imageInfos.add(imageInfo);
                    } else {
                        if (album == null) {
                            imageInfos.add(imageInfo);
                        }
                    }
                }

            }
            // Closed only after every row is read; a null cursor yields an empty list.
            cursor.close();
        }
        return imageInfos;
    }

    @Override
    protected void onPostExecute(List<ImageInfo> imageInfos) {
        // Runs on the main thread with the list that getPhoto built.
        iScanImage.onFinish(imageInfos);
        super.onPostExecute(imageInfos);
    }

}
