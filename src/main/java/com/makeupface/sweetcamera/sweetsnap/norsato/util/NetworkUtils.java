/*
 * Answers whether the device's active network is connected and of a given type, with shortcuts for
 * Wi-Fi and mobile.
 */
package com.makeupface.sweetcamera.sweetsnap.norsato.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /** True when the active network is of the given ConnectivityManager type and connected. */
    public static boolean isConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager or no active network both give false. For example, while mobile
        // data is the active network, isWifiConnected is false even if Wi-Fi is switched on.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == type;
    }
}
