/*
 * Reads only the purchase time out of a purchase's JSON.
 */
package com.norsato.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subscription purchase read from its JSON.
 */
public class SubscriptionInfo {
    private final long purchaseTime;

    public SubscriptionInfo(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        // Throws JSONException when the text is not a JSON object or has no purchaseTime that
        // reads as a number.
        purchaseTime = new JSONObject(jsonPurchaseInfo).getLong("purchaseTime");
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
