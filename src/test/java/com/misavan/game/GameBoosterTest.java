/*
 * Robolectric tests drive the game booster screens from the main screen's card: adding games
 * through the selection list, removing one in delete mode, boosting a game, writing the frame-rate
 * choice into a config file, rescanning after a day, and rating free memory. install() gives each
 * package a launcher activity, so the package manager can build a launch intent for it. Game
 * choices live in MemoryHelper's store; choose() marks items there directly, and tests that
 * pre-select games open the screen once first, since choose() only updates items that
 * getListAppGame already returns. Grids and lists are measured and laid out by hand at 480 by 2000
 * px so their child views exist to read and click.
 */
package com.misavan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misavan.R;
import com.misavan.db.MemoryHelper;
import com.misavan.module.MainFunction;
import com.misavan.module.speedgame.AcclerateGameItem;
import com.misavan.module.speedgame.ui.AccelerateGameActivity;
import com.misavan.module.speedgame.ui.BoostSelectedGameActivity;
import com.misavan.module.speedgame.ui.QualityActivity;
import com.misavan.module.speedgame.ui.SelectAddGameActivity;
import com.misavan.ui.MainActivity;
import com.misavan.utils.PrefUtils;
import com.misavan.utils.SharedPref;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Game booster (issue 8): game list, choosing games, delete mode, boost, graphics file. */
@RunWith(RobolectricTestRunner.class)
public class GameBoosterTest {
    /**
     * Application of the current test; a new one is built per test.
     */
    private Context context;
    private PackageManager pm;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        pm = context.getPackageManager();
        // Clears the first-run flag in the "App" preferences before MainActivity is built.
        context.getSharedPreferences("App", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        // PrefUtils keeps the first context it is given; each test has a new application.
        ReflectionHelpers.setStaticField(PrefUtils.class, "instance", null);
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        // Adds a MAIN/LAUNCHER activity named pkg + ".Main", which getLaunchIntentForPackage needs
        // to resolve; the boost test compares against that component.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    /** Taps the main screen's game booster card and opens the screen it starts. */
    private AccelerateGameActivity openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Finds the card index by walking the stored function list to "game_booster", relying on
        // that order matching the children of ll_list_function.
        List<MainFunction> functions = SharedPref.getListMainFunction(main);
        int index = 0;
        while (!functions.get(index).getId().equals("game_booster")) index++;
        ((LinearLayout) main.findViewById(R.id.ll_list_function)).getChildAt(index).performClick();
        return open(AccelerateGameActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * AdapterView children are only created during layout, so the grid is measured exactly at 480
     * by 2000 px and laid out; callers call this again after the data changes to pick up the new
     * children.
     */
    private GridView grid(Activity activity) {
        GridView grid = activity.findViewById(R.id.grid_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        return grid;
    }

    /**
     * Reads the game_name text of each laid-out cell, in grid order.
     */
    private List<String> cellNames(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.game_name)).getText().toString());
        }
        return names;
    }

    /**
     * Marks matching stored items with updatedetails(item, "true"); a package that the store does
     * not hold is skipped without error.
     */
    private void choose(String... packages) {
        MemoryHelper helper = new MemoryHelper(context);
        for (AcclerateGameItem item : helper.getListAppGame(context)) {
            for (String pkg : packages) {
                if (pkg.equals(item.packageName)) helper.updatedetails(item, "true");
            }
        }
    }

    /** Runs the main looper until the activity finishes (Lottie loads its file on a worker). */
    private void waitUntilFinished(Activity activity) throws InterruptedException {
        // Up to 300 rounds of a real 10 ms sleep and 100 ms of looper time, then fails if the
        // activity has still not finished.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tickedAppsBecomeGamesInTheList() {
        install("game.one", "Game One");
        install("game.two", "Game Two");
        install("app.three", "App Three");
        AccelerateGameActivity games = openFromMain();
        GridView grid = grid(games);
        // With no chosen games the grid holds only the add cell.
        assertEquals(List.of(context.getString(R.string.add_game)), cellNames(grid));

        // The lone cell is the add cell and starts SelectAddGameActivity.
        grid.getChildAt(0).performClick();
        SelectAddGameActivity select = open(SelectAddGameActivity.class, shadowOf(games).getNextStartedActivity());
        RecyclerView list = select.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Ticks every row whose name starts with "Game", so "App Three" stays unticked; the names
        // come from install().
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
            if (name.startsWith("Game")) list.getChildAt(i).findViewById(R.id.root_view).performClick();
        }
        // ll_view_clean confirms the choice and starts the game list screen again.
        select.findViewById(R.id.ll_view_clean).performClick();

        games = open(AccelerateGameActivity.class, shadowOf(select).getNextStartedActivity());
        // Chosen games come first in install order, with the add cell last.
        assertEquals(List.of("Game One", "Game Two", context.getString(R.string.add_game)), cellNames(grid(games)));
    }

    @Test
    public void deleteModeRemovesTheMarkedGame() {
        install("game.one", "Game One");
        install("game.two", "Game Two");
        // This first open fills the store so choose() has items to mark.
        openFromMain();
        choose("game.one", "game.two");

        AccelerateGameActivity games = openFromMain();
        GridView grid = grid(games);
        // Long-pressing cell 0 enters delete mode; after relaying out, the remove cell sits at
        // index 2, after the two games.
        grid.getChildAt(0).performLongClick();
        grid = grid(games);
        assertEquals(context.getString(R.string.remove_game), cellNames(grid).get(2));
        // Tapping the remove cell deletes the game marked by the long press, here "Game One".
        grid.getChildAt(2).performClick();

        // The grid stays in delete mode until back is pressed.
        assertEquals(List.of("Game Two", context.getString(R.string.remove_game)), cellNames(grid(games)));
        // Only game.two stays checked in the store; game.one is unchecked, not removed.
        for (AcclerateGameItem item : new MemoryHelper(context).getListAppGame(context)) {
            assertEquals(item.packageName.equals("game.two"), item.isChecked);
        }
    }

    @Test
    public void boostKillsTheGameInBackgroundThenLaunchesIt() throws Exception {
        install("game.one", "Game One");
        openFromMain();
        choose("game.one");
        AccelerateGameActivity games = openFromMain();
        // Cell 0 is the only chosen game; a plain tap starts the boost screen with the package in
        // the "name" extra.
        grid(games).getChildAt(0).performClick();

        Intent boostIntent = shadowOf(games).getNextStartedActivity();
        assertEquals("game.one", boostIntent.getStringExtra("name"));
        BoostSelectedGameActivity boost = open(BoostSelectedGameActivity.class, boostIntent);
        assertEquals("Game One", ((TextView) boost.findViewById(R.id.tv_virus_name)).getText().toString());
        waitUntilFinished(boost);

        Intent launched = shadowOf(boost).getNextStartedActivity();
        // The boost screen launches the game through the same component the package manager
        // resolves from the launcher filter added in install().
        assertEquals(pm.getLaunchIntentForPackage("game.one").getComponent(), launched.getComponent());
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // the kill runs on a pool thread that a busy machine may not have run yet
        for (int i = 0; i < 300 && shadowOf(am).getBackgroundPackage() == null; i++) Thread.sleep(10);
        // The shadow records the package last passed to killBackgroundProcesses.
        assertEquals("game.one", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void fpsStopIsWrittenIntoTheGameConfigFile() throws Exception {
        // The four keys are used as given; each config line is "+CVars=" plus a key plus the value
        // suffix "4B49", which the test expects to be rewritten to "4A49".
        String fpsKey = "0B57292C3B3E3D1C0F101A1C3F292A35160E44";
        String[] keys = {fpsKey, "0B57292C3B3E3D1C0F101A1C3F292A34101D44",
                "0B57292C3B3E3D1C0F101A1C3F292A31101E1144", "0B57292C3B3E3D1C0F101A1C3F292A313D2B44"};
        // Text before the "[BackUp DeviceProfile]" header must be replaced by the R.string.xkcms
        // text.
        StringBuilder config = new StringBuilder("old block\n[BackUp DeviceProfile]\n");
        for (String key : keys) config.append("+CVars=").append(key).append("4B49\n");
        // a line that is no entry follows the last key and stays as it is
        String comment = "; the entries below are padding for the file\n";
        config.append(comment).append("+CVars=padding.entry.one=0000000000000000000000000000\n")
                .append("+CVars=padding.entry.two=0000000000000000000000000000\n");
        // The config path is the external storage directory's path with R.string.vUsercust
        // appended.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + context.getString(R.string.vUsercust));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));

        AccelerateGameActivity games = openFromMain();
        // The cl_pubg card opens QualityActivity, which writes the file.
        games.findViewById(R.id.cl_pubg).performClick();
        QualityActivity quality = open(QualityActivity.class, shadowOf(games).getNextStartedActivity());
        IndicatorSeekBar fps = quality.findViewById(R.id.fpsSeekBar);
        // A down and an up at the same x in the middle of the frame-rate bar select its middle
        // step, which the test expects to be 50.
        float middle = fps.getWidth() / 2f;
        fps.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, 10, 0));
        fps.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, middle, 10, 0));

        assertEquals(50, PrefUtils.getActivity(context).getValueFps());
        String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The new file starts with the R.string.xkcms text followed directly by the kept header.
        assertTrue(written.startsWith(context.getString(R.string.xkcms) + "\n[BackUp DeviceProfile]"));
        for (String key : keys) {
            // Each of the four key lines must now end in 4A49, and no copy with the old 4B49
            // suffix may remain.
            assertTrue(written.contains("+CVars=" + key + "4A49\n"));
            assertFalse(written.contains("+CVars=" + key + "4B49"));
        }
        assertFalse(written.contains("old block"));
        // The non-entry comment line must still directly follow the last rewritten key line.
        assertTrue(written.contains("4A49\n" + comment));
    }

    @Test
    public void rescanAfterADayKeepsTheChosenGames() {
        install("game.one", "Game One");
        install("app.two", "App Two");
        openFromMain();
        choose("game.one");
        install("app.new", "App New");
        // Sets timecreate to 25 hours ago, i.e. 25 * 60 * 60 * 1000 = 90,000,000 ms back, which is
        // more than a day and makes the next open rescan.
        SharedPref.putKeyLong(context, "timecreate", System.currentTimeMillis() - 25L * 60 * 60 * 1000);

        AccelerateGameActivity games = openFromMain();

        assertEquals(List.of("Game One", context.getString(R.string.add_game)), cellNames(grid(games)));
        List<String> stored = new ArrayList<>();
        for (AcclerateGameItem item : new MemoryHelper(context).getListAppGame(context)) {
            stored.add(item.packageName + "=" + item.isChecked);
        }
        // After the rescan the chosen game stays checked, and both the old and the newly installed
        // apps are stored unchecked.
        assertTrue(stored.containsAll(List.of("game.one=true", "app.two=false", "app.new=false")));
        // The rescan also resets timecreate to roughly now, within one minute.
        assertTrue(System.currentTimeMillis() - SharedPref.getKeyLong(context, "timecreate") < 60_000);
    }

    @Test
    public void performanceRatingFollowsFreeRamThresholds() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Each case pairs free memory in MiB, out of 100 MiB total, with a rating index: 67 gives
        // high, 66 and 31 give medium, 30 gives the third rating, so the bounds lie at 66/67 and
        // 30/31.
        long[][] cases = {{67, 0}, {66, 1}, {31, 1}, {30, 2}};
        // The third rating is compared against the literal text "Low" rather than a string
        // resource.
        String[] ratings = {context.getString(R.string.high), context.getString(R.string.medium), "Low"};
        for (long[] c : cases) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            info.totalMem = 100L * 1024 * 1024;
            info.availMem = c[0] * 1024 * 1024;
            shadowOf(am).setMemoryInfo(info);
            // A new screen is opened for each case so it reads the memory info just set.
            AccelerateGameActivity games = openFromMain();
            assertEquals(ratings[(int) c[1]], ((TextView) games.findViewById(R.id.tv_performance)).getText().toString());
            // Free memory is shown as a percentage of the total, e.g. 66 MiB of 100 MiB shows " :
            // 66%".
            assertEquals(" : " + c[0] + "%", ((TextView) games.findViewById(R.id.tv_ram_percent)).getText().toString());
        }
    }
}
