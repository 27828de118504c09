/*
 * One click handler serves the purchase dialog's three views, switching on the clicked view's id.
 * The buy and restore paths differ only in the fromPurchase flag and in reportChannel, which only
 * the buy path calls.
 */
package com.norsato.beautymain.fragment;

import android.view.View;

import com.makeupface.sweetcamera.sweetsnap.norsato.R;

/**
 * The purchase dialog's buttons. Buy and restore both sign in first; onLoginResult routes on
 * fromPurchase.
 */
class PurchaseDialogClickListener implements View.OnClickListener {
    private final RemoveWrinkleFragment fragment;

    PurchaseDialogClickListener(RemoveWrinkleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_purchase) {
            // The flag is set before login starts so the login result can read it.
            fragment.fromPurchase = true;
            fragment.reportChannel();
            fragment.startLoginForPurchase();
        } else if (id == R.id.btn_restore) {
            fragment.fromPurchase = false;
            fragment.startLoginForPurchase();
        } else if (id == R.id.iv_cancel) {
            fragment.purchaseDialog.dismiss();
        }
    }
}
