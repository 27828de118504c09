/*
 * Lists the paid AR materials from resources with their paid flags, which are stored per goods id
 * in SharedPreferences, and writes new flags back.
 */
package com.norsato.materialmanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.makeupface.sweetcamera.sweetsnap.norsato.R;
import com.meitu.template.bean.ArMaterialPaidInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The paid AR materials (R.array.ar_material_skus), their paid state kept in SharedPreferences.
 */
public class ArMaterialManager {
    private final Context context;

    private ArMaterialManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ArMaterialManager getInstance(Context context) {
        // A fresh instance on each call; every instance reads and writes the same preferences
        // file, so they all agree.
        return new ArMaterialManager(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("ar_material_paid", Context.MODE_PRIVATE);
    }

    public List<ArMaterialPaidInfo> getPaidInfos() {
        List<ArMaterialPaidInfo> infos = new ArrayList<>();
        for (String goodsId : context.getResources().getStringArray(R.array.ar_material_skus)) {
            // A goods id that was never written reads as 0.
            infos.add(new ArMaterialPaidInfo(goodsId, prefs().getInt(goodsId, 0)));
        }
        return infos;
    }

    public void updatePaidInfos(List<ArMaterialPaidInfo> infos) {
        SharedPreferences.Editor editor = prefs().edit();
        for (ArMaterialPaidInfo info : infos) {
            editor.putInt(info.getGoodsId(), info.getIsPaid());
        }
        // All the flags are applied in one batch, written asynchronously.
        editor.apply();
    }
}
