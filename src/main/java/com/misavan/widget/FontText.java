/*
 * A TextView whose typeface is loaded from assets as fonts/<name>.ttf, with the name chosen by an
 * integer attribute of the FontText styleable, matched to the font enum by position. Its
 * one-argument setTextSize works in dp. Each constructor runs init, passing null attributes when
 * created from code.
 */
package com.misavan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.misavan.R;

public class FontText extends AppCompatTextView {

    /**
     * Declaration order matters, because the attribute value is an index into values(): 0 is
     * HNlight and 4 is roboto, which loads fonts/roboto.ttf. Reordering changes the font that
     * existing layouts get.
     */
    private enum font {
        HNlight,
        HNlightitalic,
        HNultralight,
        HNultralightitalic,
        roboto,
        robotobold,
        robotomedium,
        robotolight,
        robotothin,
        clock
    }

    public FontText(Context context) {
        super(context);
        init(context, null);
    }

    public FontText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FontText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        // Without attributes i stays 0, so views created in code use HNlight.
        int i = 0;
        if (attrs != null) {
            TypedArray typedArray = null;
            try {
                typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontText);
                // Reads the first attribute of the FontText styleable, defaulting to 0.
                i = typedArray.getInt(0, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
                // If reading attributes fails, the view keeps its default typeface; finally still
                // recycles the array.
                return;
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        }
        // An index outside the enum range throws ArrayIndexOutOfBoundsException, and a missing
        // asset file makes createFromAsset throw.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + font.values()[i].name() + ".ttf");
        setTypeface(typeface);
    }

    @Override
    public void setTextSize(float size) {
        // Sizes set this way are in dp, so unlike the default sp they ignore the user's font
        // scale.
        super.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

}
