/*
 * Draws five dots along the bar, growing in radius, with the selected dot highlighted, and turns
 * touches into listener calls. While a touch moves, the listener gets the finger's horizontal
 * fraction of the width. On lift, that fraction snaps to a position, which is drawn and reported,
 * and then onStop follows.
 */
package com.norsato.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Brush size chooser: five sizes along a bar. Dragging reports the size as a fraction (0..1);
 * lifting the finger settles on the nearest position.
 */
public class ChooseThumbView extends View {
    /**
     * Index of the last dot, giving LAST + 1 = 5 positions and LAST gaps between them.
     */
    private static final int LAST = 4;

    public interface OnCheckedPositionListener {
        void onSizeChanged(float scaledValue);

        void onStop();

        void onPositionChanged(int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCheckedPositionListener listener;
    private int mPosition;

    public ChooseThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedPositionListener(OnCheckedPositionListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws so the highlight moves; no listener is called.
     */
    public void setmPosition(int position) {
        mPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first and last dot centres sit half a height in from each end. For width 500 and
        // height 100 the gap is (500 - 100) / 4 = 100, so the centres are at 50, 150, 250, 350 and
        // 450.
        float step = (getWidth() - getHeight()) / (float) LAST;
        for (int i = 0; i <= LAST; i++) {
            paint.setColor(i == mPosition ? Color.rgb(0xE9, 0x1E, 0x63) : Color.GRAY);
            // The radius grows by 2 per position, from 4 at position 0 to 12 at position 4.
            canvas.drawCircle(getHeight() / 2f + i * step, getHeight() / 2f, 4 + i * 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamped so that a finger dragged past either end still reports 0 or 1.
        float fraction = Math.max(0, Math.min(1, event.getX() / getWidth()));
        // Without a listener the touch is still consumed, but mPosition is not updated on lift.
        if (listener == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Rounds to the nearest dot. A lift at x = 300 of width 500 gives fraction 0.6, and
            // 0.6 * 4 = 2.4 rounds to position 2.
            setmPosition(Math.round(fraction * LAST));
            listener.onPositionChanged(mPosition);
            listener.onStop();
        } else {
            listener.onSizeChanged(fraction);
        }
        return true;
    }
}
