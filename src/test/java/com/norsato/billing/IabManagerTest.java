/*
 * Exercises IabManager against a billing client whose owned purchases and flow results each test
 * sets. Purchases are built as JSON and signed with an RSA key this class makes once and installs
 * as the app's public key, so each test chooses whether the signature check passes. A Recorder
 * turns every PurchaseListener callback into a line of text in events. Tests compare those lines
 * after idling the main looper, with the configs the manager writes (purchased, unlocked, VIP, IAP
 * count) and the PurchaseStatistics and PurchaseHistory log lines. freshManager, purchase and
 * waitFor are public statics so other Robolectric tests can share the same signed store.
 */
package com.norsato.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norsato.billing.entitlement.PurchaseList;
import com.norsato.billing.util.PurchaseHistory;
import com.norsato.materialmanager.FilterGroupManager;

import app.common.config.AppConfig;
import app.common.config.PurchaseConfig;
import app.common.config.UnlockConfig;
import framework.common.config.SubscribeConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IabManagerTest {
    /**
     * Prefix shared by the SKUs below and those built in the grant test.
     */
    static final String P = "com.makeupface.sweetcamera.sweetsnap.norsato.";
    static final String RELIGHT = P + "relight";
    public static final String MONTH = P + "subscribtion.1month.fullprice";
    /**
     * Created on first use by freshManager and kept in a static, so every purchase signed during
     * the run matches the installed public key.
     */
    private static KeyPair keys;

    /**
     * Callbacks in arrival order, for example "result 1 7" for onResult(1, 7).
     */
    private final List<String> events = new ArrayList<>();
    private IabManager iab;
    private Activity activity;
    /**
     * Counter behind signed, giving each purchase its own token: token1, token2 and so on.
     */
    private int tokens;

    /** Records every callback as text. */
    class Recorder implements IabManager.PurchaseListener {
        public void onSkuList(int code, List<String> skuList) { events.add("list " + code + " " + skuList); }
        public void onSkuMap(int code, Map<String, String> skuMap) { events.add("map " + code + " " + skuMap); }
        public void onStatus(int status) { events.add("status " + status); }
        public void onCancel() { events.add("cancel"); }
        public void onResult(int code, int requestCode) { events.add("result " + code + " " + requestCode); }
    }

    /** A store purchase, signed with the key this test installs unless unsigned. */
    public static Purchase purchase(String sku, int state, boolean ack, long time, String token, boolean signed) throws Exception {
        // The JSON is built by concatenation with no escaping, so sku and token must not contain
        // quotes or backslashes.
        String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + state
                + ",\"acknowledged\":" + ack + ",\"purchaseTime\":" + time + "}";
        if (!signed) {
            return new Purchase(json, "");
        }
        // A signed purchase carries a SHA1withRSA signature over the UTF-8 JSON bytes, Base64
        // encoded without line breaks; an unsigned one carries no signature.
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        s.update(json.getBytes("UTF-8"));
        return new Purchase(json, Base64.encodeToString(s.sign(), Base64.NO_WRAP));
    }

    private Purchase signed(String sku, int state, boolean ack) throws Exception {
        // Fixed purchase time 1 and a fresh token on each call.
        return purchase(sku, state, ack, 1, "token" + (++tokens), true);
    }

    /** Installs this test's own public key and a fresh IabManager on an unpaid store. */
    public static IabManager freshManager() throws Exception {
        if (keys == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            keys = g.generateKeyPair();
        }
        RuntimeEnvironment.getApplication().getSharedPreferences(PurchaseHistory.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(PurchaseHistory.KEY_PUBLIC_KEY, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP))
                .commit();
        BillingClient.reset();
        Field f = IabManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return IabManager.getInstance();
    }

    @Before
    public void setUp() throws Exception {
        iab = freshManager();
        iab.setListener(new Recorder());
        // A plain Activity built through setup hosts the purchase flows.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, for work on ThreadUtils. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void offline() {
        // Clearing the active network info leaves the app with no connection.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void pricesArriveAsSkuMap() {
        iab.queryInAppSku(RELIGHT);
        iab.queryInAppSku("");
        idle();
        assertEquals(Collections.singletonList("map 1 {" + RELIGHT + "=$2.99}"), events);
    }

    @Test
    public void skuListIsOneForFoundAndFourForNone() {
        iab.fetchInAppSkuDetails(Arrays.asList(RELIGHT, "unknown"));
        iab.fetchInAppSkuDetails(Collections.singletonList("unknown"));
        idle();
        assertEquals(Arrays.asList("list 1 [" + RELIGHT + "]", "list 4 []"), events);
    }

    @Test
    public void inAppPurchaseIsAcknowledgedSavedAndCounted() throws Exception {
        Purchase p = signed(RELIGHT, Purchase.PurchaseState.PURCHASED, false);
        BillingClient.setFlowResult(BillingResponseCode.OK, p);
        iab.launchInAppPurchase(activity, RELIGHT, 7);
        idle();
        assertEquals(Collections.singletonList("result 1 7"), events);
        assertTrue(p.isAcknowledged());
        assertTrue(PurchaseConfig.isPurchased(RELIGHT));
        assertEquals(1, AppConfig.getIapCount(activity));
        assertTrue(ShadowLog.getLogsForTag("PurchaseStatistics").stream()
                .anyMatch(l -> l.msg.equals("user property purchase_count=1001")));
    }

    @Test
    public void flowResponseCodes() throws Exception {
        iab.launchInAppPurchase(activity, RELIGHT, 1); // unpaid store: user cancelled
        idle();
        BillingClient.setFlowResult(BillingResponseCode.OK,
                purchase(RELIGHT, Purchase.PurchaseState.PURCHASED, false, 1, "t", false));
        iab.launchInAppPurchase(activity, RELIGHT, 2); // unsigned: dropped at the check
        idle();
        BillingClient.setFlowResult(BillingResponseCode.OK, signed(RELIGHT, Purchase.PurchaseState.PENDING, false));
        iab.launchInAppPurchase(activity, RELIGHT, 3);
        idle();
        BillingClient.setFlowResult(BillingResponseCode.ITEM_ALREADY_OWNED);
        BillingClient.setOwnedPurchases(BillingClient.SkuType.INAPP, BillingResponseCode.OK,
                signed(RELIGHT, Purchase.PurchaseState.PURCHASED, true));
        iab.launchInAppPurchase(activity, RELIGHT, 4);
        idle();
        BillingClient.setFlowResult(BillingResponseCode.ERROR);
        iab.launchInAppPurchase(activity, RELIGHT, 5);
        idle();
        iab.launchInAppPurchase(activity, "unknown", 6); // not in the catalog
        idle();
        assertEquals(Arrays.asList("result 3 1", "result 0 2", "result 5 3", "result 2 4", "result 0 5", "result 0 6"), events);
        assertEquals(0, AppConfig.getIapCount(activity));
    }

    @Test
    public void subscriptionCancelledThenSuccessRecordsVip() throws Exception {
        iab.launchSubscriptionFlow(activity, MONTH, 1);
        idle();
        Purchase p = signed(MONTH, Purchase.PurchaseState.PURCHASED, false);
        BillingClient.setFlowResult(BillingResponseCode.OK, p);
        iab.launchSubscriptionFlow(activity, MONTH, 9);
        idle();
        assertEquals(Arrays.asList("result 0 1", "result 1 9"), events);
        assertTrue(p.isAcknowledged());
        assertTrue(SubscribeConfig.isVip());
    }

    @Test
    public void updateWithNoFlowAcknowledgesThenSucceedsOrRestores() throws Exception {
        iab.release();
        iab.setListener(new Recorder());
        Purchase sub = signed(MONTH, Purchase.PurchaseState.PURCHASED, false);
        Purchase item = signed(RELIGHT, Purchase.PurchaseState.PURCHASED, false);
        BillingClient.setOwnedPurchases(BillingClient.SkuType.INAPP, BillingResponseCode.OK, item);
        iab.onPurchasesUpdated(okResult(), Arrays.asList(sub, item));
        // Polls because this path finishes off the main thread; the second event ends the wait.
        waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList("result 1 0", "status 1"), events);
        assertTrue(sub.isAcknowledged() && item.isAcknowledged());
        assertTrue(UnlockConfig.isSkuUnlocked(RELIGHT));
    }

    private static BillingResult okResult() throws Exception {
        // Reflection reaches BillingResult's (int, String) constructor to build an OK result.
        Constructor<BillingResult> c = BillingResult.class.getDeclaredConstructor(int.class, String.class);
        c.setAccessible(true);
        return c.newInstance(BillingResponseCode.OK, "");
    }

    @Test
    public void restoreGrantsAndHasPaidContentReadsIt() throws Exception {
        assertFalse(iab.hasPaidContent(activity));
        BillingClient.setOwnedPurchases(BillingClient.SkuType.INAPP, BillingResponseCode.OK,
                signed(RELIGHT, Purchase.PurchaseState.PURCHASED, true));
        iab.restorePurchases(activity);
        idle();
        assertEquals(Collections.singletonList("status 1"), events);
        assertTrue(iab.hasPaidContent(activity));
        assertTrue(PurchaseConfig.isUnlocked(RELIGHT));
    }

    @Test
    public void restoreStatusCodesAndErrorReport() throws Exception {
        BillingClient.setOwnedPurchases(BillingClient.SkuType.INAPP, BillingResponseCode.OK,
                signed(RELIGHT, Purchase.PurchaseState.PURCHASED, false), // not acknowledged
                purchase(RELIGHT, 1, true, 1, "u", false)); // unsigned
        iab.restorePurchases(activity);
        idle();
        BillingClient.setOwnedPurchases(BillingClient.SkuType.INAPP, BillingResponseCode.ERROR);
        iab.restorePurchases(activity);
        idle();
        BillingClient.setOwnedPurchases(BillingClient.SkuType.INAPP, BillingResponseCode.SERVICE_UNAVAILABLE);
        iab.restorePurchases(activity);
        idle();
        assertEquals(Arrays.asList("status 4", "status 0", "status 6"), events);
        assertFalse(iab.hasPaidContent(activity));
        assertEquals(2, ShadowLog.getLogsForTag("PurchaseHistory").stream()
                .filter(l -> l.msg.startsWith("type=1 code=")).count());
    }

    @Test
    public void grantLogsRestoreStatisticsOnlyOnTheFirstGrantAndUnlocksEveryKind() throws Exception {
        List<Purchase> owned = Arrays.asList(signed(P + "ar.sparkle", 1, true), signed(P + "filter.film", 1, true),
                signed(P + "salesbundle1001", 1, true), signed(P + "unlock_remover", 1, true));
        assertTrue(iab.grantEntitlements(activity, new PurchaseList(owned)));
        assertTrue(iab.grantEntitlements(activity, new PurchaseList(owned)));
        assertFalse(iab.grantEntitlements(activity, new PurchaseList(new ArrayList<>())));
        assertEquals(2, ShadowLog.getLogsForTag("PurchaseStatistics").stream()
                .filter(l -> l.msg.startsWith("restore")).count());
        assertTrue(AppConfig.isAllUnlocked(activity));
        assertEquals(2, FilterGroupManager.getInstance(activity).getFilterGroup(6009).getIsPaid());
        assertTrue(UnlockConfig.isSkuUnlocked(P + "unlock_remover"));
    }

    @Test
    public void historyGivesTokensSkusAndTheLatestSubscription() throws Exception {
        BillingClient.setOwnedPurchases(BillingClient.SkuType.SUBS, BillingResponseCode.OK,
                purchase(MONTH, 1, true, 5, "s1", true), purchase(P + "subscribtion.1year.fullprice", 1, true, 9, "s2", true),
                purchase(MONTH, 2, true, 20, "s3", true));
        BillingClient.setOwnedPurchases(BillingClient.SkuType.INAPP, BillingResponseCode.OK,
                purchase(RELIGHT, 1, true, 3, "i1", true), purchase(RELIGHT, 1, false, 3, "i2", true));
        // Array slots let the anonymous callback pass results out; onFailure puts its code in slot
        // 0, which the first assertion would then reject.
        Object[] got = new Object[3];
        iab.queryPurchaseHistory(new IabManager.SubscriptionCallback() {
            public void onQueryComplete(List<String> inAppTokens, List<String> subSkus, SubscriptionInfo active) {
                got[0] = inAppTokens;
                got[1] = subSkus;
                got[2] = active;
            }

            public void onFailure(int errorCode) {
                got[0] = errorCode;
            }
        });
        idle();
        assertEquals(Collections.singletonList("i1"), got[0]);
        assertEquals(Arrays.asList(MONTH, P + "subscribtion.1year.fullprice"), got[1]);
        assertEquals(9, ((SubscriptionInfo) got[2]).getPurchaseTime());
    }

    @Test
    public void offlinePurchaseAndRestoreReportNetworkError() {
        offline();
        iab.launchPurchase(activity, RELIGHT, "1", "home", 4);
        iab.restorePurchases(activity);
        idle();
        assertEquals(Arrays.asList("result 6 4", "status 6"), events);
        assertNull(activity.getSharedPreferences(PurchaseHistory.PREFS, 0).getString(RELIGHT, null));
    }
}
