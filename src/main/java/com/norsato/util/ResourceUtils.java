/*
 * Looks up a string through the application context, so callers need no context of their own.
 */
package com.norsato.util;

import com.meitu.library.application.BaseApplication;

public class ResourceUtils {
    public static String getString(int resId) {
        return BaseApplication.getApplication().getString(resId);
    }
}
