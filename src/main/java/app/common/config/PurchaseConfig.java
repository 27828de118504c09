/*
 * Reads purchase state from three preference files through the application context. Its own
 * "purchase_config" file holds the last SKU and token, the file named by PurchaseHistory.PREFS
 * answers whether a SKU was bought, and unlock checks are handed to UnlockConfig.
 */
package app.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.meitu.library.application.BaseApplication;
import com.norsato.billing.util.PurchaseHistory;

/**
 * Purchase state: the in-app purchases saved by PurchaseHistory and the last subscription bought.
 */
public class PurchaseConfig {
    private static SharedPreferences prefs() {
        return BaseApplication.getApplication().getSharedPreferences("purchase_config", Context.MODE_PRIVATE);
    }

    public static void setLastPurchaseSku(String sku) {
        prefs().edit().putString("last_purchase_sku", sku).apply();
    }

    public static void setLastPurchaseToken(String token) {
        prefs().edit().putString("last_purchase_token", token).apply();
    }

    public static String getLastPurchaseToken() {
        // Null when no token has been saved.
        return prefs().getString("last_purchase_token", null);
    }

    public static boolean isPurchased(String sku) {
        // This only checks that the SKU is a key in that file; the stored value is never read.
        return BaseApplication.getApplication().getSharedPreferences(PurchaseHistory.PREFS, Context.MODE_PRIVATE)
                .contains(sku);
    }

    public static boolean isUnlocked(String sku) {
        return UnlockConfig.isSkuUnlocked(sku);
    }
}
