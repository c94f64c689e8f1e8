package com.solvenor.storyview.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The face circle, whose centre and radius FaceBloatEffect bloats.
 */
public class FaceSticker extends Sticker {
    public static final int SIZE = 500;
    public final Paint paint = outlinePaint(0xFF8BC34A);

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
