/*
 * Builds a one-line debug string from a SparseArray of SparseBooleanArray, in key-index order,
 * joining each key with its value's own toString text.
 */
package com.misavan.module.junk.utils;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

public class PrintSparseArrays {

    /**
     * Debug text of the checked children per group, e.g. "{2: {0=true, 1=false}}".
     */
    public static String sparseArrayToString(SparseArray<SparseBooleanArray> sparseArray) {
        StringBuilder builder = new StringBuilder("{");
        for (int i = 0; i < sparseArray.size(); i++) {
            // The separator goes before every entry except the first, so an empty array gives "{}"
            // and there is never a trailing comma.
            if (i > 0) builder.append(", ");
            builder.append(sparseArray.keyAt(i)).append(": ").append(sparseArray.valueAt(i));
        }
        return builder.append("}").toString();
    }
}
