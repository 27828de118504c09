/*
 * Wraps the Play Billing client as a lazily created singleton that queries SKU prices, launches
 * one-time and subscription purchase flows, acknowledges purchases, restores past purchases and
 * turns owned SKUs into local unlock flags. Every store call goes through runWhenConnected, which
 * runs it at once when the client is ready, or queues it in pendingTasks and starts a connection.
 * Before a flow launches, a per-flow handler is stored in purchaseUpdateListener.
 * onPurchasesUpdated hands that handler the purchases that PurchaseHistory.addVerifiedPurchase
 * puts in a new list; with no handler set, it acknowledges purchases itself. Results reach the
 * single PurchaseListener set by setListener, which release() clears.
 */
package com.norsato.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.norsato.beautymain.data.SkuDataManager;
import com.norsato.billing.entitlement.EntitlementChecker;
import com.norsato.billing.entitlement.PurchaseList;
import com.norsato.billing.util.PurchaseHistory;
import com.norsato.materialmanager.ArMaterialManager;
import com.norsato.materialmanager.FilterGroupManager;
import com.norsato.statistics.PurchaseStatistics;
import com.norsato.statistics.StatisticsUserProperty;
import com.norsato.util.ThreadUtils;
import com.commsource.camera.montage.MontageManager;
import com.meitu.library.application.BaseApplication;
import com.meitu.library.network.state.NetworkState;
import com.meitu.library.util.Debug.Debug;
import com.meitu.template.bean.ArMaterialPaidInfo;
import com.meitu.template.bean.FilterGroup;

import app.common.config.AppConfig;
import app.common.config.FirmConfig;
import app.common.config.PurchaseConfig;
import app.common.config.UnlockConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements PurchasesUpdatedListener so that the one BillingClient built in the constructor
 * reports every purchase update to onPurchasesUpdated.
 */
public class IabManager implements PurchasesUpdatedListener {
    public static final String TAG = "IabManager";

    /**
     * Codes passed to PurchaseListener. Only RESULT_ALREADY_OWNED and RESULT_NETWORK_ERROR are
     * used by name in this class; the other outcomes are passed as literal ints, listed at the
     * PurchaseListener methods that receive them.
     */
    public static final int RESULT_UNKNOWN = -1;
    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCELLED = 1;
    /** 已经购买 */
    public static final int RESULT_ALREADY_OWNED = 2;

    public static final int RESULT_EMPTY = 3;

    public static final int RESULT_PENDING = 4;
    public static final int RESULT_ERROR = 5;

    /** 网络断开错误 */
    public static final int RESULT_NETWORK_ERROR = 6;
    private static final int PURCHASE_REQUEST_CODE = 0x1001;
    private static final int RESTORE_REQUEST_CODE = 0x1002;
    /**
     * Built once in the constructor and never replaced; getInstance keeps one manager per process,
     * so every caller shares this client and its connection state.
     */
    BillingClient billingClient;
    PurchaseListener listener;
    /**
     * Set to true by startConnection and not reset by any method here. While it is true,
     * runWhenConnected queues tasks without starting another connection.
     */
    boolean isConnecting;
    /**
     * Tasks waiting for a ready client, in the order they were queued; runWhenConnected only adds
     * to this list, and the list is package-private like isConnecting.
     */
    List<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Handler for the flow started last: launchPurchase and launchSubscriptionFlow overwrite it,
     * and only release() clears it, so it keeps receiving every later purchase update until then.
     */
    private PurchasesUpdatedListener purchaseUpdateListener;
    private static IabManager instance;

    /**
     * Single callback target for all queries and flows. onSkuList answers fetchInAppSkuDetails,
     * onSkuMap answers queryProductDetails and queryInAppSku, onStatus answers restorePurchases,
     * and onResult answers purchase flows.
     */
    public interface PurchaseListener {
        /**
         * 返回 sku 查询结果
         *
         * @param skuList sku 数据源
         */
        void onSkuList(int code, List<String> skuList);

        /**
         * 返回 sku 查询结果
         *
         * @param skuMap sku 数据源
         */
        void onSkuMap(int code, Map<String, String> skuMap);

        /**
         * Restore outcomes: 1 when grantEntitlements unlocked something, 4 when it unlocked
         * nothing, 0 for DEVELOPER_ERROR or ERROR, and 6 (RESULT_NETWORK_ERROR) when offline or
         * for any other store failure.
         */
        void onStatus(int status);

        /**
         * Called only when building or sending a price query in querySkuDetails throws
         * synchronously.
         */
        void onCancel();

        /**
         * requestCode is the caller's value echoed back, or 0 for subscriptions completed through
         * the fallback in onPurchasesUpdated. Codes used: 1 success, 3 user cancel, 0 failure, 5
         * pending, 4 unspecified state, RESULT_ALREADY_OWNED and RESULT_NETWORK_ERROR.
         */
        void onResult(int code, int requestCode);
    }

