/*
 * Robolectric tests for SafeResultActivity, the screen shown after a junk clean, a RAM boost,
 * battery saving or CPU cooling. The task is named by an extra whose key and value are the same.
 * The helper opens the screen and steps the main looper until its list of function cards appears.
 * The tests then check the header texts, the order of the cards, what a card's button starts, and
 * the one-time rate card.
 */
package com.misavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misavan.R;
import com.misavan.module.virus.ScanVirusActivity;
import com.misavan.utils.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 13: the result screen after junk, RAM, battery and CPU. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The extra's value repeats its key, for example "cpu_cooler" → "cpu_cooler".
     */
    private SafeResultActivity showResult(String extra) {
        SafeResultActivity result = Robolectric.buildActivity(SafeResultActivity.class,
                new Intent(app, SafeResultActivity.class).putExtra(extra, extra)).setup().get();
        // The list appears only after delayed work, so the loop moves the looper's clock on in 100
        // ms steps until sv_function is visible. The limit is ten seconds of wall time, not of
        // looper time, and if it is reached the screen is returned as it is and the checks that
        // follow fail.
        long end = System.currentTimeMillis() + 10000;
        while (result.findViewById(R.id.sv_function).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return result;
    }

    private static String text(SafeResultActivity result, int id) {
        return ((TextView) result.findViewById(id)).getText().toString();
    }

    /**
     * Titles are read in the order the cards were added.
     */
    private static List<String> cardTitles(SafeResultActivity result) {
        ViewGroup cards = result.findViewById(R.id.ll_list_function);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            titles.add(((TextView) cards.getChildAt(i).findViewById(R.id.tv_virus_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void eachTaskShowsItsTextAndTheFourLeastUsedFunctions() {
        // The junk result reads its size from this key. The screen shows it followed by the
        // size_file_junk text and then removes the key, as checked just below.
        SharedPref.putKey(app, "sizeFile", "12 MB");
        SafeResultActivity junk = showResult("memory_junk");
        // By the time the list shows, the animation is gone and the header has taken its place.
        assertEquals(View.GONE, junk.findViewById(R.id.rl_animation).getVisibility());
        assertEquals(View.VISIBLE, junk.findViewById(R.id.ll_header).getVisibility());
        assertEquals(app.getString(R.string.junk_finish_cleaned), text(junk, R.id.tv_safe_center_title));
        assertEquals("12 MB " + app.getString(R.string.size_file_junk), text(junk, R.id.tv_success_clean));
        assertFalse(SharedPref.check(app, "sizeFile"));
        // In each of the four cases the antivirus card comes first and the card of the task just
        // done is absent.
        assertEquals(Arrays.asList(app.getString(R.string.commonfun_item_killvirus), app.getString(R.string.memory_speed_up),
                app.getString(R.string.commonfun_item_battery), app.getString(R.string.cpu_cooler)), cardTitles(junk));

        SafeResultActivity ram = showResult("memory_booster");
        assertEquals(app.getString(R.string.memory_junked), text(ram, R.id.tv_safe_center_title));
        assertEquals(app.getString(R.string.success_memory_booster), text(ram, R.id.tv_success_clean));
        assertEquals(Arrays.asList(app.getString(R.string.commonfun_item_killvirus), app.getString(R.string.commonfun_item_battery),
                app.getString(R.string.cpu_cooler), app.getString(R.string.commonfun_item_gameacc)), cardTitles(ram));

        SafeResultActivity battery = showResult("battery_saver");
        assertEquals(app.getString(R.string.battery_success), text(battery, R.id.tv_safe_center_title));
        assertEquals(app.getString(R.string.success_battery_saver), text(battery, R.id.tv_success_clean));
        assertEquals(Arrays.asList(app.getString(R.string.commonfun_item_killvirus), app.getString(R.string.cpu_cooler),
                app.getString(R.string.commonfun_item_gameacc), app.getString(R.string.app_lock)), cardTitles(battery));

        SafeResultActivity cpu = showResult("cpu_cooler");
        assertEquals(app.getString(R.string.success_cpu_cooler), text(cpu, R.id.tv_safe_center_title));
        assertEquals(Arrays.asList(app.getString(R.string.commonfun_item_killvirus), app.getString(R.string.commonfun_item_gameacc),
                app.getString(R.string.app_lock), app.getString(R.string.junk_clean)), cardTitles(cpu));
    }

    @Test
    public void aCardOpensItsToolAndTheRateCardOpensTheStoreOnce() {
        // Clicking the action text on the first card starts the antivirus and finishes the result
        // screen.
        SafeResultActivity result = showResult("cpu_cooler");
        ((ViewGroup) result.findViewById(R.id.ll_list_function)).getChildAt(0)
                .findViewById(R.id.tv_virus_action).performClick();
        assertEquals(ScanVirusActivity.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());

        // The rate card is offered while this flag is true.
        assertTrue(SharedPref.getKeyBoolean(app, "is_need_rate"));
        result.findViewById(R.id.tv_rate).performClick();
        // The store is opened with a market: URI built from the app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(result).getNextStartedActivity().getDataString());
        // The click clears the flag, so the rate card is not offered again.
        assertFalse(SharedPref.getKeyBoolean(app, "is_need_rate"));
    }
}
