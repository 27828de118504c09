package com.norsato.beautymain.nativecontroller;

import android.graphics.Bitmap;

/**
 * A native effect engine working on one photo.
 */
public abstract class BaseNativeController {
    /** Starts work on the photo. */
    public abstract void setImage(Bitmap image);

    /** The photo with the effect as it stands. */
    public abstract Bitmap getResult();
}
