/*
 * Converts a density-independent size to whole device pixels using the given resources' display
 * metrics.
 */
package com.norsarex.utilities;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
    /**
     * Get pixels from dp
     */
    public static int dpToPx(Resources res, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                res.getDisplayMetrics());
    }
}
