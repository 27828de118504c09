/*
 * Ends a restore or a purchase query of the wrinkle screen: the progress dialog closes in both
 * outcomes, then the entitlements are applied or the failure is shown.
 */
package com.norsato.beautymain.fragment;

import com.norsato.billing.entitlement.EntitlementChecker;
import com.norsato.billing.util.PurchaseHistory;

/** A restore after sign-in: the entitlements are applied, or the failure is shown. */
class RestorePurchaseCallback implements PurchaseHistory.Callback {
    /**
     * The screen that both outcomes report to; subclasses such as PurchaseQueryCallback reuse it.
     */
    final RemoveWrinkleFragment fragment;

    RestorePurchaseCallback(RemoveWrinkleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(EntitlementChecker checker) {
        fragment.hideProgressDialog();
        fragment.applyEntitlements(checker);
    }

    @Override
    public void onFailure(int code) {
        fragment.hideProgressDialog();
        fragment.showRestoreFailedDialog();
    }
}
