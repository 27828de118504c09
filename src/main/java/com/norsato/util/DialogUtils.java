/*
 * Builds and shows an AlertDialog whose buttons pass the pressed Button view on to
 * View.OnClickListener callbacks.
 */
package com.norsato.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtils {
    /**
     * Shows a message with up to two buttons; a null text leaves its button out. Each button
     * closes the dialog and then runs its listener.
     */
    public static Dialog showDialog(Activity activity, String title, String message,
                                    String positiveText, View.OnClickListener positiveListener,
                                    String negativeText, View.OnClickListener negativeListener,
                                    DialogInterface.OnDismissListener dismissListener, boolean cancelable) {
        // The dismiss listener runs however the dialog closes, including a back-press cancel when
        // cancelable is true.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setCancelable(cancelable).setOnDismissListener(dismissListener);
        if (positiveText != null) {
            // The lambda turns the DialogInterface callback into a View listener call; which is
            // BUTTON_POSITIVE here.
            builder.setPositiveButton(positiveText, (dialog, which) -> click(dialog, which, positiveListener));
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (dialog, which) -> click(dialog, which, negativeListener));
        }
        return builder.show();
    }

    /**
     * Looks up the button for which, so the listener gets the real Button view a
     * View.OnClickListener expects. A null listener does nothing. The cast holds because
     * showDialog only passes AlertDialogs.
     */
    private static void click(DialogInterface dialog, int which, View.OnClickListener listener) {
        if (listener != null) {
            listener.onClick(((AlertDialog) dialog).getButton(which));
        }
    }
}
