/*
 * Stand-in for Google Play billing (com.android.billingclient.api), which cannot run here: only the
 * members the app calls. Connection succeeds; SKU details come from catalog.tsv beside this file;
 * a purchase flow answers unpaid (USER_CANCELED) and no purchase is owned unless a test's own call
 * sets one (setFlowResult, setOwnedPurchases). Callbacks arrive on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    private static int flowCode = BillingResponseCode.USER_CANCELED;
    private static List<Purchase> flowPurchases;
    private static int historyCode = BillingResponseCode.OK;
    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    /** Tokens of the purchases acknowledged in the store. */
    static final Set<String> acknowledged = new HashSet<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** A test's own call: what the next purchase flows answer (code and purchases). */
    public static void setFlowResult(int code, Purchase... purchases) {
        flowCode = code;
        flowPurchases = purchases.length == 0 ? null : Arrays.asList(purchases);
    }

    /** A test's own call: the purchases the store holds for a type, and the history query's code. */
    public static void setOwnedPurchases(String skuType, int historyResponseCode, Purchase... purchases) {
        owned.put(skuType, new ArrayList<>(Arrays.asList(purchases)));
        historyCode = historyResponseCode;
    }

    /** A test's own call: back to unpaid, nothing owned. */
    public static void reset() {
        setFlowResult(BillingResponseCode.USER_CANCELED);
        owned.clear();
        acknowledged.clear();
        historyCode = BillingResponseCode.OK;
    }

    /**
     * Ignores the context, which the library's client needs to reach the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with any listener, even null, whether or not enablePendingPurchases was called;
         * the library's build() throws IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always answers OK and never calls onBillingServiceDisconnected, unlike the library's real
     * connection to Play.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> found = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("catalog.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\t");
                if (f.length == 3 && f[1].equals(params.type) && params.skus.contains(f[0])) {
                    found.add(new SkuDetails(f[0], f[2]));
                }
            }
        } catch (IOException e) {
            post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.ERROR), null));
            return;
        }
        post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /**
     * Ignores the activity, the params and the ready state, and always returns OK; the library
     * returns SERVICE_DISCONNECTED when the client is not ready.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = flowCode;
        List<Purchase> purchases = flowPurchases;
        post(() -> listener.onPurchasesUpdated(result(code), purchases));
        return result(BillingResponseCode.OK);
    }

    /**
     * Records any token and answers OK even before the connection is ready.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        acknowledged.add(params.purchaseToken);
        post(() -> l.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = owned.get(skuType);
        return new Purchase.PurchasesResult(list == null ? new ArrayList<>() : new ArrayList<>(list));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l) {
        int code = historyCode;
        List<Purchase> list = queryPurchases(skuType).getPurchasesList();
        post(() -> l.onPurchaseHistoryResponse(result(code), list));
    }
}
