/*
 * Stand-in for the maker's library class com.meitu.library.util.display.DisplayUtils, which cannot
 * be had: dp to pixels on the screen's density.
 */
package com.meitu.library.util.display;

import android.content.res.Resources;

public class DisplayUtils {
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
