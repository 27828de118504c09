/*
 * Stand-in for the native wrinkle-removal engine, which cannot run here. Confirming a mask smooths
 * the photo's pixels under it (each becomes the mean of its 5x5 neighbourhood); undo gives the
 * picture before the last confirm back, cancel the picture it started with.
 */
package com.norsato.beautymain.nativecontroller;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class RemoveWrinkleController extends BaseNativeController {
    private final List<Bitmap> history = new ArrayList<>();

    @Override
    public synchronized void setImage(Bitmap image) {
        history.clear();
        history.add(image);
    }

    @Override
    public synchronized Bitmap getResult() {
        return history.get(history.size() - 1);
    }

    public synchronized void confirm(Bitmap mask) {
        if (mask == null) {
            return;
        }
        Bitmap source = getResult();
        int w = source.getWidth(), h = source.getHeight();
        int[] in = new int[w * h];
        int[] maskPixels = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        mask.getPixels(maskPixels, 0, w, 0, 0, w, h);
        int[] out = in.clone();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (maskPixels[y * w + x] == 0) {
                    continue;
                }
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int yy = Math.max(0, y - 2); yy <= Math.min(h - 1, y + 2); yy++) {
                    for (int xx = Math.max(0, x - 2); xx <= Math.min(w - 1, x + 2); xx++) {
                        int c = in[yy * w + xx];
                        a += c >>> 24;
                        r += (c >> 16) & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += c & 0xFF;
                        n++;
                    }
                }
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        history.add(Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888));
    }

    public synchronized boolean canUndo() {
        return history.size() > 1;
    }

    public synchronized void undo() {
        if (canUndo()) {
            history.remove(history.size() - 1);
        }
    }

    public synchronized void cancel() {
        history.subList(1, history.size()).clear();
    }
}
