package com.norsato.util;

import android.app.Activity;
import android.content.Context;

/**
 * The store page: the one subscription offer that PurchaseGuide shows.
 */
public class StoreRouter {
    public static void open(Context context, String from) {
        PurchaseGuide.show((Activity) context, from);
    }
}
