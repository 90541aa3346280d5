/*
 * Shows the images of one cleaning category, chosen by the "type" extra, lets the user check some,
 * and deletes the checked ones after a confirmation dialog before opening CleaningActivity. Type 8
 * reads photos from MediaStore whose path contains "Screenshots" or "Camera" and shows them as
 * Album items in a sticky-header grid through PhotoAdapter. Every other type takes its ImageInfo
 * list from SaveKeyUtils.saveImage and shows it in a plain three-column grid through
 * CleanPicAdapter. onResume asks for storage access with request code 9001 or loads at once, and
 * both permission callbacks call loadPhotos when access is granted. The checked flags on
 * imageInfos and albums are the shared state that checkExits, warningCleanCache and the Back
 * handling read.
 */
package com.misavan.module.deepclean.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misavan.R;
import com.misavan.module.deepclean.Utils.DeepCleanUtils;
import com.misavan.module.deepclean.Utils.SaveKeyUtils;
import com.misavan.module.deepclean.adapter.CleanPicAdapter;
import com.misavan.module.deepclean.adapter.PhotoAdapter;
import com.misavan.module.deepclean.model.Album;
import com.misavan.module.deepclean.model.ImageInfo;
import com.misavan.module.deepclean.task.LoadAlbum;
import com.misavan.utils.Utils;
import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TypePicActivity extends AppCompatActivity {

  RecyclerView galleryGridView;
  CleanPicAdapter adapter;

  LoadAlbum loadAlbumTask;
  ArrayList<HashMap<String, String>> albumList = new ArrayList<>();
  Switch cbChoose;
  /**
   * Stays null for every type but 8; a type 8 load replaces it with a fresh list built from the
   * MediaStore cursor.
   */
  List<Album> albums;
  /**
   * Starts empty, then loadPhotos replaces it with the list stored for typeItem, so checks made in
   * the grid change the same objects the stored map holds; checkExits still guards against null.
   */
  List<ImageInfo> imageInfos = new ArrayList<>();
  TextView tvDelete;
  /**
   * -1 when the intent carries no "type" extra; the value 8 alone selects the MediaStore path in
   * loadPhotos.
   */
  private int typeItem;
  RelativeLayout rlView;
  ImageView ivBack;
  private StickyHeaderGridLayoutManager mLayoutManager;
  PhotoAdapter photoAdapter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_type_pic);

    galleryGridView = findViewById(R.id.galleryGridView);
    cbChoose = findViewById(R.id.cb_choose_iamge);
    typeItem = getIntent().getIntExtra("type", -1);

    rlView = findViewById(R.id.rl_view);
    ivBack = findViewById(R.id.iv_back);
    tvDelete = findViewById(R.id.tv_delete);
    // The delete button opens the dialog only if at least one image or album is checked; otherwise
    // the tap does nothing.
    tvDelete.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        checkExits();
      }
    });
    // Set before the listener below is attached, so this reset triggers no listener call.
    cbChoose.setChecked(false);

    // The switch state is copied onto every album, then the gallery adapter is redrawn. Before the
    // photos of type 8 are loaded (or for another type) there is nothing to mark.
    cbChoose.setOnCheckedChangeListener((compoundButton, isChecked) -> {
      if (photoAdapter == null) return;
      if (isChecked) {
        for (Album album : albums) {
          album.isCheckSwitch = true;
          photoAdapter.notifyDataSetChanged();
        }
      } else {
        for (Album album : albums) {
          album.isCheckSwitch = false;
          // Unchecking also clears each album's own selection, while checking only turns on
          // isCheckSwitch and selects nothing.
          album.setCheckItem(false);
          photoAdapter.notifyDataSetChanged();
        }
      }
    });
    ivBack.setOnClickListener(view -> onBackPressed());
  }

  /**
   * Builds the delete confirmation dialog. Its count adds checked images and checked albums, so 2
   * checked images and 3 checked albums show 5. Confirming deletes every checked file and leaves
   * the screen; cancelling or touching outside just closes the dialog.
   */
  public void warningCleanCache() {
    Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (dialog.getWindow() != null) {
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      if (inflater != null) {

        View view = inflater.inflate(R.layout.dialog_app_cache_clean_notice, null, false);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        FrameLayout tvBtnYes = view.findViewById(R.id.btn_ok);
        FrameLayout tvBtnNo = view.findViewById(R.id.btn_cancel);
        TextView tvChosse = view.findViewById(R.id.tv_chosse);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setSelected(true);
        int imageCheckCount = 0;
        // Captured when the dialog opens, so removeAll later drops exactly the entries that were
        // checked at that moment.
        List<ImageInfo> fileCheckList = new ArrayList<>();
        for (int i = 0; i < imageInfos.size(); i++) {
          if (imageInfos.get(i).isChecked()) {
            fileCheckList.add(imageInfos.get(i));
          }
        }

        tvBtnYes.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            for (int i = 0; i < imageInfos.size(); i++) {
              if (imageInfos.get(i).isChecked()) {
                Log.d("checkFledelete1", imageInfos.get(i).getImagePath());
                File file = new File(imageInfos.get(i).getImagePath());
                DeepCleanUtils deepCleanUtils = new DeepCleanUtils();
                deepCleanUtils.deleteImage(TypePicActivity.this, file);
              }
            }
            // Only imageInfos is pruned; the albums list is not, because the activity finishes
            // right after.
            imageInfos.removeAll(fileCheckList);
            SaveKeyUtils.getInstance().removeKeyImage(typeItem);
            // The pruned list is put back under the same type key, so the next load for this type
            // no longer shows the deleted entries.
            SaveKeyUtils.getInstance().saveImage.put(typeItem, imageInfos);

            // Checked albums (type 8) are deleted too, before the one CleaningActivity starts.
            if (albums!=null){
              for (int i = 0; i < albums.size(); i++) {
                if (albums.get(i).isCheckItem()) {
                  File file = new File(albums.get(i).getPath());
                  DeepCleanUtils deepCleanUtils = new DeepCleanUtils();
                  deepCleanUtils.deleteImage(TypePicActivity.this, file);
                }
              }
            }
            Intent intent = new Intent(TypePicActivity.this, CleaningActivity.class);
            intent.putExtra("type", typeItem);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // The activity finishes, so nothing in this screen refers to the deleted files
            // afterwards.
            finish();
          }
        });

        for (int i = 0; i < imageInfos.size(); i++) {
          if (imageInfos.get(i).isChecked()) {
            Log.d("checkFledelete", imageInfos.get(i).getImagePath());
            imageCheckCount = imageCheckCount + 1;
          }
        }
        if (albums!=null){
          for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).isCheckItem()) {
              imageCheckCount = imageCheckCount + 1;
            }
          }
        }

        // The count goes into the chosse_file string resource as text.
        tvChosse.setText(getResources().getString(R.string.chosse_file, String.valueOf(imageCheckCount)));

        tvBtnNo.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            dialog.dismiss();
          }
        });
        dialog.show();
      }
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // On Android 11 and above, a result with the same code 9001 used in onResume is judged by
    // isExternalStorageManager rather than by a runtime permission result.
    if (requestCode == 9001
        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      //Android is 11 (R) or above
      if (Environment.isExternalStorageManager()) {
        //Manage External Storage Permissions Granted
        loadPhotos();
      } else {
        Toast.makeText(TypePicActivity.this, "You must accept permissions.", Toast.LENGTH_LONG)
            .show();
      }
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 9001) {
      // Only the first permission in the result decides; an empty result counts as denied.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        loadPhotos();
      } else {
        Toast.makeText(TypePicActivity.this, "You must accept permissions.", Toast.LENGTH_LONG)
            .show();
      }
    }
  }

  public void loadPhotos() {
    imageInfos = SaveKeyUtils.getInstance().saveImage.get(typeItem);
    Log.d("Dcdcdcdc", String.valueOf(typeItem));
    // Any type other than 8 shows the stored list as it is, with no MediaStore query.
    if (typeItem != 8) {
      rlView.setVisibility(View.GONE);
      adapter = new CleanPicAdapter(this, imageInfos, typeItem);
      // Three columns, the same span as the sticky-header grid used for type 8.
      galleryGridView.setLayoutManager(new GridLayoutManager(this, 3));
      galleryGridView.setAdapter(adapter);
    } else {
      // The MediaStore query runs off the UI thread; the cursor is read into a new albums list and
      // the adapter is built in runOnUiThread, because views may only be touched there. A second
      // load (the grant result, then onResume) thus never adds to the list of the first.
      final Thread thread = new Thread(new Runnable() {
        @Override public void run() {
          Uri allImagesuri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
          // Sorted by DATE_TAKEN descending, so albums keeps the newest photos first.
          final Cursor cursor = getContentResolver().query(allImagesuri,
              new String[] {
                  MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                  MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN,
                  MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                  MediaStore.Images.Media.SIZE, MediaStore.Images.Media.TITLE
              }, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

          runOnUiThread(new Runnable() {
            @Override public void run() {
              // Reading the cursor here, on the UI thread, means albums is only ever replaced on
              // that thread, the same thread the adapters run on.
              albums = new ArrayList<>();
              readAlbums(cursor);
              cursor.close();
              for (int i = 0; i < albums.size(); i++) {
                Log.d("Dcdcdcdc", albums.get(i).getPath());
              }
              // Headers overlap the cells below them by the len_20 dimension.
              mLayoutManager = new StickyHeaderGridLayoutManager(3);
              mLayoutManager.setHeaderBottomOverlapMargin(
                  getResources().getDimensionPixelSize(R.dimen.len_20));

              photoAdapter = new PhotoAdapter(albums, TypePicActivity.this, typeItem);

              galleryGridView.setLayoutManager(mLayoutManager);
              galleryGridView.setAdapter(photoAdapter);
            }
          });
        }
      });
      thread.start();
    }
  }

  @Override protected void onResume() {
    super.onResume();
    if (!Utils.hasStoragePermission(TypePicActivity.this)) {
      Utils.requestStoragePermission(TypePicActivity.this, TypePicActivity.this, 9001);
    } else {
      loadPhotos();
    }
  }

  /**
   * Walks every row of the cursor and builds an Album holding path, size, dimensions and several
   * date strings. All formatting happens before the path filter at the end, so rows that are
   * dropped are still formatted.
   */
  private void readAlbums(Cursor cursor) {
    while (cursor.moveToNext()) {
      String absolutePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
      long date =
          cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
      String name =
          cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
      String size = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
      Album album = new Album();
      album.setPath(absolutePath);
      // Same millisecond timestamp at three granularities: day, second and hour, each from the
      // patterns in the helpers below.
      album.setDate(formatdate(date));
      album.setFullTime(formatTime(date));
      album.setHour(formatHour(date));
      album.setBucketName(name);
      album.setDateTaken(date);
      album.setSize(size);
      // WIDTH and HEIGHT are only read on Jelly Bean or later; on older releases both stay null.
      album.setWidth(
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? cursor.getString(
              cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)) : null);
      album.setHeight(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
          ? cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)) : null);

      String dd = (String) DateFormat.format("dd", date);
      String mm = (String) DateFormat.format("MMM", date);
      String year = (String) DateFormat.format("yyyy", date);
      // Returns the locale's order of the day, month and year fields as the characters 'd', 'M'
      // and 'y'.
      char[] dateorder = DateFormat.getDateFormatOrder(this);
      String nameDate = (String) DateFormat.format("EEEE", date);
      album.setDateOrder(dateorder);
      album.setDay(dd);
      album.setMonth(mm);
      album.setyear(year);

      String yearnow = (String) DateFormat.format("yyyy", new Date());

      // The year is only shown for photos not taken in the current year
      String fullyear = ", " + year;

      if (year.equals(yearnow)) {
        fullyear = "";
      }
      String datemm;

      String datemonth;

      // Day comes first only when the locale order starts with day then month; order d,M,y gives
      // "dd MMM", while M,d,y or y,M,d give "MMM dd".
      if (String.valueOf(dateorder[0]).contains("d")
          && String.valueOf(dateorder[1]).contains("M")) {
        datemm = dd + " " + mm;
        datemonth = datemm + fullyear;
      } else {
        datemm = mm + " " + dd;
        datemonth = datemm + fullyear;
      }

      String yearmonth;

      // Year comes first when 'y' sits just before 'M' at positions 0–1 or 1–2; order y,M,d gives
      // "yyyy MMM", while d,M,y gives "MMM yyyy".
      if ((String.valueOf(dateorder[0]).contains("y") && String.valueOf(dateorder[1]).contains("M")
          || (String.valueOf(dateorder[1]).contains("y") && String.valueOf(dateorder[2]).contains(
          "M")))) {
        yearmonth = year + " " + mm;
      } else {
        yearmonth = mm + " " + year;
      }

      album.setDayName(nameDate);
      album.setDateRecently(datemonth);
      album.setYearMonth(yearmonth);
      album.setYearText(year);
      // Case-sensitive substring test on the whole path, so a lowercase "camera" folder is
      // skipped, while any path merely containing "Camera" anywhere is kept.
      if (!album.getPath().contains("Screenshots") && !album.getPath().contains("Camera")) {
        continue;
      }

      albums.add(album);
    }
  }

  /**
   * Formats with the default locale and time zone; the three helpers differ only in how many
   * fields the pattern keeps.
   */
  private String formatdate(long date) {
    SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy - MM - dd");
    Date d = new Date(date);
    return dataFormat.format(d);
  }

  private String formatTime(long date) {
    SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy - MM - dd - HH - mm - ss");
    Date d = new Date(date);
    return dataFormat.format(d);
  }

  private String formatHour(long date) {
    SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy - MM - dd - HH");
    Date d = new Date(date);
    return dataFormat.format(d);
  }

  /**
   * Back first leaves selection mode by clearing all checks; only when no selection is active does
   * it close the screen. If neither adapter exists yet (no storage access, or the photos are still
   * loading), Back closes the screen.
   */
  private void leaveSelectionOrFinish() {
    // When neither adapter exists the activity finishes; both following blocks are then skipped
    // because each adapter is null.
    if (adapter == null && photoAdapter == null) {
      finish();
    }
    if (adapter != null) {
      // Clearing only the flags of imageInfos and the adapter's check mode; no notify call is made
      // here.
      if (adapter.isCheckClick()) {
        for (ImageInfo photo : imageInfos) {
          photo.setChecked(false);
        }
        adapter.setCheckClick(false);
      } else {
        finish();
      }
    }
    if (photoAdapter != null) {
      if (photoAdapter.isCheckClick()) {
        // Only the per-album selection is cleared; isCheckSwitch, set by the switch, is left as it
        // is.
        for (Album photo : albums) {
          photo.setCheckItem(false);
        }
        photoAdapter.setCheckClick(false);
      } else {
        finish();
      }
    }
  }

  /**
   * super is not called, so every exit by Back goes through leaveSelectionOrFinish.
   */
  @Override public void onBackPressed() {
    leaveSelectionOrFinish();
  }

  /**
   * Stops at the first checked image or album; images are tested before albums, and with nothing
   * checked it returns without any message.
   */
  private void checkExits() {
    if (imageInfos!=null){
      for (ImageInfo imageInfo : imageInfos) {
        if (imageInfo.isChecked()) {
          warningCleanCache();
          return;
        }
      }
    }
    if (albums!=null){
      for (Album album : albums) {
        if (album.isCheckItem()) {
          warningCleanCache();
          return;
        }
      }
    }
  }
}
