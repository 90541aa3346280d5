/*
 * Drives the deep-clean screens end to end under Robolectric, using real files under the emulated
 * external storage and MediaStore rows kept by FakeMediaProvider. setUp gives every test all-files
 * access, an empty SaveKeyUtils store and an AsyncTask executor that runs scans on the calling
 * thread, so their results only need the main looper to be idled. Most tests start from
 * MainActivity, follow the intent each click starts and build the next activity from it, then tick
 * rows, confirm the delete dialog and check both the files on disk and the provider's rows. Some
 * picture screens load on their own threads, so those tests poll with short sleeps before idling
 * the main looper. The helpers at the end create files, find cards by their title text and lay out
 * RecyclerViews so that view holders exist.
 */
package com.misavan.deepclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.misavan.R;
import com.misavan.module.deepclean.Utils.SaveKeyUtils;
import com.misavan.module.deepclean.adapter.PhotoAdapter;
import com.misavan.module.deepclean.model.DeepCleanItem;
import com.misavan.module.deepclean.model.Itemfile;
import com.misavan.module.deepclean.task.FileDuplicateScan;
import com.misavan.module.deepclean.task.LargeFileScanTask;
import com.misavan.module.deepclean.ui.CleanDetailsActivity;
import com.misavan.module.deepclean.ui.CleaningActivity;
import com.misavan.module.deepclean.ui.DeepCleanActivity;
import com.misavan.module.deepclean.ui.GalleryPreviewActivity;
import com.misavan.module.deepclean.ui.TypePicActivity;
import com.misavan.module.junk.utils.CleanUtil;
import com.misavan.ui.MainActivity;
import com.misavan.widget.GridPicLinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Deep clean (issue 11): the overview, a category's files, the pictures. */
@RunWith(RobolectricTestRunner.class)
public class DeepCleanTest {
    /**
     * One hour in milliseconds, the unit the similar-photo groups are built from.
     */
    private static final long HOUR = 3_600_000L;
    /**
     * Rounds the epoch-millisecond constant down to a multiple of 24 hours and adds 12 hours, so
     * NOON falls at 12:00 UTC. The photo times in similarPhotos then sit in the 10:xx, 11:xx and
     * 12:xx hours of one day.
     */
    private static final long NOON = 1_700_000_000_000L - 1_700_000_000_000L % (24 * HOUR) + 12 * HOUR;
    private Context context;
    private File root;

