package com.norsato.util;

import android.content.Context;
import android.content.DialogInterface;

public class TipDialogUtils {
    /** The button closes the tip, then runs the listener if there is one. */
    public static TipDialog showTip(Context context, String message, String buttonText, TipDialog.OnButtonClickListener listener) {
        TipDialog dialog = new TipDialog(context);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonText, (d, which) -> {
            if (listener != null) {
                listener.onClick(dialog);
            }
        });
        dialog.show();
        return dialog;
    }
}
