/*
 * Keeps one shared instance whose setter logs a user property under PurchaseStatistics' tag
 * instead of storing it.
 */
package com.norsato.statistics;

import com.meitu.library.util.Debug.Debug;

/**
 * User properties for statistics, written to the log.
 */
public class StatisticsUserProperty {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final StatisticsUserProperty INSTANCE = new StatisticsUserProperty();

    public static StatisticsUserProperty getInstance() {
        return INSTANCE;
    }

    public void setPurchaseCount(String count) {
        Debug.logInfo(PurchaseStatistics.TAG, "user property purchase_count=" + count);
    }
}
