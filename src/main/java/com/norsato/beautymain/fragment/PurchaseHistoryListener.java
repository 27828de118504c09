/*
 * Answers the store's purchase-history query for the wrinkle screen by choosing between the
 * restore flow and the restore-failed dialog.
 */
package com.norsato.beautymain.fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.List;

/** Once the store's purchase history is read, the purchases are restored. */
class PurchaseHistoryListener implements PurchaseHistoryResponseListener {
    private final RemoveWrinkleFragment fragment;

    PurchaseHistoryListener(RemoveWrinkleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult result, List<Purchase> purchases) {
        // Only the response code decides: OK hands over to restorePurchaseFlow, and any other code
        // shows the failure dialog.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            fragment.restorePurchaseFlow();
        } else {
            fragment.showRestoreFailedDialog();
        }
    }
}