    @Before
    public void setUp() {
        // Runs before every test, so each one starts with the same storage, permission and
        // executor state.
        context = RuntimeEnvironment.getApplication();
        // Sets isFirstRun to false in the "App" preferences before any screen opens. commit writes
        // it synchronously, so MainActivity reads the new value.
        context.getSharedPreferences("App", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        root = Environment.getExternalStorageDirectory();
        // The device's storage volume, which the all-files access check looks up.
        ShadowEnvironment.addExternalDir(root.getAbsolutePath());
        // Tests that check the no-access paths lower this to MODE_ERRORED themselves.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // The scan results live in a process-wide store; each test starts without them.
        SaveKeyUtils.getInstance().saveImage.clear();
        // All three maps are cleared, so results saved by an earlier test can't fill this test's
        // cards or lists.
        SaveKeyUtils.getInstance().saveObject.clear();
        SaveKeyUtils.getInstance().saveAlbum.clear();
        // The scans run where they are started; their results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Drops the executor override, so the next test's setUp or override starts from
        // Robolectric's default.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void overviewCardsScanThenShowTheirTotalsAndPreviews() throws IOException {
        // "same text" is 9 bytes, so the two equal files give the duplicate card its total of 18.
        // c.txt has the same length but different bytes, so it isn't counted.
        file("Documents/a.txt", "same text");
        file("Documents/b.txt", "same text");
        file("Documents/c.txt", "different");
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file("Music/song.mp3", 3000), "Music");
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file("DCIM/Camera/p.jpg", 4000), "Camera");
        media(MediaStore.Downloads.EXTERNAL_CONTENT_URI, file("Download/d.zip", 5000), "Download");
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file("Movies/v.mp4", 6000), "Movies");
        // Just over 15,000,000 bytes, so it is the one large file. sparse sets the length without
        // writing the bytes.
        sparse("Movies/big.mkv", 16_000_000);
        // Hold the scans so the cards can be seen while they run.
        List<Runnable> scans = new ArrayList<>();
        // Replaces setUp's inline executor: each scan is queued here and runs only when the test
        // calls it.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);

        DeepCleanActivity activity = openDeepClean();
        String[] titles = {"deepclean_duplicatefile", "deepclean_myaudio", "deepclean_image",
                "deepclean_document", "deepclean_myvideo", "clean_group_big_file"};
        // Same order as titles: duplicates 9+9, then the single audio, image, download and video
        // file, then the large file.
        long[] totals = {18, 3000, 4000, 5000, 6000, 16_000_000};
        for (String title : titles) {
            LinearLayout card = card(activity, string(title));
            // While its scan is still queued, each card shows an animating spinner and is
            // disabled, so it can't be opened yet.
            assertNotNull("spinner turns on " + title, card.findViewById(R.id.iv_loading).getAnimation());
            assertFalse(card.isEnabled());
        }
        // The large-file scan ends first; the later ones still find their cards.
        for (int i = scans.size() - 1; i >= 0; i--) {
            scans.get(i).run();
        }
        // The scans ran off the looper; idling it delivers their results to the cards.
        shadowOf(Looper.getMainLooper()).idle();

        List<DeepCleanItem> items = ReflectionHelpers.getField(activity, "deepCleanItemList");
        // One item per card, so all six scans have reported.
        assertEquals(6, items.size());
        for (int i = 0; i < titles.length; i++) {
            LinearLayout card = card(activity, string(titles[i]));
            assertNull(card.findViewById(R.id.iv_loading).getAnimation());
            assertEquals(CleanUtil.formatShortFileSize(context, totals[i]),
                    ((TextView) card.findViewById(R.id.tv_value)).getText().toString());
            // The preview strip is the last child of each card and must be visible once the scan
            // is done.
            View strip = card.getChildAt(card.getChildCount() - 1);
            assertTrue(strip instanceof GridPicLinearLayout);
            assertEquals(View.VISIBLE, strip.getVisibility());
            for (DeepCleanItem item : items) {
                if (item.getTitle().equals(string(titles[i]))) {
                    // The stored item size matches the displayed total in raw bytes, not only
                    // after formatting.
                    assertEquals(totals[i], item.size);
                }
            }
        }
        card(activity, string("deepclean_myaudio")).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The audio card passes 2 as the type extra to the details screen.
        assertEquals(2, details.getIntExtra("type", -1));
    }

    @Test
    public void deletingTwoTickedFilesRemovesThoseTwoOnly() throws IOException {
        File[] songs = songs();
        CleanDetailsActivity details = openAudioDetails();
        RecyclerView list = details.findViewById(R.id.rv_list);
        tick(list, 0);
        tick(list, 2);
        // Rows 0 and 2 are the 4000- and 2000-byte songs, so the selected total is 6000 bytes.
        assertEquals(CleanUtil.formatShortFileSize(context, 4000 + 2000),
                ((TextView) details.findViewById(R.id.tv_value)).getText().toString());

        Dialog dialog = confirmDelete(details);
        // The dialog's count text is built from the same string resource with "2", the number of
        // ticked rows.
        assertEquals(context.getString(R.string.chosse_file, "2"),
                ((TextView) dialog.findViewById(R.id.tv_chosse)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();

        assertFalse(songs[0].exists());
        assertTrue(songs[1].exists());
        assertFalse(songs[2].exists());
        assertTrue(songs[3].exists());
        // songs 1 and 3 remain. After the delete nothing is ticked, so the total falls to "0B".
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("0B", ((TextView) details.findViewById(R.id.tv_value)).getText().toString());

        // A tap on a row shows the file's details; OK opens it in another app.
        layout(list);
        // After the delete, position 0 holds song1, the larger of the two songs left.
        holder(list, 0).findViewById(R.id.ll_view).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("song1.mp3", ((TextView) info.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.tv_content)).getText().toString().contains(songs[1].getAbsolutePath()));
        info.findViewById(R.id.tv_ok).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file is handed to other apps as a content uri with read permission, not as a file
        // path.
        assertEquals("content", open.getData().getScheme());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void selectAllThenUntickAllLeavesOnlyLaterTicksToDelete() throws IOException {
        File[] songs = songs();
        CleanDetailsActivity details = openAudioDetails();
        RecyclerView list = details.findViewById(R.id.rv_list);
        CheckBox all = details.findViewById(R.id.cb_apps);
        // Ticks song 0 before the select-all box is used, to check that the box's clicks don't
        // leave that tick behind.
        tick(list, 0);
        all.performClick();
        // The first click leaves the box unticked. The second ticks it and the third unticks every
        // row, song 0 included.
        assertFalse(all.isChecked());
        all.performClick();
        assertTrue(all.isChecked());
        all.performClick();
        layout(list);
        // The only tick left is song 2, so the dialog counts 1 and only that file goes.
        tick(list, 2);

        Dialog dialog = confirmDelete(details);
        assertEquals(context.getString(R.string.chosse_file, "1"),
                ((TextView) dialog.findViewById(R.id.tv_chosse)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();

        assertTrue(songs[0].exists());
        assertTrue(songs[1].exists());
        assertFalse(songs[2].exists());
        assertTrue(songs[3].exists());
    }

    @Test
    public void screenshotsPreviewAtTheTappedOneAndDeleteFilesAndRows() throws Exception {
        File[] shots = new File[3];
        for (int i = 0; i < shots.length; i++) {
            // Sizes 3000, 2000 and 1000, one per screenshot, all filed under the Screenshots
            // bucket.
            shots[i] = file("Pictures/Screenshots/shot" + i + ".png", 3000 - i * 1000);
            media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shots[i], "Screenshots");
        }
        // A Camera image, which the screenshots grid must not list: the grid shows 3 items, not 4.
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file("DCIM/Camera/c.jpg", 500), "Camera");
        DeepCleanActivity overview = openDeepClean();
        card(overview, string("deepclean_image")).performClick();
        CleanDetailsActivity images = Robolectric.buildActivity(CleanDetailsActivity.class,
                shadowOf(overview).getNextStartedActivity()).setup().get();
        card(images, string("screen_shots")).performClick();
        Intent grid = shadowOf(images).getNextStartedActivity();
        assertEquals(TypePicActivity.class.getName(), grid.getComponent().getClassName());
        ActivityController<TypePicActivity> picturesController = Robolectric.buildActivity(TypePicActivity.class, grid).setup();
        TypePicActivity pictures = picturesController.get();
        RecyclerView gallery = pictures.findViewById(R.id.galleryGridView);
        layout(gallery);
        assertEquals(3, gallery.getAdapter().getItemCount());

        // A plain tap with nothing selected opens the preview for that picture.
        holder(gallery, 1).findViewById(R.id.galleryImage).performClick();
        Intent preview = shadowOf(pictures).getNextStartedActivity();
        assertEquals(shots[1].getAbsolutePath(), preview.getStringExtra("path"));
        ActivityController<GalleryPreviewActivity> previewController = Robolectric.buildActivity(GalleryPreviewActivity.class, preview).setup();
        // The pager opens at index 1, the tapped screenshot's place in the grid.
        assertEquals(1, ((ViewPager) previewController.get().findViewById(R.id.view_pager)).getCurrentItem());
        // Tears the preview down before the grid is used again.
        previewController.pause().stop().destroy();

        // A long press ticks shot 0 and starts selection. In that mode a plain tap on shot 2 ticks
        // it too, rather than opening a preview.
        holder(gallery, 0).findViewById(R.id.galleryImage).performLongClick();
        layout(gallery);
        holder(gallery, 2).findViewById(R.id.galleryImage).performClick();
        confirmDelete(pictures).findViewById(R.id.btn_ok).performClick();

        assertFalse(shots[0].exists());
        assertTrue(shots[1].exists());
        assertFalse(shots[2].exists());
        // The deleted pictures' MediaStore rows go as well; shot 1's row stays.
        assertEquals(0, FakeMediaProvider.count(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shots[0]));
        assertEquals(1, FakeMediaProvider.count(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shots[1]));
        assertEquals(0, FakeMediaProvider.count(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shots[2]));
        Intent cleaning = shadowOf(pictures).getNextStartedActivity();
        assertEquals(CleaningActivity.class.getName(), cleaning.getComponent().getClassName());
        // The grid closes itself once it has started the cleaning animation.
        assertTrue(pictures.isFinishing());
        picturesController.pause().stop().destroy();

        // The animation plays once, then the grid opens again without the deleted ones.
        CleaningActivity animation = Robolectric.buildActivity(CleaningActivity.class, cleaning).setup().get();
        Intent back = null;
        // Polls for up to 200 rounds. Each sleeps 10 ms of real time and advances the main looper
        // by 100 ms, until the animation starts its next screen.
        for (int i = 0; i < 200 && back == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            back = shadowOf(animation).getNextStartedActivity();
        }
        assertNotNull(back);
        assertEquals(TypePicActivity.class.getName(), back.getComponent().getClassName());
        TypePicActivity again = Robolectric.buildActivity(TypePicActivity.class, back).setup().get();
        // The reopened grid reads the provider again and finds only shot 1.
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.galleryGridView)).getAdapter().getItemCount());
    }

    @Test
    public void similarPhotosGroupByHourWithoutLonePhotosAndPreviewAtThePhoto() throws Exception {
        File[] photos = similarPhotos();
        TypePicActivity activity = openSimilar();
        RecyclerView grid = activity.findViewById(R.id.galleryGridView);
        PhotoAdapter adapter = (PhotoAdapter) grid.getAdapter();
        // Five photos fall into three hours. The 11:xx photo is alone and is left out, which gives
        // two sections of two.
        assertEquals(2, adapter.getSectionCount());
        assertEquals(2, adapter.getSectionItemCount(0));
        assertEquals(2, adapter.getSectionItemCount(1));
        // Once photos are listed, the bar that holds the auto-select switch is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_view).getVisibility());

        // Positions: header, 2 photos, header, 2 photos. The last is the oldest photo.
        holder(grid, 5).findViewById(R.id.iv_picture).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        // Position 5 is the second photo of the 10:xx section, photos[4], the oldest.
        assertEquals(photos[4].getAbsolutePath(), preview.getStringExtra("path"));
        GalleryPreviewActivity previewActivity = Robolectric.buildActivity(GalleryPreviewActivity.class, preview).setup().get();
        // The pager starts at 4, the index of photos[4] in the order similarPhotos creates them.
        assertEquals(4, ((ViewPager) previewActivity.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void similarPhotosLongPressKeepsTheTickAutoSelectSparesTheLargestAndDeleteCleansOnce() throws Exception {
        File[] photos = similarPhotos();
        TypePicActivity activity = openSimilar();
        RecyclerView grid = activity.findViewById(R.id.galleryGridView);

        // Position 1 is photos[0] (900 bytes), the largest photo of the 12:xx section.
        holder(grid, 1).findViewById(R.id.iv_picture).performLongClick();
        // Runs anything the long press posted to the main looper before the grid is redrawn.
        shadowOf(Looper.getMainLooper()).idle();
        layout(grid);
        assertTrue(((CheckBox) holder(grid, 1).findViewById(R.id.iv_un_check)).isChecked());
        // Position 2 is photos[1], which the long press leaves unticked.
        assertFalse(((CheckBox) holder(grid, 2).findViewById(R.id.iv_un_check)).isChecked());

        Switch auto = activity.findViewById(R.id.cb_choose_iamge);
        auto.setChecked(true);
        layout(grid);
        // Auto-select ticks photos[1] (700 bytes), as it is smaller than photos[0] in its hour.
        assertTrue(((CheckBox) holder(grid, 2).findViewById(R.id.iv_un_check)).isChecked());
        auto.setChecked(false);
        layout(grid);
        // Turning the switch off removes the ticks it added.
        assertFalse(((CheckBox) holder(grid, 2).findViewById(R.id.iv_un_check)).isChecked());
        auto.setChecked(true);
        layout(grid);
        // Each hour keeps its largest photo: photos 0 and 3 are larger than 1 and 4.
        Dialog dialog = confirmDelete(activity);
        // Two files: photos[1] and photos[4]. The long-press tick on photos[0] no longer counts
        // once auto-select is on.
        assertEquals(context.getString(R.string.chosse_file, "2"),
                ((TextView) dialog.findViewById(R.id.tv_chosse)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();

        assertTrue(photos[0].exists());
        assertFalse(photos[1].exists());
        // photos[2] is the lone 11:xx photo. It isn't listed, so it is never deleted.
        assertTrue(photos[2].exists());
        assertTrue(photos[3].exists());
        assertFalse(photos[4].exists());
        assertEquals(0, FakeMediaProvider.count(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photos[1]));
        assertEquals(CleaningActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Only one activity is started: the cleaning screen opens once for the whole delete.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void similarPhotosWithAutoSelectOnKeepTheUsersOwnTicks() throws Exception {
        similarPhotos();
        TypePicActivity activity = openSimilar();
        RecyclerView grid = activity.findViewById(R.id.galleryGridView);
        ((Switch) activity.findViewById(R.id.cb_choose_iamge)).setChecked(true);
        // With auto-select on, positions 2 and 5 (photos[1] and photos[4]) start ticked.
        layout(grid);

        // The largest photo of its hour, which auto-select leaves out, ticked by a long press.
        holder(grid, 1).findViewById(R.id.iv_picture).performLongClick();
        layout(grid);
        assertTrue(((CheckBox) holder(grid, 1).findViewById(R.id.iv_un_check)).isChecked());
        // An auto-ticked photo unticked by a tap stays unticked when the grid redraws.
        holder(grid, 2).findViewById(R.id.iv_picture).performClick();
        // Position 4 is photos[3] (600 bytes), the largest of its hour, so only a long press ticks
        // it.
        holder(grid, 4).findViewById(R.id.iv_picture).performLongClick();
        layout(grid);
        assertFalse(((CheckBox) holder(grid, 2).findViewById(R.id.iv_un_check)).isChecked());
        assertTrue(((CheckBox) holder(grid, 4).findViewById(R.id.iv_un_check)).isChecked());
    }

    @Test
    public void similarPhotosAfterTheStorageGrantAreListedOnceAndTheCursorsClosed() throws Exception {
        similarPhotos();
        // Starts the screen without access, so its first load lists nothing.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        ActivityController<TypePicActivity> controller = Robolectric.buildActivity(TypePicActivity.class, similarIntent()).setup();
        // Forgets any cursors from the first open, so only the two loads below are counted.
        FakeMediaProvider.cursors.clear();
        // The grant comes back to the screen, which then resumes: both load the photos.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        controller.pause();
        // Delivers the grant's result with request code 9001 while the screen is paused, so both
        // the result and the resume trigger a load.
        shadowOf(controller.get()).callOnActivityResult(9001, Activity.RESULT_OK, null);
        controller.resume();
        // Each load queries on a thread of its own; both have read before the main looper runs.
        for (int i = 0; i < 500 && FakeMediaProvider.cursors.size() < 2; i++) {
            Thread.sleep(10);
        }
        // Gives the loading threads time to finish reading before their results reach the main
        // looper.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        PhotoAdapter adapter = (PhotoAdapter) ((RecyclerView) controller.get().findViewById(R.id.galleryGridView)).getAdapter();
        // Two loads still give two sections, not four, so the second load replaces the list rather
        // than appending to it.
        assertEquals(2, adapter.getSectionCount());
        assertEquals(2, adapter.getSectionItemCount(0));
        assertEquals(2, FakeMediaProvider.cursors.size());
        for (Cursor cursor : FakeMediaProvider.cursors) {
            // Each load closed its cursor, including the one whose result was replaced.
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void picturesWithoutStorageAccessIgnoreAutoSelectAndBackLeaves() {
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        TypePicActivity activity = Robolectric.buildActivity(TypePicActivity.class, similarIntent()).setup().get();
        ((Switch) activity.findViewById(R.id.cb_choose_iamge)).setChecked(true);
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void picturesAskForStorageOnceAtLaunch() {
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        // Opens the pictures screen straight from an intent with type extra 6, without access.
        TypePicActivity activity = Robolectric.buildActivity(TypePicActivity.class,
                new Intent(context, TypePicActivity.class).putExtra("type", 6)).setup().get();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Only one request for all-files access is started at launch.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void duplicatesAreEqualContentAndNotEmptyFiles() throws IOException {
        File a = file("Documents/a.txt", "hello world");
        File b = file("Docs/b.txt", "hello world");
        file("Documents/c.txt", "hello there");
        // Two empty files have equal content but must not be reported.
        file("Documents/empty1.txt", "");
        file("Documents/empty2.txt", "");
        File report = file("Documents/report.docx", "docx body");
        // The same content under another folder and name still counts. The name keeps its space
        // and loses the extension.
        File copy = file("Download/report copy.docx", "docx body");
        List<Itemfile> found = new ArrayList<>();
        // setUp's executor runs the scan on this thread; idling the looper delivers its result.
        new FileDuplicateScan(found::addAll).execute();
        shadowOf(Looper.getMainLooper()).idle();

        Set<String> paths = new HashSet<>();
        Set<String> names = new HashSet<>();
        for (Itemfile item : found) {
            paths.add(item.pathFile);
            names.add(item.nameFile);
        }
        assertEquals(Set.of(a.getAbsolutePath(), b.getAbsolutePath(), report.getAbsolutePath(), copy.getAbsolutePath()), paths);
        // Each of the four files appears once, so a pair isn't reported twice.
        assertEquals(4, found.size());
        assertTrue(names.contains("report"));
        assertTrue(names.contains("report copy"));
    }

    @Test
    public void largeFilesAreOver15MbWithoutJunkExtensions() throws IOException {
        File big = sparse("Movies/big.mkv", 15_000_001);
        // Exactly 15,000,000 bytes isn't over the limit, so it isn't reported.
        sparse("Movies/exact.mkv", 15_000_000);
        sparse("logs/huge.log", 20_000_000);
        // The .log and .apk files are larger than the limit but are still left out.
        sparse("Download/app.apk", 20_000_000);
        List<Itemfile> found = new ArrayList<>();
        new LargeFileScanTask(context, found::addAll).execute();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, found.size());
        assertEquals(big.getPath(), found.get(0).pathFile);
        // The size is kept as a decimal string of the byte count.
        assertEquals("15000001", found.get(0).size);
    }

    // --- helpers ---

    private DeepCleanActivity openDeepClean() {
        // MainActivity's deep-clean entry must start DeepCleanActivity; the test follows that
        // intent instead of building the screen directly.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_deep_clean).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DeepCleanActivity.class.getName(), next.getComponent().getClassName());
        DeepCleanActivity activity = Robolectric.buildActivity(DeepCleanActivity.class, next).setup().get();
        // With setUp's inline executor the scans have already run; idling delivers their results.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Four songs of 4000, 3000, 2000 and 1000 bytes: the list shows them in that order. */
    private File[] songs() throws IOException {
        File[] songs = new File[4];
        for (int i = 0; i < songs.length; i++) {
            // Sizes fall by 1000 per song, so index i is also the row position.
            songs[i] = file("Music/song" + i + ".mp3", 4000 - i * 1000);
            media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songs[i], "Music");
        }
        return songs;
    }

    private CleanDetailsActivity openAudioDetails() {
        DeepCleanActivity overview = openDeepClean();
        card(overview, string("deepclean_myaudio")).performClick();
        CleanDetailsActivity details = Robolectric.buildActivity(CleanDetailsActivity.class,
                shadowOf(overview).getNextStartedActivity()).setup().get();
        // Lays the list out so findViewHolderForAdapterPosition can find the rows.
        layout(details.findViewById(R.id.rv_list));
        return details;
    }

    /** Camera photos: two at 12:xx, one alone at 11:xx, two at 10:xx (newest first). */
    private File[] similarPhotos() throws IOException {
        // Times in ms: two photos at 12:xx, one at 11:00, two at 10:xx. Their sizes decide which
        // photo of each hour auto-select keeps.
        long[] taken = {NOON + 50_000, NOON + 40_000, NOON - HOUR, NOON - 2 * HOUR + 30_000, NOON - 2 * HOUR + 20_000};
        int[] sizes = {900, 700, 800, 600, 500};
        File[] photos = new File[taken.length];
        for (int i = 0; i < taken.length; i++) {
            photos[i] = file("DCIM/Camera/photo" + i + ".jpg", sizes[i]);
            // Unlike media, the date taken is set here, not taken from the file's modification
            // time.
            FakeMediaProvider.add(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photos[i], "Camera", taken[i]);
        }
        return photos;
    }

    /** Overview, images card, similar photos card: what that card starts. */
    private Intent similarIntent() {
        DeepCleanActivity overview = openDeepClean();
        card(overview, string("deepclean_image")).performClick();
        CleanDetailsActivity images = Robolectric.buildActivity(CleanDetailsActivity.class,
                shadowOf(overview).getNextStartedActivity()).setup().get();
        // The card with the duplicate_image title opens the similar-photos grid.
        card(images, string("duplicate_image")).performClick();
        return shadowOf(images).getNextStartedActivity();
    }

    private TypePicActivity openSimilar() throws InterruptedException {
        TypePicActivity activity = Robolectric.buildActivity(TypePicActivity.class, similarIntent()).setup().get();
        RecyclerView grid = activity.findViewById(R.id.galleryGridView);
        // The photos are read on a thread of their own.
        for (int i = 0; i < 500 && grid.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        layout(grid);
        return activity;
    }

    private void allFilesAccess(int mode) {
        // Sets the MANAGE_EXTERNAL_STORAGE app-op for this app's own uid and package, which the
        // all-files access check reads.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, context.getApplicationInfo().uid, context.getPackageName(), mode);
    }

    private Dialog confirmDelete(Activity activity) {
        activity.findViewById(R.id.tv_delete).performClick();
        // The delete button shows the confirmation dialog, which must be showing before the test
        // clicks its buttons.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void tick(RecyclerView list, int position) {
        // The checkbox is clicked, not set, so the row's click listener runs. The relayout then
        // shows the new state.
        holder(list, position).findViewById(R.id.cb_clean).performClick();
        layout(list);
    }

    private View holder(RecyclerView list, int position) {
        // RecyclerView returns null for a position that isn't laid out, so callers lay the list
        // out first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void layout(View view) {
        // A fixed 480×4000 exact size, tall enough for the rows these tests address to be bound.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    private String string(String name) {
        // Looks the string up by its resource name, so the test matches whatever text the app
        // shows.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /** The card whose title is this text. */
    private LinearLayout card(Activity activity, String title) {
        View found = find(activity.getWindow().getDecorView(), title);
        assertNotNull("card " + title, found);
        // The title view sits three levels below the card's LinearLayout, so the cast depends on
        // that layout shape.
        return (LinearLayout) found.getParent().getParent().getParent();
    }

    private View find(View view, String title) {
        // A depth-first search that returns the first tv_title whose text equals the given title,
        // or null if none does.
        if (view.getId() == R.id.tv_title && title.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void media(android.net.Uri uri, File file, String bucket) {
        // Uses the file's modification time as its date taken.
        FakeMediaProvider.add(context, uri, file, bucket, file.lastModified());
    }

    private File file(String path, String text) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the text as UTF-8, so an empty string gives an empty file.
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private File file(String path, int size) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] bytes = new byte[size];
            // Only the first byte is set, so files of different sizes can differ in content. Files
            // of equal size still get equal bytes.
            bytes[0] = (byte) size;
            out.write(bytes);
        }
        return file;
    }

    private File sparse(String path, long size) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its size without writing the bytes, so sizes over 15 MB
            // stay cheap to create.
            out.setLength(size);
        }
        return file;
    }
}
