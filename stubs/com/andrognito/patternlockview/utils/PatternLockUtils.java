// Working replacement of the PatternLockView library's utilities, written for this project from its
// callers (the app-lock screens, which store and compare the string).
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    private PatternLockUtils() {
    }

    /**
     * One digit per dot, in drawing order: row * columns + column. The same pattern always gives
     * the same string, and two different patterns give different strings.
     */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            builder.append(dot.getRow() * PatternLockView.SIZE + dot.getColumn());
        }
        return builder.toString();
    }
}
