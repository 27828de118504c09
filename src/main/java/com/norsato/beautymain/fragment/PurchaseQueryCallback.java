package com.norsato.beautymain.fragment;

/** The purchase query of the restore button ends as a restore does. */
class PurchaseQueryCallback extends RestorePurchaseCallback {
    PurchaseQueryCallback(RemoveWrinkleFragment fragment) {
        super(fragment);
    }
}
