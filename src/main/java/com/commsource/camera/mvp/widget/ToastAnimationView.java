/*
 * A TextView subclass with only the constructor that layout inflation uses; it adds no behaviour
 * of its own.
 */
package com.commsource.camera.mvp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A hint shown over the photo.
 */
public class ToastAnimationView extends TextView {
    public ToastAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
