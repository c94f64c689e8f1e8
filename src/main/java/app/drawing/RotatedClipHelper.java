package app.drawing;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alexvasilkov.gestures.State;

/**
 * Implementation of {@link com.alexvasilkov.gestures.views.interfaces.ClipView} which handles
 * rotated clip rects by rotating the clip around the rect's center and calling canvas.clipRect().
 */
public class RotatedClipHelper implements com.alexvasilkov.gestures.views.interfaces.ClipView {
    public final View view;
    public final RectF clipRect = new RectF();
    public final RectF rotatedClipRect = new RectF();
    public final RectF dirtyRect = new RectF();
    public float rotation;
    public boolean clipActive;
    /**
     * One matrix for all instances; clipView() overwrites it on every rotated call, so calls must
     * not run concurrently.
     */
    public static final Matrix tempMatrix = new Matrix();

    public RotatedClipHelper(@NonNull View view) {
        this.view = view;
    }

    /**
     * Sets the current clip rectangle and rotation angle.
     *
     * @param rect The clip rectangle, or null to clear the clip.
     * @param rotation The rotation angle in degrees.
     */
    @Override
    public void clipView(@Nullable RectF rect, float rotation) {
        if (rect == null) {
            if (!clipActive) return;

            clipActive = false;
            view.invalidate();
        } else {
            if (clipActive) {
                // The repaint area must also cover the old clip: the previous rotated bounds if a
                // clip was active, otherwise the whole view.
                dirtyRect.set(rotatedClipRect);
            } else {
                dirtyRect.set(0, 0, view.getWidth(), view.getHeight());
            }

            clipActive = true;
            clipRect.set(rect);
            this.rotation = rotation;
            rotatedClipRect.set(clipRect);

            if (!State.equals(rotation, 0)) {
                tempMatrix.setRotate(rotation, clipRect.centerX(), clipRect.centerY());
                // mapRect yields the axis-aligned bounds of the rotated rect, so the repaint
                // covers every corner; a 100x20 rect rotated 90 degrees maps to 20x100 about the
                // same center.
                tempMatrix.mapRect(rotatedClipRect);
            }

            // Union of old and new areas; the +1 on right and bottom covers the fraction dropped
            // by the int cast.
            view.invalidate(
                    (int)Math.min(rotatedClipRect.left, dirtyRect.left),
                    (int)Math.min(rotatedClipRect.top, dirtyRect.top),
                    (int)Math.max(rotatedClipRect.right, dirtyRect.right) + 1,
                    (int)Math.max(rotatedClipRect.bottom, dirtyRect.bottom) + 1
            );
        }
    }

    /**
     * Restores the canvas state after applying the clip.
     *
     * @param canvas The canvas to restore.
     */
    public void restoreClip(@NonNull Canvas canvas) {
        if (clipActive) {
            canvas.restore();
        }
    }

    /**
     * Applies the clip to the canvas.
     *
     * @param canvas The canvas to apply the clip to.
     */
    public void applyClip(@NonNull Canvas canvas) {
        if (clipActive) {
            // Paired with the restore in restoreClip; both depend on clipActive, so it must not
            // change between the two calls.
            canvas.save();

            if (State.equals(rotation, 0)) {
                canvas.clipRect(clipRect);
            } else {
                // Rotate, clip, rotate back: the clip stays rotated while the canvas matrix
                // returns to its prior state for the content drawn next.
                canvas.rotate(rotation, clipRect.centerX(), clipRect.centerY());
                canvas.clipRect(clipRect);
                canvas.rotate(-rotation, clipRect.centerX(), clipRect.centerY());
            }
        }
    }
}
