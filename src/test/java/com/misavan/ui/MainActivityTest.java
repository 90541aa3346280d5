package com.misavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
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
import org.robolectric.shadows.ShadowSettings;

/** Issue 4: the start screen; issue 13: the first run. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private MainActivity startAfterFirstRun(Intent intent) {
        app.getSharedPreferences("App", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String startedClass(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listsTheSevenFunctionsAndACardOpensItsScreen() {
        MainActivity main = startAfterFirstRun(null);
        ViewGroup cards = main.findViewById(R.id.ll_list_function);
        assertEquals(7, cards.getChildCount());
        assertEquals(app.getString(R.string.commonfun_item_killvirus),
                ((TextView) cards.getChildAt(0).findViewById(R.id.tv_virus_title)).getText().toString());
        assertEquals(app.getString(R.string.commonfun_item_gameacc),
                ((TextView) cards.getChildAt(5).findViewById(R.id.tv_virus_title)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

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

    @Test
    public void firstRunShowsSplashWhoseStartEndsItAndAsksForUsageAccess() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent splashIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());

        ShadowSettings.setCanDrawOverlays(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        splash.findViewById(R.id.tv_start_btn).performClick();

        assertFalse(app.getSharedPreferences("App", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
        assertTrue(splash.isFinishing());
        Intent usage = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.getAction());
        // The settings screen is opened once, not twice.
        assertNull(shadowOf(splash).getNextStartedActivity());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void withoutOverlayPermissionTheGuideAsksForItFirst() {
        ShadowSettings.setCanDrawOverlays(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tv_start_btn).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aReminderExtraOpensItsTool() {
        Intent clean = new Intent(app, MainActivity.class).putExtra("clean", true);
        app.getSharedPreferences("App", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, clean).setup();
        assertEquals(JunkCleanActivity.class.getName(), startedClass(controller.get()));

        controller.newIntent(new Intent(app, MainActivity.class).putExtra("ram_booster", true));
        assertEquals(ManageMemoryActivity.class.getName(), startedClass(controller.get()));
    }
}
