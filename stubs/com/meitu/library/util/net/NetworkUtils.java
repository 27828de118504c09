/*
 * Stand-in for the maker's library class com.meitu.library.util.net.NetworkUtils, which cannot be
 * had: network availability is NetworkState's.
 */
package com.meitu.library.util.net;

import android.content.Context;

import com.meitu.library.network.state.NetworkState;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        return NetworkState.isAvailable(context);
    }
}
