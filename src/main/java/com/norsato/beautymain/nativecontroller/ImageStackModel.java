package com.norsato.beautymain.nativecontroller;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo and the results applied to it, newest last.
 */
public class ImageStackModel {
    private final List<Bitmap> images = new ArrayList<>();
    private int progress;

    public ImageStackModel(Bitmap original) {
        images.add(original);
    }

    public Bitmap getCurrentImage() {
        return images.get(images.size() - 1);
    }

    public void push(Bitmap image) {
        images.add(image);
    }

    public int getProgress() {
        return progress;
    }

    /** The slider value saved with the last applied effect. */
    public void setProgress(int progress) {
        this.progress = progress;
    }
}
