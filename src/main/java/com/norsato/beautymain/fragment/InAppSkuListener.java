/*
 * Only two billing callbacks act, onSkuMap and onResult. The list, status and cancel callbacks are
 * ignored, so a cancelled purchase leaves the screen unchanged.
 */
package com.norsato.beautymain.fragment;

import com.norsato.billing.IabManager;
import com.norsato.util.PurchaseGuide;

import java.util.List;
import java.util.Map;

/** The wrinkle product's price goes on the buy button; a purchase marks wrinkle paid. */
class InAppSkuListener implements IabManager.PurchaseListener {
    private final RemoveWrinkleFragment fragment;

    InAppSkuListener(RemoveWrinkleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSkuMap(int code, Map<String, String> skuMap) {
        // Only code 1 reads the price stored under RemoveWrinkleFragment.EMPTY; any other code
        // passes null.
        fragment.setPurchasePrice(code == 1 ? skuMap.get(RemoveWrinkleFragment.EMPTY) : null);
    }

    @Override
    public void onResult(int code, int requestCode) {
        if (PurchaseGuide.isBought(code)) {
            fragment.onPurchaseSuccess();
        }
    }

    @Override
    public void onSkuList(int code, List<String> skuList) {
    }

    @Override
    public void onStatus(int status) {
    }

    @Override
    public void onCancel() {
    }
}
