package app.drawing;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;

import com.alexvasilkov.gestures.State;

/**
 * Utilities for applying gravity to rects and matrices. Uses Gravity.
 */
public class GravityUtils {
    /**
     * Scratch objects shared by every method here; calls must not overlap or run concurrently.
     * computeOffset depends on applyGravity writing its bounds to tmpRect and its result to
     * tmpBounds.
     */
    public final static RectF tmpRectF = new RectF();
    public final static Rect tmpRect = new Rect();
    public final static Rect tmpBounds = new Rect();
    public final static Matrix tmpMatrix = new Matrix();

    /**
     * Applies gravity to the bounds of the area mapped by the given matrix.
     */
    public static void applyMatrixGravity(Matrix matrix, com.alexvasilkov.gestures.Settings settings, Rect result) {
        // Bounding rect of the area after mapping it with the matrix.
        RectF matrixBounds = tmpRectF;
        matrixBounds.set(0, 0, settings.getImageW(), settings.getImageH());
        matrix.mapRect(matrixBounds);
        // Rounded because Gravity.apply takes ints; a mapped width of 99.5 becomes 100.
        int matrixWidth = Math.round(matrixBounds.width());
        int matrixHeight = Math.round(matrixBounds.height());

        // Space in which gravity is applied
        Rect bounds = tmpRect;
        // Gravity.apply does not clip, so the result can extend past these bounds when the content
        // is larger.
        bounds.set(0, 0, settings.getViewportW(), settings.getViewportH());

        // Apply gravity to the bounding rect of the matrix
        Gravity.apply(settings.getGravity(), matrixWidth, matrixHeight, bounds, result);
    }

    /**
     * Same as {@link #applyMatrixGravity}, using the matrix taken from the given transform.
     */
    public static void gravityWithMatrix(State state, com.alexvasilkov.gestures.Settings settings, Rect result) {
        Matrix gravityCalcMatrix = tmpMatrix;
        state.get(gravityCalcMatrix);
        applyMatrixGravity(gravityCalcMatrix, settings, result);
    }

    /**
     * Computes the rect that the gravity gives to the content size within the bounds.
     */
    public static void applyGravity(com.alexvasilkov.gestures.Settings settings, Rect result) {
        // Space in which gravity is applied
        Rect bounds = tmpRect;
        bounds.set(0, 0, settings.getViewportW(), settings.getViewportH());

        Gravity.apply(settings.getGravity(), settings.getMovementAreaW(), settings.getMovementAreaH(), bounds, result);
    }

    /**
     * Compute the x/y offset that the given gravity would apply.
     */
    public static void computeOffset(com.alexvasilkov.gestures.Settings settings, Point result) {
        Rect rect = tmpBounds;
        applyGravity(settings, rect);
        int gravity = settings.getGravity();
        Rect offsetRect = tmpRect;
        // A zero-size object placed by the same gravity inside the content rect yields its anchor;
        // CENTER on a content rect spanning x 10 to 110 gives x 60.
        Gravity.apply(gravity, 0, 0, rect, offsetRect);
        result.set(offsetRect.left, offsetRect.top);
    }
}
