/*
 * Draws a stroked circle at the light position and lets the user drag it; each drag step or finger
 * lift moves the circle and reports the new centre and diameter to the listener. Position and
 * radius are in this view's pixels and change only through the setters or touch.
 */
package com.norsato.beautymain.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The light handle over the photo: a circle the user drags to move the light.
 */
public class LightSourceView extends View {
    public interface OnLightSourceChangedListener {
        /**
         * size is the circle's diameter, twice the radius.
         */
        void onLightSourceChanged(float x, float y, float size);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lightX;
    private float lightY;
    private float radius;
    private OnLightSourceChangedListener listener;

    public LightSourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void setPaintAlpha(float alpha) {
        // alpha runs 0 to 1; 0.5 gives (int) 127.5 = 127.
        paint.setAlpha((int) (alpha * 255));
        invalidate();
    }

    public void setLightPosition(float x, float y) {
        lightX = x;
        lightY = y;
        invalidate();
    }

    public void setLightRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setOnLightSourceChangedListener(OnLightSourceChangedListener listener) {
        this.listener = listener;
    }

    public void startShowAnimation() {
        // Fades the circle in from transparent to opaque over 400 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(400);
        animator.addUpdateListener(animation -> setPaintAlpha((float) animation.getAnimatedValue()));
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(lightX, lightY, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press alone does not move the light; only drags and the lift do.
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            setLightPosition(event.getX(), event.getY());
            if (listener != null) {
                // With radius 30 the listener gets size 60.
                listener.onLightSourceChanged(lightX, lightY, radius * 2);
            }
        }
        // Consumes every event, DOWN included, so the rest of the gesture is delivered here.
        return true;
    }
}
