/*
 * Answers SKU ownership with a linear scan of the purchases it was given.
 */
package com.norsato.billing.entitlement;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Owns the SKUs of the given purchases.
 */
public class PurchaseList implements EntitlementChecker {
    private final List<Purchase> purchases;

    public PurchaseList(List<Purchase> purchases) {
        // The list is kept as given, so later changes to it change the answers.
        this.purchases = purchases;
    }

    @Override
    public boolean hasSku(String sku) {
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(sku)) {
                return true;
            }
        }
        // This is also the answer for an empty list.
        return false;
    }
}
