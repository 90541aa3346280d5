/*
 * Robolectric tests drive the antivirus flow from the main screen's card through the scan screen
 * to either the threat screen or the safe screen, and check threat-list matching directly through
 * ScanUtils. Each test starts on a new application with the first-run flag cleared, and AsyncTasks
 * run inline on the thread that executes them, so a scan finishes during the looper idling that
 * openScanFromMain does. Packages are added through the shadow package manager, and open() asserts
 * that an intent targets the expected activity before building it through its lifecycle. The scan
 * field passes the finished scan screen from scanFromMain to the test that called it.
 */
package com.misavan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.R;
import com.misavan.module.MainFunction;
import com.misavan.module.virus.SafeActivity;
import com.misavan.module.virus.ScanVirusActivity;
import com.misavan.module.virus.VirusActivity;
import com.misavan.module.virus.model.VirusItem;
import com.misavan.module.virus.utils.ScanUtils;
import com.misavan.ui.MainActivity;
import com.misavan.utils.SharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Antivirus (issue 9): scan, removing threats, the result screen, the threat list. */
@RunWith(RobolectricTestRunner.class)
public class AntivirusTest {
    /** A package on the shipped threat list. */
    private static final String THREAT = "com.file.recovefiles";

    /**
     * Application of the current test; Robolectric supplies a new one per test, so it is read
     * again in setUp.
     */
    private Context context;
    private PackageManager pm;
    /** The scan screen of the last scanFromMain. */
    private ScanVirusActivity scan;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        pm = context.getPackageManager();
        // Marks the first run as done in the "App" preferences before any activity is built, so
        // every screen in these tests starts with that flag false; commit() writes it
        // synchronously.
        context.getSharedPreferences("App", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        // With Runnable::run as the executor, each AsyncTask's background work runs synchronously
        // on the calling thread instead of on a pool thread, which lets the scan complete while
        // the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Restores the default AsyncTask executor so the inline or no-op executor of one test does
        // not carry into the next.
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Registers an installed package that has only a package name and a non-localized label; no
     * launcher activity is added for it.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
    }

