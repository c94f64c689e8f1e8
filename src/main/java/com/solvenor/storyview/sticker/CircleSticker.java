package com.solvenor.storyview.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A circle outline of one colour, whose centre and radius a bloat effect uses.
 */
public abstract class CircleSticker extends Sticker {
    public static final int SIZE = 500;
    public final Paint paint;

    protected CircleSticker(int color) {
        paint = outlinePaint(color);
    }

    @Override
    public int getWidth() {
        return SIZE;
    }

    @Override
    public int getHeight() {
        return SIZE;
    }

    @Override
    public void drawShape(Canvas canvas) {
        canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
    }

    /**
     * The circle's radius in view pixels.
     */
    public float getRadius() {
        return getScaledWidth(matrix) / 2f;
    }
}
