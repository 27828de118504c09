/*
 * Stand-in for the maker's library class com.meitu.library.h.e.c_2, which cannot be had:
 * a(Context) tells whether mobile data is connected, read from Android's ConnectivityManager.
 */
package com.meitu.library.h.e;

import android.content.Context;
import android.net.ConnectivityManager;

import com.makeupface.sweetcamera.sweetsnap.norsato.util.NetworkUtils;

public class c_2 {
    public static boolean a(Context context) {
        return NetworkUtils.isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }
}
