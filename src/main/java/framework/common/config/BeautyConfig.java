/*
 * Stores beauty-screen flags in a private preferences file: whether the relight material is ready,
 * whether its guide still needs showing, and a trial switch read through the application. Missing
 * values default to not ready, show the guide, and trials on. Writes use apply.
 */
package framework.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.meitu.library.application.BaseApplication;

/**
 * Beauty screen settings: the relight material and guide, and whether reward-video trials run.
 */
public class BeautyConfig {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("beauty_config", Context.MODE_PRIVATE);
    }

    /**
     * The relight tests set this flag to choose between the download path and a ready material.
     */
    public static boolean isRelightMaterialReady(Context context) {
        return prefs(context).getBoolean("relight_material_ready", false);
    }

    public static void setRelightMaterialReady(Context context, boolean ready) {
        prefs(context).edit().putBoolean("relight_material_ready", ready).apply();
    }

    public static boolean needShowRelightGuide(Context context) {
        return prefs(context).getBoolean("relight_guide", true);
    }

    public static void setNeedShowRelightGuide(Context context, boolean show) {
        prefs(context).edit().putBoolean("relight_guide", show).apply();
    }

    public static boolean isTrialEnabled() {
        return prefs(BaseApplication.getApplication()).getBoolean("trial_enabled", true);
    }
}
