/*
 * A ProgressBar forced into indeterminate mode when it is inflated, so it spins without a progress
 * value.
 */
package com.norsato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A spinning wait indicator. */
public class LoadingView extends ProgressBar {
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