    /**
     * 订阅回调接口
     */
    public interface SubscriptionCallback {
        /**
         * 查询完成回调
         * @param inAppTokens 已确认内购的 purchase token 列表
         * @param subSkus 订阅SKU列表
         * @param activeSubscription 当前活跃订阅信息
         */
        void onQueryComplete(List<String> inAppTokens, List<String> subSkus, SubscriptionInfo activeSubscription);
        /**
         * 查询失败回调
         * @param errorCode 错误码
         */
        void onFailure(int errorCode);
    }

    /**
     * Uses the application context, so the client is not tied to any activity.
     * enablePendingPurchases lets the library deliver PENDING purchases, and setListener(this)
     * sends all updates to onPurchasesUpdated.
     */
    private IabManager() {
        billingClient = BillingClient.newBuilder(BaseApplication.getApplication())
                .enablePendingPurchases()
                .setListener(this).build();
    }

    /**
     * Passes type straight into the query, so the same call serves INAPP and SUBS prices; the
     * reply arrives through onSkuMap.
     */
    public void queryProductDetails(List<String> inAppSkus, String type) {
        runWhenConnected(() -> {
            querySkuDetails(inAppSkus, type);
        });
    }

    /**
     * Starts a subscription purchase for one SKU once connected. The outcome is delivered later,
     * through onPurchasesUpdated and then handleSubscriptionPurchaseResult.
     */
    public void launchSubscriptionFlow(Activity activity, String sku, int requestCode) {
        runWhenConnected(() -> {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            // Stored before the detail query, so it is already in place when the flow launched
            // below returns its result through onPurchasesUpdated.
            purchaseUpdateListener = (result, purchases) -> {
                handleSubscriptionPurchaseResult(sku, requestCode, result, purchases);
            };
            billingClient.querySkuDetailsAsync(params.build(), ((billingResult, list) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Launches with the first returned details without comparing SKUs, because
                    // only one SKU was requested.
                    if(list!=null && list.size()>0){
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(list.get(0))
                                .build();
                        billingClient.launchBillingFlow(activity, flowParams);
                    }
                } else {
                    // A failed detail query reports code 0 with the caller's requestCode.
                    Debug.d(TAG, "购买失败");
                    if (listener != null) {
                        listener.onResult(0, requestCode);
                    }
                }
            }));
        });
    }

    /**
     * Maps a subscription flow result to listener codes. Success is reported only once the
     * purchase is acknowledged, either already or after a successful acknowledgement here.
     */
    private void handleSubscriptionPurchaseResult(String sku, int requestCode, BillingResult result, List<Purchase> purchases) {
        Purchase currentPurchase = null;
        // Keeps the last purchase whose SKU matches. The list is the non-null list built in
        // onPurchasesUpdated, so the loop never sees null.
        for (Purchase purchase : purchases) {
            if (sku.equals(purchase.getSku())) {
                currentPurchase = purchase;
            }
        }
        if (currentPurchase != null) {
            switch (result.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    // A purchase that is not PURCHASED, for example PENDING, falls through to the
                    // break and reports nothing.
                    if (currentPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (!currentPurchase.isAcknowledged()) {
                            Purchase finalCurrentPurchase = currentPurchase;
                            // Success goes through handlePurchaseSuccess only after the store
                            // confirms the acknowledgement; a failed acknowledgement reports
                            // nothing.
                            acknowledgePurchase(currentPurchase.getPurchaseToken(), ackResult -> {
                                if (ackResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    handlePurchaseSuccess(finalCurrentPurchase, requestCode);
                                }
                            });
                        } else {
                            handlePurchaseSuccess(currentPurchase, requestCode);
                        }
                    }
                    break;

                case BillingClient.BillingResponseCode.USER_CANCELED:
                    Debug.d(TAG, "用户取消");
                    if (listener != null) {
                        // User cancel reports code 3.
                        listener.onResult(3, requestCode);
                    }
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    // An owned subscription is acknowledged if needed, saved as SUBS, and then
                    // reported as RESULT_ALREADY_OWNED.
                    if (currentPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (!currentPurchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(currentPurchase.getPurchaseToken())
                                    .build();

                            Purchase finalCurrentPurchase = currentPurchase;
                            // This branch calls the client directly, not acknowledgePurchase, so
                            // the request is not queued through runWhenConnected.
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeResult -> {
                                if (acknowledgeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Debug.d(TAG, "已经购买");
                                    PurchaseHistory.savePurchase(finalCurrentPurchase, BillingClient.SkuType.SUBS);
                                    if (listener != null) {
                                        listener.onResult(RESULT_ALREADY_OWNED, requestCode);
                                    }
                                }
                            });
                        } else {
                            Debug.d(TAG, "已经购买");
                            PurchaseHistory.savePurchase(currentPurchase, BillingClient.SkuType.SUBS);
                            if (listener != null) {
                                listener.onResult(RESULT_ALREADY_OWNED, requestCode);
                            }
                        }
                    }
                    break;
                case BillingClient.BillingResponseCode.ERROR:
                    Debug.d(TAG, "购买失败");
                    if (listener != null) {
                        listener.onResult(0, requestCode);
                    }
                    break;
                // Any other response code reports nothing.
                default:
                    break;
            }
        } else {
            // When no purchase matches the requested SKU, the flow is reported as failure code 0.
            Debug.d(TAG, "购买失败");
            if (listener != null) {
                listener.onResult(0, requestCode);
            }
        }
    }

    /**
     * Exposes the shared client. Its connection is the same one that runWhenConnected checks and
     * starts.
     */
    public BillingClient getBillingClient() {
        return billingClient;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        List<Purchase> nextPurchases = new ArrayList<>();
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                // Each purchase is offered to PurchaseHistory.addVerifiedPurchase, which decides
                // what goes into nextPurchases. For any result other than OK with a non-null list,
                // nextPurchases stays empty.
                PurchaseHistory.addVerifiedPurchase(purchase, nextPurchases);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
        }
        // The flow handler gets the result and the new list. The fallback below runs only when no
        // handler is set, for example after release().
        if(purchaseUpdateListener!=null){
            purchaseUpdateListener.onPurchasesUpdated(billingResult,nextPurchases);
        }else {
            // The fallback reads the raw purchases, not nextPurchases, and also accepts
            // ITEM_ALREADY_OWNED.
            if((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                    && purchases != null){
                for(Purchase purchase : purchases){
                    String sku = purchase.getSku();
                    // The listed subscription SKUs are reported through handlePurchaseSuccess with
                    // request code 0. Any other SKU schedules a background restore once
                    // acknowledged. In both cases only PURCHASED purchases that are not yet
                    // acknowledged are handled; the rest are skipped.
                    switch (sku){
                        case "com.makeupface.sweetcamera.sweetsnap.norsato.subscribtion.1month.25discount":
                        case "com.makeupface.sweetcamera.sweetsnap.norsato.subscribtion.1month.25discount.new.users":
                        case "com.makeupface.sweetcamera.sweetsnap.norsato.subscribtion.1month.festival":
                        case "com.makeupface.sweetcamera.sweetsnap.norsato.subscribtion.1month.fullprice":
                        case "com.makeupface.sweetcamera.sweetsnap.norsato.subscribtion.1year.25discount":
                        case "com.makeupface.sweetcamera.sweetsnap.norsato.subscribtion.1year.25discount.new.users":
                        case "com.makeupface.sweetcamera.sweetsnap.norsato.subscribtion.1year.festival":
                        case "com.makeupface.sweetcamera.sweetsnap.norsato.subscribtion.1year.fullprice":
                            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()){
                                acknowledgePurchase(purchase.getPurchaseToken(), acknowledgeResult -> {
                                    if (acknowledgeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        handlePurchaseSuccess(purchase,0);
                                    }
                                });
                            }
                            break;
                        default:
                            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()){
                                acknowledgePurchase(purchase.getPurchaseToken(), acknowledgeResult -> {
                                    if (acknowledgeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        scheduleRestore();
                                    }
                                });
                            }
                    }
                }
            }
        }
    }

    /**
     * Runs RestoreAfterAcknowledgeTask for this manager through ThreadUtils.execute, off the
     * billing callback.
     */
    private void scheduleRestore() {
        ThreadUtils.execute(new RestoreAfterAcknowledgeTask(this, "restoreAfterAcknowledge"));
    }

    private void startConnection() {
        // Set before connecting, so later runWhenConnected calls queue their tasks instead of
        // starting another connection.
        isConnecting = true;
        billingClient.startConnection(new BillingConnectionListener(this));
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build a single
     * client.
     */
    public static IabManager getInstance() {
        if (instance == null) {
            synchronized (IabManager.class) {
                if (instance == null) {
                    instance = new IabManager();
                }
            }
        }
        return instance;
    }

    /**
     * One-time purchase flow. isNew and recommendType only feed PurchaseStatistics.logPurchase,
     * and only when isNew is non-empty.
     */
    public void launchPurchase(Activity activity, String sku, String isNew, String recommendType, int requestCode) {
        // Offline is reported at once as RESULT_NETWORK_ERROR, without touching the client.
        if(!NetworkState.isAvailable(activity)){
            if (listener != null) {
                listener.onResult(RESULT_NETWORK_ERROR, requestCode);
            }
            return;
        }
        runWhenConnected(() -> {
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            // Installed before the query, so the flow result is routed to onPurchaseResult
            // together with this call's sku, requestCode and statistics fields.
            purchaseUpdateListener = (result, purchases) -> {
                onPurchaseResult(result, purchases, sku, requestCode, isNew, recommendType);
            };
            billingClient.querySkuDetailsAsync(params.build(), ((billingResult, list) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SkuDetails skuDetails = null;
                    // Picks the last details entry whose SKU equals the requested one; no match
                    // reports failure code 0.
                    for (SkuDetails details : list) {
                        if (sku.equals(details.getSku())) {
                            skuDetails = details;
                        }
                    }
                    if (skuDetails != null) {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                        billingClient.launchBillingFlow(activity, flowParams);
                    } else {
                        Debug.d(TAG, "购买失败");
                        if (listener != null) {
                            listener.onResult(0, requestCode);
                        }
                    }
                } else {
                    Debug.d(TAG, "购买失败");
                    if (listener != null) {
                        listener.onResult(0, requestCode);
                    }
                }
            }));
        });
    }

    /**
     * Holds one listener; a later call replaces the earlier one. Every callback in this class
     * checks it for null before use.
     */
    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty SKU is ignored with no callback; otherwise this is a one-item INAPP price
     * lookup.
     */
    public void queryInAppSku(String sku){
        if(!TextUtils.isEmpty(sku)){
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            queryProductDetails(skuList,BillingClient.SkuType.INAPP);
        }
    }

    /**
     * Detaches callbacks but keeps the client and its connection. Queries already queued or in
     * flight still run and then find no listener. With purchaseUpdateListener cleared, later
     * updates take the fallback path in onPurchasesUpdated.
     */
    public void release(){
        listener = null;
        purchaseUpdateListener = null;
    }

    /**
     * Answers with onSkuMap(1, map of SKU to formatted price) on OK, or onSkuMap(0, null)
     * otherwise. The try covers only building and sending the request; an exception inside the
     * async callback is not caught here and does not lead to onCancel.
     */
    private void querySkuDetails(List<String> inAppSkus, String type) {
        try {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(inAppSkus).setType(type);
            billingClient.querySkuDetailsAsync(params.build(), ((billingResult, list) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Null detail entries are skipped, so the map may hold fewer SKUs than were
                    // requested, or none.
                    Map<String, String> cache = new HashMap<>(16);
                    for (SkuDetails details : list) {
                        if (details != null) {
                            cache.put(details.getSku(), details.getPrice());
                        }
                    }
                    if (listener != null) {
                        listener.onSkuMap(1, cache);
                    }
                } else {
                    if (listener != null) {
                        listener.onSkuMap(0, null);
                    }
                }
            }));
        } catch (Exception e) {
            Debug.logException(e);
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    public void fetchInAppSkuDetails(List<String> inapp_skus) {
        // A lookup of INAPP SKU names only; results arrive through onSkuList rather than onSkuMap.
        runWhenConnected(() -> {
            queryInAppSkuDetails(inapp_skus);
        });
    }

    /**
     * Reports which requested INAPP SKUs the store returned: 1 with the list, 4 with an empty
     * list, and 0 with null on failure or on a synchronous exception. For example, asking for
     * three SKUs where the store returns two gives onSkuList(1, those two).
     */
    private void queryInAppSkuDetails(List<String> inAppSkus) {
        try {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(inAppSkus).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(), ((billingResult, list) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<String> goodsList = new ArrayList<>();
                    for (SkuDetails details : list) {
                        goodsList.add(details.getSku());
                    }
                    if (listener != null) {
                        if(goodsList.size() == 0){
                            listener.onSkuList(4, goodsList);
                        }else {
                            listener.onSkuList(1, goodsList);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onSkuList(0, null);
                    }
                }
            }));
        } catch (Exception e) {
            Debug.logException(e);
            if (listener != null) {
                listener.onSkuList(0, null);
            }
        }
    }

    /**
     * Collects acknowledged subscriptions and in-app tokens in two chained history queries and
     * hands both to the callback once.
     */
    private void queryOwnedSubscriptions(@NonNull SubscriptionCallback callback) {
        // The records this history query returns are not read. Its OK result only gates the step;
        // the purchases come from PurchaseHistory.getPurchases for the same type.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, (billingResult,purchases)->{
            if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK){
                List<String> subSkus = new ArrayList<>();
                SubscriptionInfo activeSubscription = null;
                for(Purchase purchase:PurchaseHistory.getPurchases(billingClient,BillingClient.SkuType.SUBS)){
                    SubscriptionInfo subscriptionInfo = null;
                    // Only PURCHASED and acknowledged subscriptions count. One whose
                    // SubscriptionInfo fails to parse is skipped, and its SKU is not added to
                    // subSkus.
                    if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged()){
                        try {
                            subscriptionInfo = new SubscriptionInfo(BillingClient.SkuType.SUBS, purchase.getOriginalJson(), purchase.getSignature());
                            subSkus.add(purchase.getSku());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if(subscriptionInfo == null){
                        continue;
                    }
                    // Keeps the latest purchase time, and ties go to the later entry because the
                    // test is strict. For example, times 100, 300, 200 keep 100, then 300, then
                    // skip 200, so 300 remains.
                    if(activeSubscription!=null && (subscriptionInfo.getPurchaseTime() < activeSubscription.getPurchaseTime())){
                        continue;
                    }
                    activeSubscription = subscriptionInfo;
                }
                SubscriptionInfo finalActiveSubscription = activeSubscription;
                // Runs only after the subscription query succeeded. An INAPP failure still calls
                // onQueryComplete, with an empty token list.
                billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (purchaseResponse,inAppPurchases)->{
                   List<String> inAppTokens = new ArrayList<>();
                    if(purchaseResponse.getResponseCode()== BillingClient.BillingResponseCode.OK){
                        for(Purchase purchase:PurchaseHistory.getPurchases(billingClient, BillingClient.SkuType.INAPP)){
                            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged()){
                                inAppTokens.add(purchase.getPurchaseToken());
                            }
                        }
                    }
                    callback.onQueryComplete(inAppTokens,subSkus, finalActiveSubscription);
                });
            }else{
                // A failed subscription query skips the INAPP query entirely and reports 0.
                callback.onFailure(0);
            }
        });
    }

    /**
     * Network availability is checked before any connection attempt. Offline is reported through
     * onStatus, not onResult.
     */
    public void restorePurchases(Context context) {
        if (NetworkState.isAvailable(context)) {
            runWhenConnected(() -> {
                restorePurchasesFromStore(context);
            });
        } else {
            if (listener != null) {
                listener.onStatus(RESULT_NETWORK_ERROR);
            }
        }
    }

    /**
     * Restores INAPP purchases by unlocking content for every acknowledged purchase that passes
     * the checks, then reports one status.
     */
    private void restorePurchasesFromStore(Context context) {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,(billingResult,purchaseHistory)->{
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // As in queryOwnedSubscriptions, the callback's records are not used. The list
                // comes from PurchaseHistory.getPurchases and is narrowed by
                // filterRestorablePurchases before grantEntitlements checks it.
                List<Purchase> purchases = PurchaseHistory.getPurchases(billingClient, BillingClient.SkuType.INAPP);
                purchases = filterRestorablePurchases(purchases);
                boolean isRestore = grantEntitlements(context,new PurchaseList(purchases));
                if (listener != null) {
                    if (isRestore) {
                        listener.onStatus(1);
                    } else {
                        listener.onStatus(4);
                    }
                }
            } else {
                Debug.logError(TAG, "Restore Error code = " + billingResult.getResponseCode());
                if (listener != null) {
                    // DEVELOPER_ERROR and ERROR give status 0; every other failure gives 6, the
                    // value of RESULT_NETWORK_ERROR.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
                        listener.onStatus(0);
                    } else {
                        listener.onStatus(6);
                    }
                }
                // Every failed restore is also passed to PurchaseHistory.reportError, with first
                // argument 1, the response code and the debug message.
                PurchaseHistory.reportError(1, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Subscription success path: records the SKU and token in PurchaseConfig and reports 1. Unlike
     * onPurchaseCompleted, it does not save to PurchaseHistory, count purchases or log statistics.
     */
    private void handlePurchaseSuccess(Purchase purchase, int requestCode){
        Debug.d(TAG,"购买成功：\nsku = "+ purchase.getSku());
        String sku = purchase.getSku();
        String token = purchase.getPurchaseToken();
        PurchaseConfig.setLastPurchaseSku(sku);
        PurchaseConfig.setLastPurchaseToken(token);
        if(listener != null){
            listener.onResult(1, requestCode);
        }
    }

    /**
     * The catch covers only exceptions thrown while runWhenConnected runs in this call, for
     * example when a ready client starts the query inline. Errors raised later in the async
     * callbacks do not reach it.
     */
    public void queryPurchaseHistory(@NonNull SubscriptionCallback callback) {
        if (billingClient == null) {
            callback.onFailure(-1);
            return;
        } else {
            try {
                runWhenConnected(() -> {
                    queryOwnedSubscriptions(callback);
                });
            } catch (Exception ex) {
                Debug.logException(ex);
                callback.onFailure(-1);
            }
        }
    }

    public void launchInAppPurchase(Activity activity, String sku, int requestCode) {
        // Passes null for isNew and recommendType, so no PurchaseStatistics.logPurchase call
        // follows, since TextUtils.isEmpty treats null as empty.
        launchPurchase(activity, sku, null, null, requestCode);
    }

    /**
     * The acknowledge step goes through runWhenConnected because the connection may have dropped
     * between the flow and this call.
     */
    private void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener acknowledgeListener) {
        runWhenConnected(() -> {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchaseToken).build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
        });
    }

    /**
     * Maps a one-time purchase result to listener codes. On OK it uses the purchase list from the
     * flow; on ITEM_ALREADY_OWNED it looks the purchase up in the client's cached purchases
     * instead.
     */
    private void onPurchaseResult(BillingResult result, List<Purchase> purchases, String sku, int requestCode, String isNew, String recommendType) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Purchase currentPurchase = null;
            for (Purchase purchase : purchases) {
                if (sku.equals(purchase.getSku())) {
                    currentPurchase = purchase;
                }
            }
            if (currentPurchase != null) {
                // A PURCHASED purchase is acknowledged first if needed, and only then completed.
                // PENDING reports 5, and any other state reports nothing.
                switch (currentPurchase.getPurchaseState()) {
                    case Purchase.PurchaseState.PURCHASED:
                        if (!currentPurchase.isAcknowledged()) {
                            Purchase finalCurrentPurchase = currentPurchase;
                            acknowledgePurchase(currentPurchase.getPurchaseToken(), ackResult -> {
                                if (ackResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // onPurchaseCompleted takes recommendType before isNew, the
                                    // reverse of this method's parameter order.
                                    onPurchaseCompleted(finalCurrentPurchase, requestCode, recommendType,isNew);
                                }
                            });
                        } else {
                            onPurchaseCompleted(currentPurchase, requestCode, recommendType,isNew);
                        }
                        break;
                    case Purchase.PurchaseState.PENDING:
                        if (listener != null) {
                            listener.onResult(5, requestCode);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                Debug.d(TAG,"购买失败");
                if (listener != null) {
                    listener.onResult(0, requestCode);
                }
            }
        } else {
            Debug.logInfo("Google Play Purchase", "购买失败 response=" + result.getResponseCode());
            if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Debug.d(TAG,"用户取消");
                if (listener != null) {
                    listener.onResult(3, requestCode);
                }
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // Synchronous lookup of the client's locally cached INAPP purchases; the last one
                // matching the SKU is used.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                List<Purchase> purchaseList = null;
                Purchase currentPurchase = null;
                if(purchasesResult!=null){
                    purchaseList = purchasesResult.getPurchasesList();
                }
                if(purchaseList!=null){
                    for(Purchase ownedPurchase : purchaseList){
                        if (sku.equals(ownedPurchase.getSku())) {
                            currentPurchase = ownedPurchase;
                        }
                    }
                }
                // When no owned purchase matches, nothing is reported to the listener.
                if(currentPurchase!=null){
                    switch (currentPurchase.getPurchaseState()) {
                        case Purchase.PurchaseState.PURCHASED:
                            if (!currentPurchase.isAcknowledged()) {
                                Purchase finalCurrentPurchase = currentPurchase;
                                acknowledgePurchase(currentPurchase.getPurchaseToken(), acknowledgeResult -> {
                                    if (acknowledgeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        Debug.d(TAG, "已经购买");
                                        PurchaseHistory.savePurchase(finalCurrentPurchase, BillingClient.SkuType.INAPP);
                                        if (listener != null) {
                                            listener.onResult(RESULT_ALREADY_OWNED, requestCode);
                                        }
                                        // Statistics are logged only when the caller passed a
                                        // non-empty isNew.
                                        if (!TextUtils.isEmpty(isNew)) {
                                            PurchaseStatistics.logPurchase(sku, isNew, recommendType);
                                        }
                                    }
                                });
                            } else {
                                Debug.d(TAG, "已经购买");
                                PurchaseHistory.savePurchase(currentPurchase, BillingClient.SkuType.INAPP);
                                if (listener != null) {
                                    listener.onResult(RESULT_ALREADY_OWNED, requestCode);
                                }
                                if (!TextUtils.isEmpty(isNew)) {
                                    PurchaseStatistics.logPurchase(sku, isNew, recommendType);
                                }
                            }
                            break;
                        case Purchase.PurchaseState.PENDING:
                            if (listener != null) {
                                listener.onResult(5, requestCode);
                            }
                            break;
                        // UNSPECIFIED_STATE reports 4.
                        case Purchase.PurchaseState.UNSPECIFIED_STATE:
                            if (listener != null) {
                                listener.onResult(4, requestCode);
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // Any other failure code reports 0.
                Debug.d(TAG,"购买失败");
                if (listener != null) {
                    listener.onResult(0, requestCode);
                }
            }
        }
    }

    /**
     * Saves the purchase as INAPP, reports 1, then raises the stored purchase count. For example,
     * a stored count of 2 becomes 3 and the user property is set to "1003" (1000 + 3).
     */
    private void onPurchaseCompleted(Purchase purchase, int requestCode, String recommendType, String isNew) {
        Debug.d(TAG,"购买成功");
        Debug.logInfo("Google Play Purchase", "购买成功");
        PurchaseHistory.savePurchase(purchase, BillingClient.SkuType.INAPP);
        if (listener != null) {
            listener.onResult(1, requestCode);
        }
        int iapCount = AppConfig.getIapCount(BaseApplication.getApplication())+1;
        StatisticsUserProperty.getInstance().setPurchaseCount(String.valueOf(1000+iapCount));
        AppConfig.setIapCount(BaseApplication.getApplication(),iapCount);
        if (!TextUtils.isEmpty(isNew)) {
            PurchaseStatistics.logPurchase(purchase.getSku(), isNew, recommendType);
        }
    }

    /**
     * Runs the task on the calling thread when the client is ready. Otherwise it appends the task
     * to pendingTasks and starts a connection unless one is already in progress, so many calls
     * during one attempt start a single connection. Nothing in this method runs or removes queued
     * tasks.
     */
    public void runWhenConnected(Runnable taskWithConnection) {
        if (billingClient.isReady()) {
            taskWithConnection.run();
        } else {
            pendingTasks.add(taskWithConnection);
            if (!isConnecting) {
                startConnection();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Keeps purchases that pass PurchaseHistory.verifyPurchase on their JSON and signature and are
     * PURCHASED and acknowledged. Null input gives an empty list, never null.
     */
    public List<Purchase> filterRestorablePurchases(List<Purchase> purchases){
        List<Purchase> validList = new ArrayList<>();
        if(purchases!=null){
            for(Purchase purchase : purchases){
                if(PurchaseHistory.verifyPurchase(purchase.getOriginalJson(),purchase.getSignature())
                        &&purchase.getPurchaseState()== Purchase.PurchaseState.PURCHASED
                        &&purchase.isAcknowledged()){
                    Debug.logMessage("恢复购买:"+"购买状态-"+purchase.getPurchaseState());
                    validList.add(purchase);
                }
            }
        }
        return validList;
    }

    /**
     * Unlocks every piece of content whose SKU the checker reports, across catalog SKUs, AR
     * materials, filter groups and fixed feature SKUs, and returns whether anything matched.
     */
    public boolean grantEntitlements(Context context, EntitlementChecker checker){
        boolean hasGranted = false;
        // Read before the flag is written, so it is true only on the very first call. The flag is
        // set then even if nothing is granted, so restore logging happens on that first call only.
        boolean isFirstGrant = !AppConfig.hasRestoredPurchases(context);
        if(isFirstGrant){
            AppConfig.setRestoredPurchases(context,true);
        }
        // Catalog SKUs from both managers are unlocked through UnlockConfig without any restore
        // logging.
        List<String> inAppSkus = SkuDataManager.getInstance().getSkus();
        if(inAppSkus!=null && inAppSkus.size()>0){
            for(String sku : inAppSkus){
                if(checker.hasSku(sku)){
                    UnlockConfig.setSkuUnlocked(sku,true);
                    hasGranted = true;
                }
            }
        }
        List<String> weeklySkus =MontageManager.getInstance().getPaidSkus();
        if(weeklySkus!=null && weeklySkus.size()>0){
            for(String sku : weeklySkus){
                if(checker.hasSku(sku)){
                    UnlockConfig.setSkuUnlocked(sku,true);
                    hasGranted = true;
                }
            }
        }
        // Matching AR items are marked paid with 2 and written back in one batch after the loop.
        ArMaterialManager materialManager = ArMaterialManager.getInstance(context);
        List<ArMaterialPaidInfo> arMaterials = materialManager.getPaidInfos();
        List<ArMaterialPaidInfo> updateArMaterials = new ArrayList<>();
        if(arMaterials!=null){
            for(ArMaterialPaidInfo paidInfo : arMaterials){
                if(checker.hasSku(paidInfo.getGoodsId())){
                    paidInfo.setIsPaid(2);
                    updateArMaterials.add(paidInfo);
                    if(isFirstGrant){
                        PurchaseStatistics.logRestore(context, paidInfo.getGoodsId(), "ar");
                    }
                    hasGranted = true;
                }
            }
        }
        if(!updateArMaterials.isEmpty()){
            materialManager.updatePaidInfos(updateArMaterials);
        }
        FilterGroupManager filterManager = FilterGroupManager.getInstance(context);
        List<FilterGroup> filterGroups = filterManager.getFilterGroups();
        if(filterGroups!=null){
            for(FilterGroup filterGroup : filterGroups){
                // Filter groups with no paid info are skipped; matching ones are marked 2 and
                // saved one at a time.
                if(filterGroup.getPaidInfo()!=null && checker.hasSku(filterGroup.getPaidInfo())){
                    filterGroup.setIsPaid(2);
                    filterManager.updateFilterGroup(filterGroup);
                    if(isFirstGrant){
                        PurchaseStatistics.logRestore(context, filterGroup.getPaidInfo(), "filter");
                    }
                    hasGranted = true;
                }
            }
        }
        // Each fixed SKU below sets its own flag; only this one and the next also log a restore.
        if(checker.hasSku("sku_firm")){
            FirmConfig.setFirmUnlocked(BaseApplication.getApplication(), true);
            if(isFirstGrant){
                PurchaseStatistics.logRestore(context, "sku_firm","firm");
            }
            hasGranted = true;
        }
        if(checker.hasSku("com.makeupface.sweetcamera.sweetsnap.norsato.moviemodelpackage7")){
            UnlockConfig.setMovieTemplateUnlocked(BaseApplication.getApplication(),true);
            if(isFirstGrant){
                PurchaseStatistics.logRestore(context, "com.makeupface.sweetcamera.sweetsnap.norsato.moviemodelpackage7","lightspot");
            }
            hasGranted = true;
        }
        if(checker.hasSku("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_ai_portrait")){
            UnlockConfig.setSkuUnlocked("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_ai_portrait",true);
            hasGranted = true;
        }
        if(checker.hasSku("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_animeme")){
            UnlockConfig.setSkuUnlocked("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_animeme",true);
            hasGranted = true;
        }
        if(checker.hasSku("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_disperse")){
            UnlockConfig.setSkuUnlocked("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_disperse",true);
            hasGranted = true;
        }
        if(checker.hasSku("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_enhance")){
            UnlockConfig.setSkuUnlocked("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_enhance",true);
            hasGranted = true;
        }
        if(checker.hasSku("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_remover")){
            UnlockConfig.setSkuUnlocked("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_remover",true);
            hasGranted = true;
        }
        if(checker.hasSku("com.makeupface.sweetcamera.sweetsnap.norsato.relight")){
            UnlockConfig.setSkuUnlocked("com.makeupface.sweetcamera.sweetsnap.norsato.relight",true);
            hasGranted = true;
        }
        // This SKU sets the app-wide unlock and also marks filter groups 6002 and 6009 paid when
        // they exist.
        if(checker.hasSku("com.makeupface.sweetcamera.sweetsnap.norsato.salesbundle1001")){
            AppConfig.setAllUnlocked(context, true);
            FilterGroup filterGroup = filterManager.getFilterGroup(6002);
            if(filterGroup!=null){
                filterGroup.setIsPaid(2);
                filterManager.updateFilterGroup(filterGroup);
            }
            FilterGroup filterGroup2 = filterManager.getFilterGroup(6009);
            if(filterGroup2!=null){
                filterGroup2.setIsPaid(2);
                filterManager.updateFilterGroup(filterGroup2);
            }
            hasGranted = true;
        }
        // True when any single check above matched.
        return hasGranted;
    }

    /**
     * Answers from local state only, without the store: true for any AR item or filter group with
     * isPaid 2 (the value grantEntitlements writes), or for any of the listed flags. SKUs unlocked
     * only through other UnlockConfig entries, such as the catalog SKUs in grantEntitlements, do
     * not count here.
     */
    public boolean hasPaidContent(Context context){
        ArMaterialManager materialManager = ArMaterialManager.getInstance(context);
        List<ArMaterialPaidInfo> arMaterials = materialManager.getPaidInfos();
        if(arMaterials!=null && !arMaterials.isEmpty()){
            for(ArMaterialPaidInfo info : arMaterials){
                if(info.getIsPaid() == 2){
                    return true;
                }
            }
        }
        FilterGroupManager filterManager = FilterGroupManager.getInstance(context);
        List<FilterGroup> filterGroups = filterManager.getFilterGroups();
        if(filterGroups!=null && !filterGroups.isEmpty()){
            for(FilterGroup filterGroup : filterGroups){
                // Unlike the AR loop, a filter group with no paid info is ignored even when marked
                // 2.
                if(filterGroup.getPaidInfo()!=null && filterGroup.getIsPaid() == 2){
                    return true;
                }
            }
        }
        if(FirmConfig.isFirmUnlocked(context)
                ||UnlockConfig.isMovieTemplateUnlocked(context)
                ||UnlockConfig.isSkuUnlocked("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_ai_portrait")
                ||UnlockConfig.isSkuUnlocked("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_enhance")
                ||UnlockConfig.isSkuUnlocked("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_remover")
                ||UnlockConfig.isSkuUnlocked("com.makeupface.sweetcamera.sweetsnap.norsato.relight")
                ||AppConfig.isAllUnlocked(context)){
            return true;
        }
        return false;
    }
}
