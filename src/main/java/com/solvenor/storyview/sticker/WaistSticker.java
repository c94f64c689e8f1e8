package com.solvenor.storyview.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The waist band, drawn as two sides curving in by getInset(). WaistDeformEffect pulls both sides in
 * from the inset inside each edge to the centre, with the height as the brush radius. Its handle stretches
 * it along its own edges.
 */
public class WaistSticker extends TriangleSticker {
    public static final int WIDTH = 500;
    public static final int HEIGHT = 250;
    /**
     * How far each side curves in, as a share of the width.
     */
    public static final float INSET = 0.125f;
    public final Paint paint = outlinePaint(0xFF00BCD4);
    public final Path path = new Path();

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
        float inset = WIDTH * INSET;
        path.reset();
        path.moveTo(0, 0);
        path.quadTo(2 * inset, HEIGHT / 2f, 0, HEIGHT);
        path.moveTo(WIDTH, 0);
        path.quadTo(WIDTH - 2 * inset, HEIGHT / 2f, WIDTH, HEIGHT);
        canvas.drawPath(path, paint);
    }

    public float getShapeWidth() {
        return getScaledWidth(matrix);
    }

    public float getShapeHeight() {
        return getScaledHeight(matrix);
    }

    /**
     * How far each side curves in, in view pixels.
     */
    public float getInset() {
        return getShapeWidth() * INSET;
    }
}
