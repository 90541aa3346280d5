/*
 * Robolectric tests of the manage-apps screen, opened from the main screen's entry. The
 * installed-apps tab lists non-system apps in a RecyclerView and sends an ACTION_DELETE intent for
 * each ticked one. The APK tab groups APK files found on external storage by whether their package
 * is installed, and deletes the ticked ones. setUp marks the first run as done, allows usage-stats
 * access, runs AsyncTasks inline and gives this app storage stats. APK fixtures are made by
 * patching this app's binary manifest in place.
 */
package com.misavan.manageapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.misavan.R;
import com.misavan.module.manageApp.ApkFileBean;
import com.misavan.module.manageApp.ManageApplicationActivity;
import com.misavan.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Manage apps (issue 12): the installed-apps tab and the APK-files tab. */
@RunWith(RobolectricTestRunner.class)
public class ManageAppsTest {
    private Context context;
    private PackageManager pm;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        pm = context.getPackageManager();
        // commit writes synchronously, so the flag is stored before MainActivity is built.
        context.getSharedPreferences("App", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        // The scans run where they are started; their results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Sets the usage-stats app op to allowed for this app's uid and package.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // This app's own package gets storage stats as well.
        addStats(context.getApplicationInfo());
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /** Opens the manage-apps screen from the main screen's entry. */
    private Activity openManageApps() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click only records the intent. The screen is then built from that same intent.
        main.findViewById(R.id.ll_manage_app).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ManageApplicationActivity.class.getName(), next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(ManageApplicationActivity.class, next).setup().get();
        // Delivers the results that the inline scans posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Label and name equal the package name, so rows can be found by package. The system flag
     * marks an app the installed list leaves out.
     */
    private ApplicationInfo install(String pkg, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // Matches the volume under which addStats registers the figures.
        info.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
        shadowOf(pm).installPackage(info);
        return info.applicationInfo;
    }

    private void addStats(ApplicationInfo app) {
        StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
        // 4096 code bytes. Apps installed without this call have no stats, like app.nostats.
        ReflectionHelpers.setField(stats, "codeBytes", 4096L);
        shadowOf(context.getSystemService(StorageStatsManager.class))
                .addStorageStats(app.storageUuid, app.packageName, Process.myUserHandle(), stats);
    }

    private List<String> rowNames(RecyclerView list) {
        // Fixed bounds lay out every row. Names come back in child order, which row() uses as an
        // index.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private View row(RecyclerView list, String name) {
        List<String> names = rowNames(list);
        // If the name is missing, indexOf gives -1 and getChildAt returns null for it.
        return list.getChildAt(names.indexOf(name));
    }

    @Test
    public void uninstallingTwoTickedAppsRemovesThoseRows() {
        for (String pkg : new String[]{"app.one", "app.two", "app.three"}) {
            addStats(install(pkg, false));
        }
        install("app.system", true);
        // an app whose storage figures cannot be read is listed all the same
        install("app.nostats", false);
        Activity activity = openManageApps();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> names = rowNames(list);
        assertTrue(names.containsAll(List.of("app.one", "app.two", "app.three", "app.nostats")));
        // The system app is left out of the list.
        assertFalse(names.contains("app.system"));

        row(list, "app.one").findViewById(R.id.cb_select_all).performClick();
        row(list, "app.three").findViewById(R.id.cb_select_all).performClick();
        // One delete screen is started for result per ticked app, so exactly two intents are taken
        // next.
        activity.findViewById(R.id.tv_delete).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Map<String, Intent> uninstalls = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            Intent intent = shadow.getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_DELETE, intent.getAction());
            // The scheme-specific part of the package URI is the bare package name, for example
            // app.one.
            uninstalls.put(intent.getData().getSchemeSpecificPart(), intent);
        }
        assertEquals(Set.of("app.one", "app.three"), uninstalls.keySet());

        // The uninstaller on top (the last one started) answers first.
        shadowOf(pm).deletePackage("app.three");
        shadow.receiveResult(uninstalls.get("app.three"), Activity.RESULT_OK, null);
        shadowOf(pm).deletePackage("app.one");
        shadow.receiveResult(uninstalls.get("app.one"), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        names = rowNames(list);
        // The adapter holds no more items than the rows shown, so no stale entries remain.
        assertEquals(names.size(), list.getAdapter().getItemCount());
        assertTrue(names.contains("app.two"));
        assertFalse(names.contains("app.one"));
        assertFalse(names.contains("app.three"));
    }

