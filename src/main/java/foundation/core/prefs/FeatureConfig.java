package foundation.core.prefs;

import android.content.Context;

import com.meitu.library.application.BaseApplication;

import framework.common.config.SubscribeConfig;

/**
 * Feature switches: ads (the reward video and the store page) and trials; VIP is SubscribeConfig's.
 */
public class FeatureConfig {
    public static boolean isVip() {
        return SubscribeConfig.isVip();
    }

    public static boolean isAdEnabled(Context context) {
        return context.getSharedPreferences("feature_config", Context.MODE_PRIVATE).getBoolean("ad_enabled", true);
    }

    public static boolean isTrialSupported() {
        return BaseApplication.getApplication().getSharedPreferences("feature_config", Context.MODE_PRIVATE)
                .getBoolean("trial_supported", true);
    }
}
