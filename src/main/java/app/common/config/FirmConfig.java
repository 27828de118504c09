/*
 * Reads and writes one flag, "firm_unlocked", in the private "firm_config" preferences file. It
 * reads false until it is set, and each call opens the file by name.
 */
package app.common.config;

import android.content.Context;

public class FirmConfig {
    public static boolean isFirmUnlocked(Context context) {
        return context.getSharedPreferences("firm_config", Context.MODE_PRIVATE).getBoolean("firm_unlocked", false);
    }

    public static void setFirmUnlocked(Context context, boolean unlocked) {
        context.getSharedPreferences("firm_config", Context.MODE_PRIVATE).edit().putBoolean("firm_unlocked", unlocked).apply();
    }
}
