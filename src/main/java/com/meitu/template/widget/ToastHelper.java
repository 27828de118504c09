package com.meitu.template.widget;

import com.meitu.library.application.BaseApplication;
import com.norsato.util.common.ToastUtils;

/** A toast on the application's context. */
public class ToastHelper {
    public static void show(int resId) {
        ToastUtils.show(BaseApplication.getApplication(), resId);
    }
}
