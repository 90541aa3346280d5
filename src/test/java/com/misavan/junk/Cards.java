/*
 * Helpers for the tool tests open a screen by tapping its card on the main screen, follow the next
 * screen an activity started, and run the main looper while other threads work. start() clears the
 * first-run flag, builds MainActivity, clicks each card whose title equals the given string
 * resource, asserts the started screen's class and builds it through setup(); open() and next()
 * return the built activity instead of its controller.
 */
package com.misavan.junk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misavan.R;
import com.misavan.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts a tool the way the user does: by its card on the main screen. */
final class Cards {
    private Cards() {
    }

    /**
     * Returns the built activity; start() is used instead when a test needs the controller to
     * drive later lifecycle steps.
     */
    static <T extends Activity> T open(int titleRes, Class<T> screen) {
        return start(titleRes, screen).get();
    }

    static <T extends Activity> ActivityController<T> start(int titleRes, Class<T> screen) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("App", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup cards = main.findViewById(R.id.ll_list_function);
        // Clicks every card whose title matches; if none matches, no intent is queued and the
        // getComponent() call below throws a NullPointerException.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (((TextView) card.findViewById(R.id.tv_virus_title)).getText().toString().equals(app.getString(titleRes))) {
                card.performClick();
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The next screen an activity started, opened. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper, in steps of the given time, while work on other threads goes on. */
    static void idleUntil(BooleanSupplier done, Duration step) {
        // Allows 20 s of wall-clock time; each round sleeps 20 ms of real time so other threads
        // can progress, then advances the paused main looper by step, and the loop ends as soon as
        // done returns true.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
    }
}
