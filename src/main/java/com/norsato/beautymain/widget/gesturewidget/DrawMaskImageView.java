/*
 * Keeps the stroke as an int array in the photo's own pixel grid, converting each touch point
 * through the inverse of the image matrix and the bitmap-to-drawable ratio, so the confirmed mask
 * matches the photo's size whatever the screen scale. A stroke runs from DOWN to UP: DOWN notifies
 * the listener and stamps one circle, MOVE stamps circles along the path, UP hands the mask over
 * and drops it. Drawing overlays the stroke in the photo's frame and shows the brush cursor at the
 * finger or, after a radius change, at the centre.
 */
package com.norsato.beautymain.widget.gesturewidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the photo and lets the user paint a mask over it with a round brush. Lifting the finger
 * confirms the mask (white where painted, in the photo's pixels) and starts a new one.
 */
public class DrawMaskImageView extends ImageView {
    public interface OnDrawMaskListener {
        void onMaskDrawStart();

        void onConfirmMask(@Nullable Bitmap maskImage);

        void onSelectionCleared();
    }

    /** Draws the brush cursor, a circle of the brush's radius on screen; returns true when it drew it. */
    public interface CustomPaintAppearanceDrawer {
        boolean drawPaintAppearance(@NonNull Canvas canvas, @NonNull Paint paint, int cursorColor, float radius,
                                    float strokeWidth, float x, float y);
    }

    /**
     * ARGB with half alpha, so the photo shows through the painted areas.
     */
    private static final int MASK_COLOR = 0x80FF4081;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnDrawMaskListener maskListener;
    private CustomPaintAppearanceDrawer appearanceDrawer;
    /**
     * Brush radius in screen pixels; paintAt converts it to photo pixels for each stamp.
     */
    private float radius = 20;
    private boolean showPaintChangeAnim;
    /**
     * Row-major, one entry per photo pixel, 0 unpainted and Color.WHITE painted; null outside a
     * stroke.
     */
    private int[] mask;
    private int maskWidth;
    private int maskHeight;
    /**
     * NaN until the first event; every event overwrites lastX and lastY, and MOVE reads them as
     * the previous point.
     */
    private float lastX = Float.NaN;
    private float lastY;
    /**
     * True from DOWN until the gesture ends; while set, the cursor is drawn at the finger.
     */
    private boolean touching;

    public DrawMaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setOnDrawMaskListener(OnDrawMaskListener listener) {
        maskListener = listener;
    }

    public void setCustomPaintAppearanceDrawer(CustomPaintAppearanceDrawer drawer) {
        appearanceDrawer = drawer;
    }

    /** Sets the brush radius in screen pixels; animate shows it at the centre until setShowPaintChangeAnim(false). */
    public void setPaintRadius(float radius, boolean animate) {
        this.radius = radius;
        showPaintChangeAnim = animate;
        invalidate();
    }

    public void setShowPaintChangeAnim(boolean show) {
        showPaintChangeAnim = show;
        invalidate();
    }

    public void clearMask() {
        mask = null;
        invalidate();
        if (maskListener != null) {
            maskListener.onSelectionCleared();
        }
    }

    /**
     * Screen pixels per drawable unit; FIT_CENTER scales both axes alike, so the x scale stands
     * for both.
     */
    private float scale() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void paintAt(float viewX, float viewY) {
        Drawable d = getDrawable();
        // Assumes the drawable is a BitmapDrawable; the cast fails otherwise.
        Bitmap image = ((BitmapDrawable) d).getBitmap();
        // Made on the first stamp of a stroke, and made again if the photo's size has changed.
        if (mask == null || maskWidth != image.getWidth() || maskHeight != image.getHeight()) {
            maskWidth = image.getWidth();
            maskHeight = image.getHeight();
            mask = new int[maskWidth * maskHeight];
        }
        // view pixels -> drawable units -> the photo's pixels
        Matrix toImage = new Matrix();
        getImageMatrix().invert(toImage);
        // Example: a 2000-pixel-wide bitmap whose drawable is 1000 units wide gives 2 pixels per
        // unit.
        float pixelsPerUnit = (float) maskWidth / d.getIntrinsicWidth();
        toImage.postScale(pixelsPerUnit, pixelsPerUnit);
        float[] p = {viewX - getPaddingLeft(), viewY - getPaddingTop()};
        toImage.mapPoints(p);
        // Example: radius 20, matrix scale 0.5 and 2 pixels per unit give 20/0.5*2 = 80 photo
        // pixels.
        float r = radius / scale() * pixelsPerUnit;
        // The loop bounds are clipped to the photo, so a stamp near or past an edge paints only
        // the part inside.
        for (int y = Math.max(0, (int) (p[1] - r)); y <= Math.min(maskHeight - 1, p[1] + r); y++) {
            for (int x = Math.max(0, (int) (p[0] - r)); x <= Math.min(maskWidth - 1, p[0] + r); x++) {
                if ((x - p[0]) * (x - p[0]) + (y - p[1]) * (y - p[1]) <= r * r) {
                    mask[y * maskWidth + x] = Color.WHITE;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            // With no image nothing can be painted, so the touch is left to other views.
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (maskListener != null) {
                    maskListener.onMaskDrawStart();
                }
                paintAt(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Stamps at most half a radius apart so fast drags leave no gaps; example: radius
                // 20 gives step 10, and a 35-pixel move gives ceil(3.5) = 4 stamps. The step stays
                // at least 1 pixel for tiny brushes.
                float step = Math.max(1, radius / 2);
                int n = (int) Math.ceil(Math.hypot(x - lastX, y - lastY) / step);
                for (int i = 1; i <= n; i++) {
                    // i starts at 1 because the previous point was already stamped by the last
                    // event.
                    paintAt(lastX + (x - lastX) * i / n, lastY + (y - lastY) * i / n);
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                // The listener gets null when no stamp has been made.
                Bitmap maskImage = mask == null ? null : Bitmap.createBitmap(mask, maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
                // Cleared so the next stroke starts a fresh mask.
                mask = null;
                if (maskListener != null) {
                    maskListener.onConfirmMask(maskImage);
                }
                break;
            default:
                // Any other action, such as a cancel, ends the stroke without confirming it.
                touching = false;
                mask = null;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mask != null) {
            // Rebuilt on every draw: painted entries become MASK_COLOR and unpainted ones stay
            // transparent.
            int[] overlay = new int[mask.length];
            for (int i = 0; i < mask.length; i++) {
                overlay[i] = mask[i] == 0 ? 0 : MASK_COLOR;
            }
            canvas.save();
            // Applies the photo's own transform, then scales photo pixels back to drawable units,
            // the inverse of paintAt, so the overlay lies exactly on the painted photo pixels.
            canvas.translate(getPaddingLeft(), getPaddingTop());
            canvas.concat(getImageMatrix());
            float unitsPerPixel = (float) getDrawable().getIntrinsicWidth() / maskWidth;
            canvas.scale(unitsPerPixel, unitsPerPixel);
            canvas.drawBitmap(Bitmap.createBitmap(overlay, maskWidth, maskHeight, Bitmap.Config.ARGB_8888), 0, 0, null);
            canvas.restore();
        }
        if (touching || showPaintChangeAnim) {
            float cx = touching ? lastX : getWidth() / 2f;
            float cy = touching ? lastY : getHeight() / 2f;
            // A custom drawer goes first; the plain circle is drawn when there is none or when it
            // returns false.
            if (appearanceDrawer == null || !appearanceDrawer.drawPaintAppearance(canvas, paint, Color.WHITE,
                    radius, 2, cx, cy)) {
                canvas.drawCircle(cx, cy, radius, paint);
            }
        }
    }
}
