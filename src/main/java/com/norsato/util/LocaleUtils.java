/*
 * Checks whether the first locale of the current configuration has English as its language,
 * whatever the region.
 */
package com.norsato.util;

import android.content.Context;

public class LocaleUtils {
    public static boolean isEnglish(Context context) {
        return "en".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
