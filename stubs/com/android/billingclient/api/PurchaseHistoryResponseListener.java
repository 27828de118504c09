/* Stand-in for Google Play billing: see BillingClient. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult result, List<Purchase> purchases);
}
