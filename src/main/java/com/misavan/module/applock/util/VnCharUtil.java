package com.misavan.module.applock.util;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * Strips Vietnamese (and other Latin) accents so app labels sort by their base letters.
 */
public class VnCharUtil {

    private static final Pattern MARKS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    public static String removeAccent(String s) {
        // NFD splits each accented letter into its base letter and its marks; đ/Đ have no
        // decomposition, so they are mapped by hand.
        String decomposed = Normalizer.normalize(s, Normalizer.Form.NFD);
        return MARKS.matcher(decomposed).replaceAll("").replace('đ', 'd').replace('Đ', 'D');
    }
}
