/*
 * Asks the activity whether the app holds one permission and passes the platform's result code
 * straight back.
 */
package com.norsato.util;

import android.app.Activity;

public class PermissionUtils {
    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED. */
    public static int checkSelfPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }
}
