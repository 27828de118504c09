package com.norsato.beautymain.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class ViewAdaptUtils {
    /**
     * Gives the operator container the room left below a 3:4 photo on tall screens, keeping at
     * least its own height.
     */
    public static void adaptOperatorContainer(Activity activity, View container) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int room = metrics.heightPixels - metrics.widthPixels * 4 / 3;
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (params != null && room > params.height) {
            params.height = room;
            container.setLayoutParams(params);
        }
    }
}