    /**
     * Writes an APK holding this app's manifest, with its package name and label changed to pkg and
     * label (of the same lengths: 11 and 7 characters).
     */
    private File makeApk(File dir, String fileName, String pkg, String label) throws Exception {
        Properties config = new Properties();
        // The properties file on the test classpath names this app's resource APK under
        // android_resource_apk. Its manifest is the template here.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        byte[] manifest;
        try (ZipFile ap = new ZipFile(config.getProperty("android_resource_apk"));
             InputStream in = ap.getInputStream(ap.getEntry("AndroidManifest.xml"))) {
            manifest = in.readAllBytes();
        }
        // Replacement is in place and fixed-width, so the new package name and label must have the
        // same lengths as the app's own.
        replace(manifest, "com.misavan", pkg);
        replace(manifest, "Misavan", label);
        dir.mkdirs();
        File apk = new File(dir, fileName);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write(manifest);
            out.closeEntry();
        }
        return apk;
    }

    /** The manifest's string pool is UTF-16. */
    private static void replace(byte[] data, String from, String to) {
        // UTF_16LE has no byte order mark and two bytes per character, so an 11-character name is
        // 22 bytes. Every match is overwritten with t.length bytes and the array size never
        // changes.
        byte[] f = from.getBytes(StandardCharsets.UTF_16LE);
        byte[] t = to.getBytes(StandardCharsets.UTF_16LE);
        for (int i = 0; i + f.length <= data.length; i++) {
            int j = 0;
            while (j < f.length && data[i + j] == f[j]) {
                j++;
            }
            // Only a full match of all bytes of f is replaced. The scan then goes on from the next
            // offset.
            if (j == f.length) {
                System.arraycopy(t, 0, data, i, t.length);
            }
        }
    }

    private View child(ExpandableListView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Fixed bounds lay out all rows. Only a row that shows the name and has a cb_select_all
        // box counts.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
            if (tv.getText().toString().equals(name) && list.getChildAt(i).findViewById(R.id.cb_select_all) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void cleaningDeletesOnlyTheTickedApks() throws Exception {
        // Installs the package that installed.apk names, so that file goes to group 0.
        addStats(install("org.misavan", false));
        File root = Environment.getExternalStorageDirectory();
        // Package names and labels keep the 11- and 7-character lengths that makeApk requires.
        File installed = makeApk(new File(root, "Download"), "installed.apk", "org.misavan", "ApkInst");
        File kept = makeApk(new File(root, "Download"), "kept.apk", "net.misavan", "ApkKept");
        // One APK sits two directories deep and one at the storage root, so the scan must cover
        // both.
        File gone1 = makeApk(new File(root, "Download/old/a"), "gone1.apk", "net.misavan", "ApkGon1");
        File gone2 = makeApk(root, "gone2.apk", "net.misavan", "ApkGon2");
        Activity activity = openManageApps();
        ExpandableListView list = activity.findViewById(R.id.expand_list);
        // The APK of an installed package goes to group 0, the others to group 1.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals("ApkInst", ((ApkFileBean) adapter.getChild(0, 0)).name);
        // The three APKs of the uninstalled package share group 1.
        assertEquals(3, adapter.getChildrenCount(1));

        child(list, "ApkGon1").findViewById(R.id.cb_select_all).performClick();
        child(list, "ApkGon2").findViewById(R.id.cb_select_all).performClick();
        // ll_view_clean deletes the ticked APKs right away, as the assertions that follow show.
        activity.findViewById(R.id.ll_view_clean).performClick();

        assertFalse(gone1.exists());
        assertFalse(gone2.exists());
        assertTrue(kept.exists());
        assertTrue(installed.exists());
        // Group 1 shrinks from three entries to one.
        assertEquals(1, adapter.getChildrenCount(1));
        // A reused row shows its own file's box, not the deleted file's tick.
        assertFalse(((CheckBox) child(list, "ApkKept").findViewById(R.id.cb_select_all)).isChecked());
    }

    @Test
    public void cleanTappedBeforeTheApkScanEndsDeletesNothing() throws Exception {
        File apk = makeApk(new File(Environment.getExternalStorageDirectory(), "Download"), "kept.apk", "net.misavan", "ApkKept");
        // the scans are queued but have not had their turn yet
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        Activity activity = openManageApps();

        // No scan has produced a list yet, so there is nothing ticked to delete.
        activity.findViewById(R.id.ll_view_clean).performClick();
        assertTrue(apk.exists());
    }
}
