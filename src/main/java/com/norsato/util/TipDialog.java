/*
 * An AlertDialog subclass with a click listener type that receives the TipDialog itself rather
 * than a DialogInterface.
 */
package com.norsato.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message with one button.
 */
public class TipDialog extends AlertDialog {
    public interface OnButtonClickListener {
        void onClick(TipDialog dialog);
    }

    public TipDialog(Context context) {
        super(context);
    }
}