    /**
     * Checking the class name first makes a wrong target fail as a readable mismatch instead of a
     * cast error; setup() runs create through resume, and the idle then runs any main-thread work
     * those steps posted.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the main screen's antivirus card and lets the scan screen run for a second. */
    private ScanVirusActivity openScanFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<MainFunction> functions = SharedPref.getListMainFunction(main);
        // The card position is found by walking the stored function list to the id "anti_virus",
        // so this relies on that list's order matching the children of ll_list_function; a missing
        // id ends in an IndexOutOfBoundsException.
        int index = 0;
        while (!functions.get(index).getId().equals("anti_virus")) index++;
        ((LinearLayout) main.findViewById(R.id.ll_list_function)).getChildAt(index).performClick();
        ScanVirusActivity scan = open(ScanVirusActivity.class, shadowOf(main).getNextStartedActivity());
        // Advances the paused main looper's clock by one second, so work posted with delays up to
        // that second also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return scan;
    }

    /** Taps the main screen's antivirus card and runs the scan; returns the screen it ends on. */
    private Intent scanFromMain() {
        ScanVirusActivity scan = openScanFromMain();
        // With the inline executor the scan has already completed and the screen has finished
        // itself; if it is still waiting, this fails.
        assertTrue(scan.isFinishing());
        this.scan = scan;
        // getNextStartedActivity removes the intent from the shadow's queue, so the result screen
        // can be read only once.
        return shadowOf(scan).getNextStartedActivity();
    }

    @Test
    public void backWhileTheScanWaitsLeavesTheScanScreen() {
        // the scan task is queued but has not had its turn yet
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ScanVirusActivity scan = openScanFromMain();
        assertFalse(scan.isFinishing());

        scan.findViewById(R.id.iv_back).performClick();
        assertTrue(scan.isFinishing());
        // Null here shows that leaving early starts neither the threat screen nor the safe screen.
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void scanFlagsTheListedAppOnlyAndOpensVirusScreen() {
        // One package on the list and one that is not, so the result must hold exactly one item.
        install(THREAT, "Recover Files");
        install("com.example.notes", "Notes");

        Intent result = scanFromMain();

        assertEquals(View.VISIBLE, scan.findViewById(R.id.nbv_red).getVisibility());
        assertEquals(VirusActivity.class.getName(), result.getComponent().getClassName());
        // The "data" extra is read back as a serializable list of VirusItem; the cast is
        // unchecked.
        List<VirusItem> threats = (List<VirusItem>) result.getSerializableExtra("data");
        assertEquals(1, threats.size());
        assertEquals(THREAT, threats.get(0).getPackageName());
        assertTrue(threats.get(0).isCheckVirus());
    }

    @Test
    public void uninstalledThreatLeavesListThenSafeScreenOpens() throws Exception {
        install(THREAT, "Recover Files");
        VirusItem item = new VirusItem();
        item.setPackageName(THREAT);
        item.setLabel("Recover Files");
        ArrayList<VirusItem> list = new ArrayList<>(List.of(item));
        // Builds the threat screen straight from a one-item list, so the scan step is skipped.
        VirusActivity virus = open(VirusActivity.class,
                new Intent(context, VirusActivity.class).putExtra("data", list));

        virus.findViewById(R.id.tv_kill_virus).performClick();
        // The kill button starts ACTION_DELETE for a result; the data URI's scheme-specific part
        // is the bare package name, e.g. package:com.file.recovefiles gives com.file.recovefiles.
        Intent delete = shadowOf(virus).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(THREAT, delete.getData().getSchemeSpecificPart());
        // Removing the package before RESULT_OK is delivered mirrors the system uninstaller having
        // finished, so the screen finds the package gone when it checks again.
        shadowOf(pm).deletePackage(THREAT);
        shadowOf(virus).receiveResult(delete, Activity.RESULT_OK, null);

        assertEquals(View.VISIBLE, virus.findViewById(R.id.cl_kill_virus).getVisibility());
        assertEquals(View.GONE, virus.findViewById(R.id.tv_kill_virus).getVisibility());
        // Up to 300 rounds, each a real 10 ms sleep plus 100 ms of looper time, so work on other
        // threads gets to run; the loop ends early once the screen finishes.
        for (int i = 0; i < 300 && !virus.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Intent safe = shadowOf(virus).getNextStartedActivity();
        assertEquals(SafeActivity.class.getName(), safe.getComponent().getClassName());
        // The safe screen gets an empty list because the only threat was removed.
        assertTrue(((List<?>) safe.getSerializableExtra("data")).isEmpty());
    }

    @Test
    public void cleanScanOpensSafeScreenWhoseCardsOpenTheirScreens() {
        install("com.example.notes", "Notes");

        Intent result = scanFromMain();
        // The clean scan's result intent is built into the safe screen itself.
        SafeActivity safe = open(SafeActivity.class, result);

        assertEquals(context.getString(R.string.safe_detail),
                ((TextView) safe.findViewById(R.id.tv_safe)).getText().toString());
        LinearLayout cards = safe.findViewById(R.id.ll_list_function);
        List<MainFunction> suggested = SharedPref.getListLongTimeNoUseFunction(safe);
        // Four suggestion cards are expected, and card i must start the screen of
        // suggested.get(i), so card order follows getListLongTimeNoUseFunction.
        assertEquals(4, cards.getChildCount());
        for (int i = 0; i < cards.getChildCount(); i++) {
            cards.getChildAt(i).findViewById(R.id.tv_virus_action).performClick();
            Intent opened = shadowOf(safe).getNextStartedActivity();
            assertEquals(suggested.get(i).getIntentClass(safe).getName(), opened.getComponent().getClassName());
            // The antivirus tool itself is never among the suggestions.
            assertFalse("anti_virus".equals(suggested.get(i).getId()));
        }
        safe.findViewById(R.id.iv_back).performClick();
        // Back starts MainActivity explicitly rather than only finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void threatListEntryMatchesByPackageNameOnly() throws Exception {
        ScanUtils scanUtils = new ScanUtils(context);
        // Only case 0 is a threat: a longer package with the same prefix, a label equal to the
        // threat's package and an upper-case package all fail, so matching is exact and
        // case-sensitive on the package name.
        String[][] cases = {{THREAT, "Anything"}, {THREAT + ".pro", "Recover Files"},
                {"com.example.notes", THREAT}, {"COM.FILE.RECOVEFILES", "Recover Files"}};
        for (int i = 0; i < cases.length; i++) {
            VirusItem item = new VirusItem();
            item.setPackageName(cases[i][0]);
            item.setLabel(cases[i][1]);
            // The expected result is true only when i is 0, and the item's own flag must agree
            // with the return value.
            assertEquals(i == 0, scanUtils.scanOneApp(item));
            assertEquals(i == 0, item.isCheckVirus());
        }
    }

    @Test
    public void everyPackageOfTheAssetListIsAThreat() throws Exception {
        ScanUtils scanUtils = new ScanUtils(context);
        // Reads the bundled threat list asset named by ScanUtils.THREAT_LIST line by line.
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ScanUtils.THREAT_LIST)));
        int listed = 0;
        for (String line; (line = reader.readLine()) != null; ) {
            VirusItem item = new VirusItem();
            item.setPackageName(line.trim());
            // Blank lines and lines starting with '#' are not entries and must not match; every
            // other trimmed line must.
            boolean entry = !line.trim().isEmpty() && !line.startsWith("#");
            assertEquals(line, entry, scanUtils.scanOneApp(item));
            if (entry) listed++;
        }
        reader.close();
        // Requiring at least five entries makes an asset that parses to almost nothing fail
        // instead of passing vacuously.
        assertTrue(listed >= 5);
    }
}
