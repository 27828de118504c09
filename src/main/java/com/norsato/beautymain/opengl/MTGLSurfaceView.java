package com.norsato.beautymain.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the photo being edited, fitted to the view; effect controllers render into it.
 */
public class MTGLSurfaceView extends ImageView {
    private final MTGLRenderer renderer = new MTGLRenderer();
    private Bitmap image;

    public MTGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImage(Bitmap image) {
        this.image = image;
        setImageBitmap(image);
    }

    public Bitmap getImage() {
        return image;
    }

    public MTGLRenderer getMTGLRenderer() {
        return renderer;
    }

    public class MTGLRenderer {
        /** Where the image is drawn, in view pixels. */
        public RectF getImageRect() {
            RectF rect = new RectF(0, 0, image.getWidth(), image.getHeight());
            getImageMatrix().mapRect(rect);
            rect.offset(getPaddingLeft(), getPaddingTop());
            return rect;
        }
    }
}
