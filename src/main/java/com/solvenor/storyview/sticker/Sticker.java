package com.solvenor.storyview.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * A shape that StoryView places, moves and resizes through its matrix. Local coordinates run from
 * 0,0 to getWidth(), getHeight(); the matrix maps them into the view.
 */
public abstract class Sticker {
    public final Matrix matrix = new Matrix();

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Draws the shape in local coordinates; the canvas already carries the matrix.
     */
    public abstract void drawShape(Canvas canvas);

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawShape(canvas);
        canvas.restore();
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    /**
     * Called by StoryView after it changes the matrix in place.
     */
    public void onMatrixChanged() {
    }

    /**
     * Called by StoryView once the sticker is placed.
     */
    public void onAdded() {
    }

    /**
     * Unmapped corners as x,y pairs, laid out 1 2 over 3 4: top-left, top-right, bottom-left,
     * bottom-right.
     */
    public void fillBoundPoints(float[] dst) {
        dst[0] = 0;
        dst[1] = 0;
        dst[2] = getWidth();
        dst[3] = 0;
        dst[4] = 0;
        dst[5] = getHeight();
        dst[6] = getWidth();
        dst[7] = getHeight();
    }

    /**
     * The corners mapped into the view, in the order of fillBoundPoints.
     */
    public float[] getBoundPoints() {
        float[] points = new float[8];
        fillBoundPoints(points);
        mapPoints(points, points);
        return points;
    }

    public void mapPoints(float[] dst, float[] src) {
        matrix.mapPoints(dst, src);
    }

    public PointF getMappedCenterPoint() {
        PointF center = new PointF();
        fillMappedCenterPoint(center, new float[2], new float[2]);
        return center;
    }

    /**
     * Writes the mapped centre into dst, using mappedPoints and src as scratch arrays of two.
     */
    public void fillMappedCenterPoint(PointF dst, float[] mappedPoints, float[] src) {
        src[0] = getWidth() / 2f;
        src[1] = getHeight() / 2f;
        mapPoints(mappedPoints, src);
        dst.set(mappedPoints[0], mappedPoints[1]);
    }

    /**
     * Whether the view point lies inside the shape's mapped bounds.
     */
    public boolean contains(float[] point) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] local = new float[2];
        inverse.mapPoints(local, point);
        return local[0] >= 0 && local[0] <= getWidth() && local[1] >= 0 && local[1] <= getHeight();
    }

    /**
     * Length of the top edge once mapped by the given matrix.
     */
    public float getScaledWidth(Matrix matrix) {
        return mappedLength(matrix, getWidth(), 0);
    }

    /**
     * Length of the left edge once mapped by the given matrix.
     */
    public float getScaledHeight(Matrix matrix) {
        return mappedLength(matrix, 0, getHeight());
    }

    private static float mappedLength(Matrix matrix, float x, float y) {
        float[] points = {0, 0, x, y};
        matrix.mapPoints(points);
        return (float) Math.hypot(points[2] - points[0], points[3] - points[1]);
    }

    /**
     * Outline paint for the shapes; widths are in local units, so they scale with the shape.
     */
    public static Paint outlinePaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8f);
        paint.setColor(color);
        return paint;
    }
}
