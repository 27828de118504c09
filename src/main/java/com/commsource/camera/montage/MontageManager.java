/*
 * Returns the montage SKU list from R.array.montage_skus through one shared instance. Each call
 * reads the resource again and returns a fixed-size list backed by a new array.
 */
package com.commsource.camera.montage;

import com.makeupface.sweetcamera.sweetsnap.norsato.R;
import com.meitu.library.application.BaseApplication;

import java.util.Arrays;
import java.util.List;

/**
 * The paid montage SKUs (R.array.montage_skus).
 */
public class MontageManager {
    private static final MontageManager INSTANCE = new MontageManager();

    public static MontageManager getInstance() {
        return INSTANCE;
    }

    public List<String> getPaidSkus() {
        return Arrays.asList(BaseApplication.getApplication().getResources().getStringArray(R.array.montage_skus));
    }
}
