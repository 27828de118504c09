/*
 * Creates a new main-looper Handler on each call, so posted work runs on the UI thread.
 */
package com.norsato.util;

import android.os.Handler;
import android.os.Looper;

/** The main thread's handler. */
public class UiHandler {
    public static Handler get() {
        return new Handler(Looper.getMainLooper());
    }
}
