/*
 * Keeps three values in the private "app_config" preferences file: a purchase count and two flags,
 * one for restored purchases and one for everything being unlocked. Each getter opens the file by
 * name again, and an unset key reads as 0 or false.
 */
package app.common.config;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfig {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public static int getIapCount(Context context) {
        return prefs(context).getInt("iap_count", 0);
    }

    public static void setIapCount(Context context, int count) {
        // apply() changes the in-memory value at once and writes to disk in the background.
        prefs(context).edit().putInt("iap_count", count).apply();
    }

    public static boolean hasRestoredPurchases(Context context) {
        return prefs(context).getBoolean("restored_purchases", false);
    }

    public static void setRestoredPurchases(Context context, boolean restored) {
        prefs(context).edit().putBoolean("restored_purchases", restored).apply();
    }

    public static boolean isAllUnlocked(Context context) {
        return prefs(context).getBoolean("all_unlocked", false);
    }

    public static void setAllUnlocked(Context context, boolean unlocked) {
        prefs(context).edit().putBoolean("all_unlocked", unlocked).apply();
    }
}
