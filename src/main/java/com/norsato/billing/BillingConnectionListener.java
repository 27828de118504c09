/*
 * Receives the billing client's setup result and disconnect notices for IabManager, clearing its
 * connecting flag in every case.
 */
package com.norsato.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.meitu.library.util.Debug.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Ends IabManager's connection attempt. On success the tasks queued by runWhenConnected run in
 * order; otherwise they stay queued for the next connection.
 */
class BillingConnectionListener implements BillingClientStateListener {
    private final IabManager manager;

    BillingConnectionListener(IabManager manager) {
        this.manager = manager;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        manager.isConnecting = false;
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Debug.logError(IabManager.TAG, "Setup failed code = " + result.getResponseCode());
            return;
        }
        // A copy is run and the queue is cleared first, so tasks that add to pendingTasks while
        // running don't change the list being looped over.
        List<Runnable> tasks = new ArrayList<>(manager.pendingTasks);
        manager.pendingTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Queued tasks are left in place; only the flag changes.
        manager.isConnecting = false;
    }
}
