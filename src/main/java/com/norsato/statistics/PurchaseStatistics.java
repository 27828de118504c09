/*
 * Writes purchase and restore events to the log as info lines. All of them use one tag, which
 * StatisticsUserProperty also uses.
 */
package com.norsato.statistics;

import android.content.Context;

import com.meitu.library.util.Debug.Debug;

/**
 * Purchase and restore events, written to the log.
 */
public class PurchaseStatistics {
    /**
     * Package-visible so that StatisticsUserProperty logs under the same tag.
     */
    static final String TAG = "PurchaseStatistics";

    public static void logPurchase(String sku, String isNew, String recommendType) {
        Debug.logInfo(TAG, "purchase sku=" + sku + " isNew=" + isNew + " recommendType=" + recommendType);
    }

    /**
     * The context is accepted but never read; only sku and type reach the log.
     */
    public static void logRestore(Context context, String sku, String type) {
        Debug.logInfo(TAG, "restore sku=" + sku + " type=" + type);
    }
}
