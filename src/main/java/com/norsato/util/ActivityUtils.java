/*
 * Tells whether an activity is null, finishing or destroyed, so callers can skip UI work on it.
 */
package com.norsato.util;

import android.app.Activity;

public class ActivityUtils {
    public static boolean isFinished(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
