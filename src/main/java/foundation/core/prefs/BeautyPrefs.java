/*
 * Reads and writes boolean flags in one private preferences file. Each method takes a context
 * except isRewardVideoEnabled, which uses the application. Writes use apply, so they return before
 * reaching disk, while reads in the same process see them at once.
 */
package foundation.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.meitu.library.application.BaseApplication;

/**
 * Beauty module settings and state: the wrinkle purchase, reward unlock, entry from home, first shows.
 */
public class BeautyPrefs {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("beauty_prefs", Context.MODE_PRIVATE);
    }

    public static boolean isWrinklePaid(Context context) {
        return prefs(context).getBoolean("wrinkle_paid", false);
    }

    public static void setWrinklePaid(Context context, boolean paid) {
        prefs(context).edit().putBoolean("wrinkle_paid", paid).apply();
    }

    public static boolean isRewardUnlocked(Context context) {
        return prefs(context).getBoolean("reward_unlocked", false);
    }

    public static void setRewardUnlocked(Context context, boolean unlocked) {
        prefs(context).edit().putBoolean("reward_unlocked", unlocked).apply();
    }

    public static boolean isRewardVideoEnabled() {
        // Defaults to true until something stores false under this key.
        return prefs(BaseApplication.getApplication()).getBoolean("reward_video_enabled", true);
    }

    public static boolean isFromHome(Context context) {
        return prefs(context).getBoolean("from_home", false);
    }

    public static void setFromHome(Context context, boolean fromHome) {
        prefs(context).edit().putBoolean("from_home", fromHome).apply();
    }

    /** True the first time it is asked for the key, false after. */
    public static boolean isFirstShow(Context context, String key) {
        // A missing key reads as true, and writing false straight after makes every later call
        // return false, so asking marks the item as shown. The key shares its file with the fixed
        // flags above.
        boolean first = prefs(context).getBoolean(key, true);
        prefs(context).edit().putBoolean(key, false).apply();
        return first;
    }
}
