/*
 * Robolectric tests for a size-formatting helper and three custom widgets. Each widget is built on
 * its own, laid out at exact sizes or drawn, and its measured size, its callbacks or its pixels
 * are checked.
 */
package com.misavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.misavan.utils.SetupDimention;
import com.misavan.widget.FitSystemWindowsLinearLayout;
import com.misavan.widget.WaveProgressBar;
import com.misavan.widget.WheelProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Issue 23: rules of the size text and the widgets the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * EXACTLY specs demand the given size, so any other measured size comes from the widget's own
     * onMeasure.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void aSizeKeepsItsFraction() {
        TextView number = new TextView(app);
        TextView unit = new TextView(app);
        // 1536 bytes is 1536 / 1024 = 1.5 KB. The number and the unit go into separate views.
        new SetupDimention().checkTypeByte(1536, number, unit);
        assertEquals("1.5 KB", number.getText() + " " + unit.getText());
    }

    @Test
    public void theWheelKeepsItsSizeThroughRepeatedLayouts() {
        WheelProgressBar wheel = new WheelProgressBar(app, Robolectric.buildAttributeSet().build());
        layOut(wheel, 300, 200);
        // A one-pixel change in between must not leave the wheel at 199. It measures as a 200 ×
        // 200 square, the smaller side, even though the width spec was an exact 300.
        layOut(wheel, 300, 199);
        layOut(wheel, 300, 200);
        assertEquals(200, wheel.getMeasuredWidth());
        assertEquals(200, wheel.getMeasuredHeight());
    }

    @Test
    public void theStatusBarLayoutTakesAColourAndFiresOncePerBackPress() {
        FitSystemWindowsLinearLayout layout = new FitSystemWindowsLinearLayout(app);
        layout.setStatusBarColor(0xFF2196F3);
        // A one-element array, so the lambda can change the count.
        int[] fired = {0};
        layout.setTouchEven(() -> fired[0]++);
        // A full press (down, then up) must call the listener once, not once per event.
        layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, fired[0]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWaveShowsItsLevelInsideTheSmallerSide() {
        WaveProgressBar wave = new WaveProgressBar(app);
        wave.setProgressValue(40);
        layOut(wave, 300, 200);
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(picture));
        // Water fills the circle up to 40 %, and the circle fits the 200 px height.
        assertNotEquals(0, picture.getPixel(150, 190));
        // The circle spans x 50–250 and y 0–200. Water at 40 % reaches from y 120 to 200, so (150,
        // 20) above it and (30, 150) left of the circle stay transparent.
        assertEquals(0, picture.getPixel(150, 20));
        assertEquals(0, picture.getPixel(30, 150));
    }
}
