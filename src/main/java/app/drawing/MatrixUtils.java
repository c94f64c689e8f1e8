package app.drawing;

import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.Size;

import com.alexvasilkov.gestures.State;

/**
 * Utilities for working with matrices.
 */
public class MatrixUtils {
    /**
     * Shared scratch matrices; mapPointsBetween must be used from one thread at a time.
     */
    public final static Matrix tmpMatrix = new Matrix();
    public final static Matrix tmpInverse = new Matrix();

    /**
     * Map points in space defined by one matrix to space defined by another matrix.
     * <p/>
     * Map using changes in coordinate spaces made by the given matrices.
     */
    public static void mapPointsBetween(@Size(2) float[] points, State oldMatrix, State newMatrix) {
        // Points are x,y pairs, overwritten in place: first mapped through the inverse of
        // oldMatrix, then through newMatrix.
        Matrix tmp = tmpMatrix;
        oldMatrix.get(tmp);
        Matrix tmpInv = tmpInverse;
        tmp.invert(tmpInv);
        tmpInv.mapPoints(points);
        // tmp is reused for newMatrix only after its inverse has been taken; reordering would lose
        // the inverse.
        newMatrix.get(tmp);
        tmp.mapPoints(points);
    }

    /**
     * Return a linear interpolation between start and end.
     */
    public static float lerp(float start, float end, float t) {
        // t outside 0..1 extrapolates; nothing is clamped.
        return start + (end - start) * t;
    }

    /**
     * Interpolate between two rects.
     */
    public static void lerpRect(RectF result, RectF start, RectF end, float t) {
        result.left = lerp(start.left, end.left, t);
        result.top = lerp(start.top, end.top, t);
        result.right = lerp(start.right, end.right, t);
        result.bottom = lerp(start.bottom, end.bottom, t);
    }

    /**
     * Interpolate between two matrices, t value between 0.0 and 1.0.
     */
    public static void interpolateTransformFull(State result, State startMat,
                                                float startPivotX, float startPivotY,
                                                State endMat,
                                                float endPivotX, float endPivotY,
                                                float t) {
        // Set result matrix to a copy of startMat before
        // altering it to represent interpolation.
        result.set(startMat);

        // When the zooms of startMat and endMat agree, the value copied from startMat is kept.
        if (!State.equals(startMat.getZoom(), endMat.getZoom())) {
            result.zoomTo(lerp(startMat.getZoom(), endMat.getZoom(), t),
                    startPivotX, startPivotY);
        }

        // Normalize rotations.
        float startRot = startMat.getRotation();
        float endRot = endMat.getRotation();
        float rotateTo;
        // Angles more than 180 apart are shifted into 0..360 so the lerp takes the short way: -170
        // and 170 become 190 and 170, a 20 degree turn instead of 340.
        if (Math.abs(startRot - endRot) <= 180) {
            // NaN marks equal angles, so result.rotateTo is skipped and the copied value is kept.
            rotateTo = !State.equals(startRot, endRot) ? lerp(startRot, endRot, t) : Float.NaN;
        } else {
            // Rotating to a heading has ambiguity if 0 is crossed. So check for that,
            // and translate the values so that this is not a factor.
            if (startRot < 0) {
                startRot += 360;
            }
            if (endRot < 0) {
                endRot += 360;
            }
            rotateTo = !State.equals(startRot, endRot) ? lerp(startRot, endRot, t) : Float.NaN;
        }
        if (!Float.isNaN(rotateTo)) {
            result.rotateTo(rotateTo, startPivotX, startPivotY);
        }

        // The offset is interpolated from zero: pivots moving from (0,0) to (100,50) give (50,25)
        // at t 0.5.
        result.translateBy(lerp(0, endPivotX - startPivotX, t),
                lerp(0, endPivotY - startPivotY, t));

    }

    /**
     * Interpolate between two matrices using each matrix's own pivot, t value between 0.0 and 1.0.
     */
    public static void interpolateTransform(State result, State startMat, State endMat, float t) {
        interpolateTransformFull(result, startMat, startMat.getX(), startMat.getY(), endMat, endMat.getX(), endMat.getY(), t);
    }

    /**
     * Clamp given value to between min and max.
     *
     * @param number The value to clamp.
     * @param min The minimum allowed value.
     * @param max The maximum allowed value.
     * @return The clamped number.
     */
    public static float clamp(float number, float min, float max) {
        // If min exceeds max, min is returned; a NaN number passes through as NaN.
        return Math.max(min, Math.min(number, max));
    }
}
