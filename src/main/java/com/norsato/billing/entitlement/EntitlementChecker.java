package com.norsato.billing.entitlement;

/**
 * Tells which SKUs the user owns.
 */
public interface EntitlementChecker {
    boolean hasSku(String sku);

    default boolean isEntitled(String sku) {
        return hasSku(sku);
    }
}
