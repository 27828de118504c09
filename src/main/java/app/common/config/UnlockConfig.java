/*
 * Stores unlock flags in the private "unlock_config" preferences file. Each SKU gets one boolean
 * keyed by the SKU itself, and there is also a "movie_template" key; unset keys read false.
 */
package app.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.meitu.library.application.BaseApplication;

/**
 * Unlocks granted by restores, kept per SKU.
 */
public class UnlockConfig {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("unlock_config", Context.MODE_PRIVATE);
    }

    /**
     * Uses the application context, so callers need no Context. It opens the same named file that
     * the Context-taking methods use.
     */
    public static boolean isSkuUnlocked(String sku) {
        return prefs(BaseApplication.getApplication()).getBoolean(sku, false);
    }

    public static void setSkuUnlocked(String sku, boolean unlocked) {
        prefs(BaseApplication.getApplication()).edit().putBoolean(sku, unlocked).apply();
    }

    public static boolean isMovieTemplateUnlocked(Context context) {
        return prefs(context).getBoolean("movie_template", false);
    }

    public static void setMovieTemplateUnlocked(Context context, boolean unlocked) {
        prefs(context).edit().putBoolean("movie_template", unlocked).apply();
    }
}
