package com.norsato.beautymain.fragment;

import android.content.DialogInterface;

/**
 * When the purchase dialog shows, its buy button works at once without a price; the price query
 * puts the price on it when one comes.
 */
class PurchaseDialogShowListener implements DialogInterface.OnShowListener {
    private final RemoveWrinkleFragment fragment;

    PurchaseDialogShowListener(RemoveWrinkleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        fragment.setPurchasePrice(null);
        fragment.querySkuDetails();
    }
}
