package com.solvenor.storyview.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The hip band: HipSlimEffect pushes outward from its centre across its width, with its height
 * as the brush radius.
 */
public class HipSticker extends Sticker {
    public static final int WIDTH = 500;
    public static final int HEIGHT = 250;
    public final Paint paint = outlinePaint(0xFFFFC107);

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public void drawShape(Canvas canvas) {
        canvas.drawRect(0, 0, WIDTH, HEIGHT, paint);
    }

    /**
     * Width in view pixels.
     */
    public float getShapeWidth() {
        return getScaledWidth(matrix);
    }

    /**
     * Height in view pixels.
     */
    public float getShapeHeight() {
        return getScaledHeight(matrix);
    }
}
