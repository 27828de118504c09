/*
 * Stand-in for the native relight engine and its GL renderer, which cannot run here. It finds a
 * face as the bounding box of skin-coloured pixels and re-lights the photo's pixels around the
 * light position by the strength, showing the result in the MTGLSurfaceView. Like the engine, it
 * reports the face and lights only once the relight material is ready (BeautyConfig).
 */
package framework.common.effect.control;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.norsato.beautymain.nativecontroller.ImageStackModel;
import com.norsato.beautymain.opengl.MTGLSurfaceView;

import framework.common.config.BeautyConfig;

public class RelightController {
    public interface Callback {
        void onLightSourceUpdated(float x, float y, float radius);

        void onFacePositionResult(boolean success);
    }

    /** A valid face is at least this share of the photo's width. */
    private static final float MIN_FACE_WIDTH = 0.1f;
    private final Activity activity;
    private final MTGLSurfaceView view;
    private final int width;
    private final int height;
    private final int[] pixels;
    /** The face as fractions of the photo, or null. */
    private RectF face;
    private float lightX;
    private float lightY;
    private float radius;

    public RelightController(Activity activity, MTGLSurfaceView view, ImageStackModel stackModel, Callback callback) {
        this.activity = activity;
        this.view = view;
        Bitmap source = stackModel.getCurrentImage();
        width = source.getWidth();
        height = source.getHeight();
        pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        findFace();
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onLightSourceUpdated(lightX, lightY, radius);
            if (BeautyConfig.isRelightMaterialReady(activity)) {
                callback.onFacePositionResult(face != null);
            }
        });
    }

    private void findFace() {
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                if (r > 95 && g > 40 && b > 20 && r > g + 15 && r > b && r - Math.min(g, b) > 15) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    count++;
                }
            }
        }
        if (count * 100 < width * height) {
            return;
        }
        face = new RectF((float) left / width, (float) top / height, (float) (right + 1) / width, (float) (bottom + 1) / height);
        lightX = face.left;
        lightY = face.top;
        radius = face.width();
    }

    public boolean hasFace() {
        return face != null;
    }

    public boolean isFaceValid() {
        return face != null && face.width() >= MIN_FACE_WIDTH;
    }

    public float[] getLightPosition() {
        return new float[]{lightX, lightY};
    }

    public float getLightRadius() {
        return radius;
    }

    /** Brightens each pixel by up to the strength, falling off to nothing at the radius from the light. */
    public void applyLight(float x, float y, float strength) {
        if (!BeautyConfig.isRelightMaterialReady(activity)) {
            return;
        }
        lightX = x;
        lightY = y;
        int[] out = new int[pixels.length];
        for (int py = 0; py < height; py++) {
            for (int px = 0; px < width; px++) {
                int c = pixels[py * width + px];
                float dx = (float) px / width - x;
                float dy = ((float) py / height - y) * height / width;
                float gain = 1 + strength * Math.max(0, 1 - (float) Math.sqrt(dx * dx + dy * dy) / radius);
                out[py * width + px] = Color.argb(Color.alpha(c), light(Color.red(c), gain),
                        light(Color.green(c), gain), light(Color.blue(c), gain));
            }
        }
        view.setImage(Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888));
    }

    private static int light(int channel, float gain) {
        return Math.min(255, Math.round(channel * gain));
    }
}
