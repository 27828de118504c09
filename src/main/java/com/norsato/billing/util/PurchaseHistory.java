package com.norsato.billing.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.meitu.library.application.BaseApplication;
import com.meitu.library.util.Debug.Debug;
import com.norsato.billing.IabManager;
import com.norsato.billing.entitlement.EntitlementChecker;
import com.norsato.billing.entitlement.PurchaseList;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Saved purchases, the store's purchase lists and their signature check.
 */
public class PurchaseHistory {
    private static final String TAG = "PurchaseHistory";
    /** Saved purchases: SKU to its type. */
    public static final String PREFS = "purchase_history";
    /** The settings file and key of the app's base64 RSA public key; the app ships none. */
    public static final String SETTINGS = "billing_settings";
    public static final String KEY_PUBLIC_KEY = "base64_public_key";

    public static void savePurchase(Purchase purchase, String type) {
        BaseApplication.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(purchase.getSku(), type).apply();
    }

    public static void addVerifiedPurchase(Purchase purchase, List<Purchase> verified) {
        if (verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
            verified.add(purchase);
        } else {
            Debug.logError(TAG, "Invalid signature for " + purchase.getSku());
        }
    }

    public static List<Purchase> getPurchases(BillingClient client, String type) {
        Purchase.PurchasesResult result = client.queryPurchases(type);
        List<Purchase> purchases = result == null ? null : result.getPurchasesList();
        return purchases == null ? new ArrayList<>() : purchases;
    }

    /**
     * True only when the signature is the SHA1withRSA signature of the JSON under the app's key.
     */
    public static boolean verifyPurchase(String signedData, String signature) {
        String base64Key = BaseApplication.getApplication().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
                .getString(KEY_PUBLIC_KEY, "");
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64Key) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Debug.logException(e);
            return false;
        }
    }

    /** The outcome of a restore or a query: what the verified purchases entitle to, or the store's error code. */
    public interface Callback {
        void onSuccess(EntitlementChecker checker);

        void onFailure(int code);
    }

    /**
     * Restores after a sign-in. The checker answers for any SKU, so an empty sku restores everything.
     */
    public static void restore(String sku, Callback callback) {
        query(callback);
    }

    /**
     * Reads the store's in-app purchases; those that pass the signature check, are PURCHASED and are
     * acknowledged reach the callback, on the main thread.
     */
    public static void query(Callback callback) {
        IabManager iab = IabManager.getInstance();
        iab.runWhenConnected(() -> iab.getBillingClient().queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (result, list) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                callback.onSuccess(new PurchaseList(iab.filterRestorablePurchases(getPurchases(iab.getBillingClient(), BillingClient.SkuType.INAPP))));
            } else {
                reportError(1, result.getResponseCode(), result.getDebugMessage());
                callback.onFailure(result.getResponseCode());
            }
        }));
    }

    public static void reportError(int type, int code, String message) {
        Debug.logError(TAG, "type=" + type + " code=" + code + " message=" + message);
    }
}
