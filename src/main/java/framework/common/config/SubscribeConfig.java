package framework.common.config;

import android.content.Context;
import android.text.TextUtils;

import app.common.config.PurchaseConfig;

/**
 * Subscription state: VIP is a subscription bought (PurchaseConfig's last purchase token).
 */
public class SubscribeConfig {
    public static boolean isVip() {
        return !TextUtils.isEmpty(PurchaseConfig.getLastPurchaseToken());
    }

    public static boolean isVipActive() {
        return isVip();
    }

    /** Whether the subscription offer with its trial is shown to this user, rather than single purchases. */
    public static boolean isTrialAvailable(Context context) {
        return context.getSharedPreferences("subscribe_config", Context.MODE_PRIVATE).getBoolean("trial_available", true);
    }
}
