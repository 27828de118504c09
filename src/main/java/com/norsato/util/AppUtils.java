package com.norsato.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.makeupface.sweetcamera.sweetsnap.norsato.R;

public class AppUtils {
    /** The distribution channel the app was built for. */
    public static String getChannel(Context context) {
        return context.getString(R.string.channel);
    }

    /** Shows a message with up to two buttons; a null text leaves its button out. */
    public static Dialog showDialog(Activity activity, String title, String message,
                                    String positiveText, DialogInterface.OnClickListener positiveListener,
                                    String negativeText, boolean cancelable) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(positiveText, positiveListener).setNegativeButton(negativeText, null).show();
    }
}
