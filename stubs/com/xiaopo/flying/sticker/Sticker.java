/*
 * Working replacement for the sticker view library (com.xiaopo.flying.sticker), written from its
 * callers: the base of everything StickerView draws and moves.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

/**
 * A picture placed on a StickerView. It is drawn in its own box (0,0)-(width,height) and the
 * matrix maps that box onto the view; a horizontal flip mirrors the content inside the box only,
 * so the corners (and the icons on them) stay where they are.
 */
public abstract class Sticker {
    public final Matrix matrix = new Matrix();
    public boolean flippedHorizontally;

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    public boolean isFlippedHorizontally() {
        return flippedHorizontally;
    }

    public void setFlippedHorizontally(boolean flippedHorizontally) {
        this.flippedHorizontally = flippedHorizontally;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * The picture behind the sticker, or null when it draws itself (text).
     */
    public abstract Drawable getDrawable();

    /**
     * 0 (invisible) to 255 (opaque).
     */
    public abstract void setAlpha(int alpha);

    /**
     * Draws the content in the sticker's own box; the canvas is already mapped and flipped.
     */
    protected abstract void drawContent(Canvas canvas);

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flippedHorizontally) {
            canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        }
        drawContent(canvas);
        canvas.restore();
    }

    /**
     * The four corners in view coordinates: left-top, right-top, left-bottom, right-bottom.
     */
    public float[] getMappedBoundPoints() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    public PointF getMappedCenterPoint() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /**
     * Whether the view point (x, y) lies on the sticker's box.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
