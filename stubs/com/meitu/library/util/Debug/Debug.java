/*
 * Stand-in for the maker's library class com.meitu.library.util.Debug.Debug, which cannot be had:
 * its log calls go to android.util.Log.
 */
package com.meitu.library.util.Debug;

import android.util.Log;

public class Debug {
    private static final String TAG = "Debug";

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logMessage(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
    }
}
