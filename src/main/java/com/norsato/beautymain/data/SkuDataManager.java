/*
 * Returns the in-app SKU list from R.array.in_app_skus through one shared instance. Each call
 * reads the resource again and returns a fixed-size list over a new array.
 */
package com.norsato.beautymain.data;

import com.makeupface.sweetcamera.sweetsnap.norsato.R;
import com.meitu.library.application.BaseApplication;

import java.util.Arrays;
import java.util.List;

/**
 * The beauty in-app SKUs (R.array.in_app_skus).
 */
public class SkuDataManager {
    private static final SkuDataManager INSTANCE = new SkuDataManager();

    public static SkuDataManager getInstance() {
        return INSTANCE;
    }

    public List<String> getSkus() {
        return Arrays.asList(BaseApplication.getApplication().getResources().getStringArray(R.array.in_app_skus));
    }
}
