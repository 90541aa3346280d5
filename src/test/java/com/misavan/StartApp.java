/*
 * Launches whichever activity the package manager reports as this app's launcher, under
 * Robolectric with native graphics, and lets queued main-thread work run. It then walks the
 * window's view tree to print the visible non-empty texts and draws the decor view into a PNG
 * under target. The class is found from the launch intent at run time, so it follows the manifest
 * rather than naming a screen.
 */
package com.misavan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of the README's start command (not a test; the default test run leaves it out): launches the
 * app's launcher activity under Robolectric, prints the texts its screen shows and saves a picture of it in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, postCreate, resume and visible, so the
        // decor view is attached and laid out.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs any posted main-thread tasks before the screen is read.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + launcher.getName() + "; the screen shows:");
        printTexts(root);
        // createBitmap throws if the decor view still has zero width or height.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target", "start-screen.png");
        // The result of mkdirs is ignored, so an already existing directory is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree, so the walk goes no deeper there.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // The walk is depth-first with children in index order, so the texts print in the
            // order they appear in the layout.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
