/*
 * Robolectric tests that drive MainActivity and SplashActivity through their real views and check
 * which screen each click or extra starts, by reading the intents that the activity shadows
 * record. The tests that build MainActivity after the first run write "isFirstRun" = false into
 * the "App" preferences beforehand. The test that leaves the flag unset follows the splash
 * instead: its start button, the overlay and usage-access settings screens it asks for, the guide
 * window it lays over them, and its end. The two tests after it build SplashActivity directly.
 */
package com.misavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misavan.R;
import com.misavan.module.deepclean.ui.DeepCleanActivity;
import com.misavan.module.junk.ui.JunkCleanActivity;
import com.misavan.module.manageApp.ManageApplicationActivity;
import com.misavan.module.memory.ui.ManageMemoryActivity;
import com.misavan.module.virus.ScanVirusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** Issue 4: the start screen; issues 13 and 16: the first run. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application. Its "App" preferences are the ones the activities read, and the
     * tests that write them do so before building an activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * commit() writes synchronously, so the flag is stored before setup() runs onCreate. Without
     * it MainActivity would start SplashActivity, as the first-run test shows.
     */
    private MainActivity startAfterFirstRun(Intent intent) {
        app.getSharedPreferences("App", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * getNextStartedActivity takes the oldest recorded start off the shadow's queue, so successive
     * calls read successive starts. It gives null when nothing was started, and this then fails
     * with a NullPointerException rather than an assertion.
     */
    private static String startedClass(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listsTheSevenFunctionsAndACardOpensItsScreen() {
        MainActivity main = startAfterFirstRun(null);
        // One child per function card. The test relies on index 0 being the antivirus, 2 the RAM
        // booster and 5 the game accelerator.
        ViewGroup cards = main.findViewById(R.id.ll_list_function);
        assertEquals(7, cards.getChildCount());
        assertEquals(app.getString(R.string.commonfun_item_killvirus),
                ((TextView) cards.getChildAt(0).findViewById(R.id.tv_virus_title)).getText().toString());
        assertEquals(app.getString(R.string.commonfun_item_gameacc),
                ((TextView) cards.getChildAt(5).findViewById(R.id.tv_virus_title)).getText().toString());
        // Nothing is started at launch, which also shows that the cleared first-run flag keeps the
        // splash away.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Both the whole card (child 0) and the action text inside a card (child 2) open that
        // card's screen.
        cards.getChildAt(0).performClick();
        assertEquals(ScanVirusActivity.class.getName(), startedClass(main));
        cards.getChildAt(2).findViewById(R.id.tv_virus_action).performClick();
        assertEquals(ManageMemoryActivity.class.getName(), startedClass(main));
    }

    @Test
    public void entriesOpenDeepCleanAppManagerAndSettings() {
        MainActivity main = startAfterFirstRun(null);
        main.findViewById(R.id.ll_deep_clean).performClick();
        assertEquals(DeepCleanActivity.class.getName(), startedClass(main));
        main.findViewById(R.id.ll_manage_app).performClick();
        assertEquals(ManageApplicationActivity.class.getName(), startedClass(main));
        main.findViewById(R.id.tv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), startedClass(main));
    }

    /** The permission guide drawn over other apps, or null. */
    private static View guide(Activity activity) {
        // Robolectric's window-manager shadow lists the views added to it, which include windows
        // drawn over other apps.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            // The guide is told apart by its close button, and the first view that holds one is
            // returned.
            if (view.findViewById(R.id.iv_close) != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void firstRunSplashAsksForTheOverlayThenUsageAccessWithTheGuideAndEnds() {
        // With no flag stored, MainActivity sends the user to the splash first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent splashIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());

        // The overlay permission is reported as refused, so the start button must ask for it.
        ShadowSettings.setCanDrawOverlays(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        splash.findViewById(R.id.tv_start_btn).performClick();
        // The flag is cleared as soon as the button is tapped, before either permission is
        // settled, so the MainActivity built at the end starts nothing.
        assertFalse(app.getSharedPreferences("App", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
        Intent overlay = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertFalse(splash.isFinishing());

        // The permission is granted while the settings screen is away. The settings screens are
        // answered with RESULT_CANCELED here, so the splash is expected to move on by the
        // permission it finds, not by the result code.
        ShadowSettings.setCanDrawOverlays(true);
        shadow.receiveResult(overlay, Activity.RESULT_CANCELED, null);
        Intent usage = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.getAction());
        // The settings screen is opened once, not twice.
        assertNull(shadow.getNextStartedActivity());
        // While usage access is being asked for, the guide window sits over the settings screen.
        assertNotNull(guide(splash));
        assertFalse(splash.isFinishing());

        // Coming back from usage access removes the guide and ends the splash.
        shadow.receiveResult(usage, Activity.RESULT_CANCELED, null);
        assertNull(guide(splash));
        assertTrue(splash.isFinishing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void theSplashEndsWhenTheOverlayIsStillRefused() {
        // Here the overlay stays refused through the return, so no usage-access request follows
        // and the splash just finishes.
        ShadowSettings.setCanDrawOverlays(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tv_start_btn).performClick();
        Intent overlay = shadowOf(splash).getNextStartedActivity();
        shadowOf(splash).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aGuideClosedByItsButtonLetsTheReturnFromUsageAccessEndTheSplash() {
        // With the overlay already allowed, the first tap goes straight to usage access.
        ShadowSettings.setCanDrawOverlays(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tv_start_btn).performClick();
        Intent usage = shadowOf(splash).getNextStartedActivity();
        View guide = guide(splash);
        guide.findViewById(R.id.iv_close).performClick();
        // the window manager lets the closed guide go on its next pass
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(guide(splash));

        shadowOf(splash).receiveResult(usage, Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
        // the hand of the guide closed before it moved stays still
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.view_check_round).getVisibility());
    }

    @Test
    public void aReminderExtraOpensItsTool() {
        Intent clean = new Intent(app, MainActivity.class).putExtra("clean", true);
        // The flag is written before setup, so the splash does not take the place of the tool the
        // extra asks for.
        app.getSharedPreferences("App", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, clean).setup();
        assertEquals(JunkCleanActivity.class.getName(), startedClass(controller.get()));

        // newIntent hands the second intent to the running activity through onNewIntent, so an
        // extra also works when MainActivity is already open.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("ram_booster", true));
        assertEquals(ManageMemoryActivity.class.getName(), startedClass(controller.get()));
    }
}
