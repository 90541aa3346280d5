/*
 * Drives the app lock feature end to end under Robolectric. It covers opening the feature from the
 * main screen's card, setting a pattern after the overlay permission, passing the pattern gate
 * into the locked-app list, the settings, the lock screen that AppLockService's thread starts, and
 * the security answer. Helpers send synthetic touches to the pattern view, register fake launcher
 * apps and usage stats, and poll for activities the service starts from its own thread. setUp
 * resets static state before each test because all tests share one JVM, and tearDown destroys any
 * service a test started.
 */
package com.misavan.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.misavan.R;
import com.misavan.module.applock.ui.AppLockActivity;
import com.misavan.module.applock.ui.AppLockConfigActivity;
import com.misavan.module.applock.ui.AppLockSettingActivity;
import com.misavan.module.applock.ui.ChangePassActivity;
import com.misavan.module.applock.ui.ChangeQuestionActivity;
import com.misavan.module.applock.ui.LockActivity;
import com.misavan.module.applock.ui.LockHomeActivity;
import com.misavan.module.applock.util.AppLockUtil;
import com.misavan.service.AppLockService;
import com.misavan.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** App lock (issue 10): setup, gate and list, settings, and the lock screen the service opens. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private static final String BANK = "com.example.bank";

    private Application context;
    private ServiceController<AppLockService> service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Marks the first run as done so MainActivity doesn't open the splash. Otherwise the next
        // started activity would be the splash instead of the card's target.
        context.getSharedPreferences("App", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        // Static state outlives a test: the singleton keeps the first test's preferences.
        ReflectionHelpers.setStaticField(AppLockUtil.class, "appLockUtil", null);
        // AppLockService's static fields keep their values from earlier tests in the same JVM, so
        // each test starts from these fixed values.
        ReflectionHelpers.setStaticField(AppLockService.class, "lastPackage", "");
        AppLockService.isLock = false;
        AppLockService.isOpen = false;
        // The overlay permission is granted by default; the tests that need it missing turn it off
        // themselves.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // Destroying the service ends its watching thread, so the next test doesn't see it.
        if (service != null) service.destroy();
    }

    private AppLockUtil util() {
        return AppLockUtil.getInstance(context);
    }

    /** Taps the app lock card on the main screen and opens what it starts. */
    private Activity openFromCard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout cards = main.findViewById(R.id.ll_list_function);
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView title = cards.getChildAt(i).findViewById(R.id.tv_virus_title);
            // The card is matched by its title text rather than its position. If no card matches,
            // nothing is clicked and the next line fails on a null intent.
            if (context.getString(R.string.app_lock).contentEquals(title.getText())) {
                cards.getChildAt(i).performClick();
            }
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        // Builds whatever the card started. That depends on the stored pattern and the overlay
        // grant: the setup screen or the gate, so callers cast to the screen they expect.
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        return (Class<? extends Activity>) ReflectionHelpers.loadClass(
                AppLockTest.class.getClassLoader(), intent.getComponent().getClassName());
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is asserted before the activity is built, so reaching a wrong screen fails
        // here with both class names shown.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Draws through the given cells (0..8, row by row) of the screen's pattern view. */
    private static void draw(Activity activity, int... cells) {
        View view = activity.findViewById(R.id.pattern_lock_view);
        // A zero width means layout hasn't run yet, and every touch would then land at 0,0.
        assertTrue(view.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int k = 0; k < cells.length; k++) {
            // Cell k maps to the centre of its ninth of the view: column k % 3, row k / 3. For
            // example, cell 5 on a 300x300 view gives x = 2.5 * 300 / 3 = 250 and y = 1.5 * 100 =
            // 150.
            x = (cells[k] % 3 + 0.5f) * view.getWidth() / 3;
            y = (cells[k] / 3 + 0.5f) * view.getHeight() / 3;
            // The first cell sends ACTION_DOWN and the rest ACTION_MOVE, all with one time stamp.
            // The UP at the last point then ends the pattern.
            touch(view, t, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, t, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(View view, long t, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Events from obtain come from a pool, so each one is recycled once it has been
        // dispatched.
        event.recycle();
    }

    private void addLauncherApp(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        // This label is the name the list rows show, and names and checkBoxOf look rows up by it.
        info.activityInfo.nonLocalizedLabel = label;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        // The app is registered for the MAIN/LAUNCHER query, so it appears wherever the app
        // queries launcher activities.
        Intent launcher = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher, info);
    }

    private static List<String> names(AppLockActivity list) {
        ListView lv = list.findViewById(R.id.lv_app_lock);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Rows are built through the adapter instead of read from the ListView's children, so
            // rows that are off screen count too.
            View row = lv.getAdapter().getView(i, null, lv);
            names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static CheckBox checkBoxOf(AppLockActivity list, String name) {
        ListView lv = list.findViewById(R.id.lv_app_lock);
        // An unknown name gives index -1, so getView fails rather than returning some other row.
        View row = lv.getAdapter().getView(names(list).indexOf(name), null, lv);
        return row.findViewById(R.id.cb_select_all);
    }

    /** Makes the package the most recently used one, as usage stats report it. */
    private void bringToFront(String pkg, long lastTimeUsed) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        ShadowUsageStatsManager shadow = shadowOf(usm);
        // The first and last time stamps span all time, so any query window includes this entry. A
        // higher lastTimeUsed marks a more recent use, and each call adds a new entry.
        shadow.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE)
                .setLastTimeUsed(lastTimeUsed).build());
    }

    /** Waits for the service's thread to start an activity. */
    private Intent awaitStartedActivity() throws InterruptedException {
        // Tries up to 100 times, 50 ms apart (about five seconds), then gives up with null.
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(context).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(50);
        }
        return null;
    }

    /** Answers the security question the status text opens. */
    private static void answer(Activity activity, String text) {
        activity.findViewById(R.id.tv_status).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so that work posted by the positive button happens before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText findEditText(View view) {
        // Searches depth-first and returns the first EditText found, or null if there is none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private AppLockActivity openListThroughGate() {
        LockHomeActivity gate = (LockHomeActivity) openFromCard();
        // Cells 0, 1, 2 are the top row, which the tests store as "012".
        draw(gate, 0, 1, 2);
        return next(gate, AppLockActivity.class);
    }

    @Test
    public void setupAsksForOverlayThenStoresPatternDrawnTwice() {
        ShadowSettings.setCanDrawOverlays(false);
        AppLockConfigActivity config = (AppLockConfigActivity) openFromCard();
        assertEquals(View.VISIBLE, config.findViewById(R.id.ll_system_overlay).getVisibility());
        config.findViewById(R.id.bt_system_overlay).performClick();
        // The request goes out for a result; its intent is checked, then handed back as RESULT_OK
        // once the overlay is allowed.
        Intent ask = shadowOf(config).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals("package:" + context.getPackageName(), ask.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(config).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(View.GONE, config.findViewById(R.id.ll_system_overlay).getVisibility());
        // Once the overlay is granted, the screen swaps the overlay step for the set-pattern step.
        assertEquals(View.VISIBLE, config.findViewById(R.id.ll_set_pass).getVisibility());

        config.findViewById(R.id.bt_set_pass).performClick();
        ChangePassActivity change = next(config, ChangePassActivity.class);
        draw(change, 0, 1, 2);
        change.findViewById(R.id.tv_next).performClick();
        // The pattern is drawn, confirmed with tv_next, then drawn again, and is stored as its
        // cell digits.
        draw(change, 0, 1, 2);
        assertEquals("012", util().getPatternPass());
        assertTrue(change.isFinishing());
    }

    @Test
    public void onMarshmallowAStoredPatternWaitsForTheOverlayToo() {
        util().setPatternPass("012");
        ShadowSettings.setCanDrawOverlays(false);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to M through reflection and restored in finally, so later tests see the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            AppLockConfigActivity config = (AppLockConfigActivity) openFromCard();
            assertEquals(View.VISIBLE, config.findViewById(R.id.ll_system_overlay).getVisibility());
            config.findViewById(R.id.bt_system_overlay).performClick();
            ShadowSettings.setCanDrawOverlays(true);
            // Handed to the activity's result registry: the shadow's own delivery follows the API level.
            config.getActivityResultRegistry().dispatchResult(
                    shadowOf(config).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, null);
            // With a pattern already stored, a granted overlay leads straight to the list.
            next(config, AppLockActivity.class);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void gateOpensListWhereTickingLocksAndLeavingStartsService() {
        util().setPatternPass("012");
        addLauncherApp(BANK, "Bank");
        LockHomeActivity gate = (LockHomeActivity) openFromCard();
        // The fingerprint stand-in reports no sensor, so only the pattern and the answer remain.
        assertEquals(View.GONE, gate.findViewById(R.id.iv_fingerprint).getVisibility());
        // A wrong pattern (the left column) starts nothing; the right one opens the list and
        // finishes the gate.
        draw(gate, 0, 3, 6);
        assertNull(shadowOf(gate).getNextStartedActivity());
        draw(gate, 0, 1, 2);
        ActivityController<AppLockActivity> list = Robolectric.buildActivity(AppLockActivity.class,
                shadowOf(gate).getNextStartedActivity()).setup();
        assertTrue(gate.isFinishing());

        checkBoxOf(list.get(), "Bank").performClick();
        assertTrue(util().isLocked(BANK));
        // The counter shows the locked string followed by the number of ticked apps.
        assertEquals(context.getString(R.string.locked) + " 1",
                ((TextView) list.get().findViewById(R.id.tv_locked)).getText().toString());
        // Leaving the list with an app locked starts AppLockService. After the last one is
        // unticked, leaving stops it.
        list.pause().stop();
        assertEquals(AppLockService.class.getName(),
                shadowOf(context).peekNextStartedService().getComponent().getClassName());

        list.restart().resume();
        checkBoxOf(list.get(), "Bank").performClick();
        assertFalse(util().isLocked(BANK));
        list.pause().stop();
        assertEquals(AppLockService.class.getName(),
                shadowOf(context).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void settingsChangePatternSetAnswerAndSwitchFingerprint() {
        util().setPatternPass("012");
        AppLockActivity list = openListThroughGate();
        list.findViewById(R.id.tv_setting).performClick();
        AppLockSettingActivity settings = next(list, AppLockSettingActivity.class);

        settings.findViewById(R.id.ll_change_pass).performClick();
        ChangePassActivity change = next(settings, ChangePassActivity.class);
        // Changing the pattern asks for the old pattern first, then the new one twice, with
        // tv_next between the two draws.
        draw(change, 0, 1, 2);
        draw(change, 0, 3, 6);
        change.findViewById(R.id.tv_next).performClick();
        draw(change, 0, 3, 6);
        assertEquals("036", util().getPatternPass());

        settings.findViewById(R.id.ll_question).performClick();
        ChangeQuestionActivity question = next(settings, ChangeQuestionActivity.class);
        ((EditText) question.findViewById(R.id.et_answer)).setText("pho");
        question.findViewById(R.id.bt_ok).performClick();
        assertEquals("pho", util().getSecurityAnswer());
        assertTrue(question.isFinishing());

        SwitchCompat fingerprint = settings.findViewById(R.id.sc_fingerprint);
        // Fingerprint is enabled by default, and one click stores it as off.
        assertTrue(fingerprint.isChecked());
        fingerprint.performClick();
        assertFalse(util().isEnableFingerprint());
    }

    @Test
    public void serviceLocksAppInFrontUntilRightPatternAndAgainAfterAnotherApp() throws Exception {
        util().setPatternPass("012");
        util().setLock(BANK, true);
        // The usage time of 1000 makes BANK the app in front when the service looks.
        bringToFront(BANK, 1000);
        service = Robolectric.buildService(AppLockService.class).create();
        service.startCommand(0, 1);

        Intent lock = awaitStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(BANK, lock.getStringExtra("packagename"));
        ActivityController<LockActivity> screen = Robolectric.buildActivity(LockActivity.class, lock).setup();
        // A wrong pattern keeps the lock screen open; the right one finishes it.
        draw(screen.get(), 0, 4, 8);
        assertFalse(screen.get().isFinishing());
        draw(screen.get(), 0, 1, 2);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();

        // Let through while it stays in front; locked again once another app came in between.
        Thread.sleep(1200);
        // Nothing starts while BANK stays in front. Another app used at 2000, then BANK at 3000,
        // makes the service lock BANK again.
        assertNull(shadowOf(context).getNextStartedActivity());
        bringToFront("com.example.other", 2000);
        Thread.sleep(1200);
        bringToFront(BANK, 3000);
        Intent again = awaitStartedActivity();
        assertNotNull(again);
        assertEquals(LockActivity.class.getName(), again.getComponent().getClassName());
    }

    private static int watchingThreads() {
        int n = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                // A thread counts once if any frame belongs to AppLockService or one of its nested
                // classes, matched by name prefix.
                if (frame.getClassName().startsWith(AppLockService.class.getName())) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    @Test
    public void serviceRunsOneWatchingThreadThatEndsWhenItStops() throws Exception {
        service = Robolectric.buildService(AppLockService.class).create();
        // Three start commands must still leave only one watching thread.
        service.startCommand(0, 1).startCommand(0, 2).startCommand(0, 3);
        Thread.sleep(300);
        assertEquals(1, watchingThreads());
        service.destroy();
        service = null;
        // Polls up to 40 times, 50 ms apart, for the thread to end after destroy.
        for (int i = 0; i < 40 && watchingThreads() > 0; i++) Thread.sleep(50);
        assertEquals(0, watchingThreads());
    }

    @Test
    public void backFromLockScreenGoesHomeAndLeavingEndsIt() throws Exception {
        LockActivity screen = Robolectric.buildActivity(LockActivity.class,
                new Intent(context, LockActivity.class).putExtra("packagename", BANK)).setup().get();
        screen.onBackPressed();
        // Back goes to the home screen rather than back into the locked app. FLAG_NO_HISTORY from
        // the manifest ends the screen once the user leaves it.
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, LockActivity.class), 0);
        assertNotEquals(0, info.flags & ActivityInfo.FLAG_NO_HISTORY);
    }

    @Test
    public void wrongOldPatternKeepsPattern() {
        util().setPatternPass("012");
        ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
        draw(change, 0, 4, 8);
        draw(change, 0, 3, 6);
        // An old pattern that doesn't match keeps tv_next hidden and leaves the stored pattern
        // unchanged.
        assertEquals(View.GONE, change.findViewById(R.id.tv_next).getVisibility());
        assertEquals("012", util().getPatternPass());
    }

    @Test
    public void twoDifferentNewPatternsAreNotStored() {
        ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
        draw(change, 0, 1, 2);
        change.findViewById(R.id.tv_next).performClick();
        draw(change, 0, 3, 6);
        // When the confirmation differs, the stored pattern stays "", the screen stays open and
        // the status shows the incorrect-pattern text.
        assertEquals("", util().getPatternPass());
        assertFalse(change.isFinishing());
        assertEquals(context.getString(R.string.incorrect_pattern),
                ((TextView) change.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void answerUnlocksOnlyWhenOneIsSet() {
        util().setPatternPass("012");
        LockHomeActivity gate = Robolectric.buildActivity(LockHomeActivity.class).setup().get();
        // With no answer set, even an empty answer unlocks nothing.
        answer(gate, "");
        assertNull(shadowOf(gate).getNextStartedActivity());

        util().setSecurityAnswer("pho");
        answer(gate, "bun");
        assertNull(shadowOf(gate).getNextStartedActivity());
        answer(gate, "pho");
        assertEquals(AppLockActivity.class.getName(),
                shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        // The gate opens the list only; it lets no locked app through.
        assertFalse(AppLockService.isOpen);

        LockActivity screen = Robolectric.buildActivity(LockActivity.class,
                new Intent(context, LockActivity.class).putExtra("packagename", BANK)).setup().get();
        // The answer on the lock screen sets isOpen, which lets the locked app through.
        answer(screen, "pho");
        assertTrue(screen.isFinishing());
        assertTrue(AppLockService.isOpen);
    }

    @Test
    public void lockedAppsSortFirstThenByNameWithoutAccents() {
        List<String> mine = Arrays.asList("Zalo", "Đồng hồ", "camera", "Ảnh", "Bản đồ");
        for (String label : mine) addLauncherApp("com.example." + mine.indexOf(label), label);
        // "com.example.0" is "Zalo", so the locked app leads the list even though its name sorts
        // last.
        util().setLock("com.example.0", true);
        List<String> names = names(Robolectric.buildActivity(AppLockActivity.class).setup().get());
        // retainAll drops any other launcher apps the environment reports and keeps the order of
        // the rest.
        names.retainAll(mine);
        // After the locked app, the rest are compared as if without accents or case: Ảnh, Bản đồ,
        // camera, Đồng hồ.
        assertEquals(Arrays.asList("Zalo", "Ảnh", "Bản đồ", "camera", "Đồng hồ"), names);
    }
}
