/*
 * A non-cancelable dialog over R.layout.dialog_download_progress whose message, bar and close
 * button are set through the methods below.
 */
package com.norsato.comic.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeupface.sweetcamera.sweetsnap.norsato.R;

/**
 * A download's message, progress bar and close button.
 */
public class DownloadProgressDialog extends Dialog {
    public DownloadProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_download_progress);
        // Back presses and outside taps don't close it, so closing is left to the close button's
        // listener.
        setCancelable(false);
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        findViewById(R.id.iv_close).setOnClickListener(listener);
    }

    /**
     * Each setter looks its view up by id, so the layout must contain that view.
     */
    public void setMessage(String message) {
        ((TextView) findViewById(R.id.tv_message)).setText(message);
    }

    public void setProgress(int progress) {
        ((ProgressBar) findViewById(R.id.pb_progress)).setProgress(progress);
    }
}
