/*
 * A TextView that drops to half opacity whenever it is set pressed and returns to full opacity
 * when released, replacing any alpha set elsewhere.
 */
package com.norsato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text that dims while pressed. */
public class PressTextView extends TextView {
    public PressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.5f : 1f);
    }
}
