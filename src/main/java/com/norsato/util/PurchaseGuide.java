/*
 * Shows a VIP dialog whose subscribe button registers a result listener with the shared IabManager
 * and starts its subscription flow for one monthly SKU. When the flow ends, that listener shows a
 * welcome or not-completed toast, chosen by isBought. PurchaseDialog uses isBought as well to read
 * IabManager result codes. The listener is set at click time, just before the flow, so it replaces
 * whatever listener was registered earlier.
 */
package com.norsato.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.makeupface.sweetcamera.sweetsnap.norsato.R;
import com.norsato.billing.IabManager;

import java.util.List;
import java.util.Map;

/**
 * The subscription offer: its button starts the monthly subscription flow.
 */
public class PurchaseGuide {
    public static final String SUBSCRIPTION_SKU = "com.makeupface.sweetcamera.sweetsnap.norsato.subscribtion.1month.fullprice";
    /**
     * Kept distinct from PurchaseDialog's request code 0x2002.
     */
    private static final int REQUEST_CODE = 0x2001;

    /** from names the feature that led here. */
    public static void show(Activity activity, String from) {
        // Returns without a dialog when the activity is gone or going.
        if (ActivityUtils.isFinished(activity)) return;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.vip_title)
                .setMessage(R.string.vip_message)
                .setPositiveButton(R.string.vip_subscribe, (dialog, which) -> {
                    // Set before launching so this flow's result reaches the toast listener. It
                    // replaces any listener set earlier, such as a PurchaseDialog's.
                    IabManager.getInstance().setListener(new SubscribeResultListener(activity));
                    IabManager.getInstance().launchSubscriptionFlow(activity, SUBSCRIPTION_SKU, REQUEST_CODE);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** IabManager reports 1 for a purchase made now and RESULT_ALREADY_OWNED for one made before. */
    public static boolean isBought(int code) {
        // Any other code, such as a cancel or an error, counts as not bought.
        return code == 1 || code == IabManager.RESULT_ALREADY_OWNED;
    }

    /** Tells the user how the subscription flow ended. */
    private static class SubscribeResultListener implements IabManager.PurchaseListener {
        private final Activity activity;

        SubscribeResultListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(int code, int requestCode) {
            // The result can arrive after the activity has closed; no toast is shown then.
            if (!ActivityUtils.isFinished(activity)) {
                android.widget.Toast.makeText(activity, isBought(code)
                        ? R.string.vip_welcome : R.string.purchase_not_completed, android.widget.Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Only purchase results matter here, so the other callbacks are left empty.
         */
        @Override
        public void onSkuList(int code, List<String> skuList) {
        }

        @Override
        public void onSkuMap(int code, Map<String, String> skuMap) {
        }

        @Override
        public void onStatus(int status) {
        }

        @Override
        public void onCancel() {
        }
    }
}
