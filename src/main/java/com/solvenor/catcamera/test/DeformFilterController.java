/*
 * Turns touches on a GL image view into calls on a native deform filter wrapper, and also exposes
 * undo, redo and an intensity slider hook. bind stores the view and wrapper and installs
 * touchListener, and release detaches the listener and clears both references, so every other
 * method is a no-op or returns early while unbound. The listener converts each event into
 * viewport-relative coordinates on the UI thread, then hands the filter work to the view through
 * lazyFlush or queueEvent. Undo and redo run through glView.flush and report an empty history by
 * posting a message back to the UI thread. The mode field picks between dragging the image forward
 * and restoring it around a point.
 */
package com.solvenor.catcamera.test;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.solvenor.storyview.widget.StoryView;

import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.view.ImageGLSurfaceView;

import com.solvenor.catcamera.commom.MessageUtils;
import app.warp.DeformEffect;

// controller touch and deform effect

public class DeformFilterController extends DeformEffect {
    // touch
    public float radius = 150;
    /**
     * radius and brushStrength are read on every deform call, so a change through the setters
     * takes effect from the next move event; both are passed to forwardDeform and restoreWithPoint
     * alike.
     */
    public float brushStrength = 0.2f;
    // 1 deforms forward along the drag, 0 restores around the touched point
    @BodyShapeTestActivity.ToolMode
    public int mode = BodyShapeTestActivity.ToolMode.PRIMARY;

    /**
     * Both references are set together by bind and cleared together by release.
     */
    public ImageGLSurfaceView glView;
    public CGEDeformFilterWrapper deformFilter;


    /**
     * Does nothing until bind has supplied a view; the redo itself runs inside the lambda handed
     * to glView.flush.
     */
    public void queueRedo() {
        if (glView == null)
            return;
        // The lambda captures this controller rather than the current filter, so if release runs
        // before flush executes it, redo finds deformFilter null and does nothing.
        glView.flush(true, ()->redo());
    }

    /**
     * Asks the wrapper to redo; false means there was nothing to redo and a message is shown, true
     * means the image changed and requestRender makes the view draw the new result.
     */
    public final void redo() {
        if (deformFilter != null) {
            if (!deformFilter.redo()) {
                // View.post queues the message onto the UI thread's queue, since this call is
                // reached from inside the flush lambda rather than directly from a click.
                glView.post(()->showNothingToRedo());
            } else {
                glView.requestRender();
            }
        }
    }
    /**
     * Reads glView for its Context, so it is only meaningful while bound.
     */
    public final void showNothingToRedo() {
        MessageUtils.showMessage(glView.getContext(),"Nothing to redo!");
    }

    /**
     * Does nothing until bind has supplied a view; the undo itself runs inside the lambda handed
     * to glView.flush.
     */
    public void queueUndo() {
        if (glView == null)
            return;
        glView.flush(true, ()->undo());
    }

    /**
     * Same pattern as redo: a false result from the wrapper shows the message, a true result
     * requests a redraw.
     */
    public final void undo() {
        if (deformFilter != null) {
            if (!deformFilter.undo()) {
                glView.post(()->showNothingToUndo());
            } else {
                glView.requestRender();
            }
        }
    }

    public final void showNothingToUndo() {
        MessageUtils.showMessage(glView.getContext(),"Nothing to undo!");
    }

    @Override
    public void applyDeform() {

    }

    /**
     * The strength is stored through setStrength before the null check, so the value is kept even
     * while unbound, while the filter is only changed once bound, with restoreWithIntensity run
     * through lazyFlush.
     */
    @Override
    public void applyProgress(float progress) {
        setStrength(progress);
        if (deformFilter != null) {
            glView.lazyFlush(true, ()->applyIntensity(progress));
        }

    }

    /**
     * Replaces whatever touch listener glView had with this controller's; the storyView argument
     * is not kept.
     */
    @Override
    public void bind(StoryView storyView, ImageGLSurfaceView glView, CGEDeformFilterWrapper deformFilter) {
        this.glView = glView;
        this.deformFilter = deformFilter;
        glView.setOnTouchListener(touchListener);
    }

    /**
     * The listener is removed while glView is still known, and only then are both references
     * dropped; afterwards touches no longer reach the controller and queueUndo and queueRedo
     * return at once.
     */
    @Override
    public void release() {
        if (glView != null) {
            glView.setOnTouchListener(null);
        }
        glView = null;
        deformFilter = null;
    }


    public void setRadius(float radius) {
        this.radius = radius;
    }
    public void setBrushStrength(float brushStrength) {
        this.brushStrength = brushStrength;
    }

    public float getBrushStrength() {
        return brushStrength;
    }

    public float getRadius() {
        return radius;
    }

    public void setMode(@BodyShapeTestActivity.ToolMode int mode) {
        this.mode = mode;
    }

    @BodyShapeTestActivity.ToolMode
    public int getMode() {
        return mode;
    }

    /**
     * Scales the stored deformation by the given intensity through restoreWithIntensity; called
     * only through the lambda queued by applyProgress.
     */
    public final void applyIntensity(float intensity) {
        if (deformFilter != null) {
            deformFilter.restoreWithIntensity(intensity);
        }
    }

    /**
     * Per-gesture state lives in this listener: lastX and lastY hold the previous point in
     * viewport coordinates, and moved records whether any move of the current touch reached
     * applyDeform.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        public float lastX, lastY;
        public boolean touching = false;
        public boolean moved = false;

        // Records the current deformation as an undo step; it is queued once per touch, on
        // release, and only when the touch moved.
        public final void pushUndoStep() {
            if (glView != null) {
                deformFilter.pushDeformStep();
                Log.i("libCGE_java", "Init undo status...");
            }
        }

        // PRIMARY drags pixels from the last point to the new one, for example forwardDeform(100,
        // 200, 110, 205, ...) for a move from (100, 200) to (110, 205); NONE restores the image
        // around the new point only, ignoring lastX and lastY.
        public final void applyDeform(float adjustX, float adjustY, float width, float height, float lastX, float lastY) {
            if (deformFilter == null)
                return;
            switch (mode) {
                case BodyShapeTestActivity.ToolMode.PRIMARY:
                    deformFilter.forwardDeform(lastX, lastY, adjustX, adjustY, width, height, radius, brushStrength);
                    break;
                case BodyShapeTestActivity.ToolMode.NONE:
                    deformFilter.restoreWithPoint(adjustX, adjustY, width, height, radius, brushStrength);
                    break;
            }
            // moved becomes true after the switch whenever the filter is bound, even if mode
            // matched neither case.
            moved = true;
        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false while unbound lets the event go to other handlers; once bound, every
            // event is consumed by the true at the end.
            if (deformFilter == null)
                return false;
            float width = glView.getRenderViewport().width;
            float height = glView.getRenderViewport().height;
            // Touches are shifted into the render viewport's frame; for a viewport at x 0, y 120,
            // a touch at (300, 500) becomes (300, 380).
            float adjustX = event.getX() - glView.getRenderViewport().x;
            float adjustY = event.getY() - glView.getRenderViewport().y;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    moved = false;
                    lastX = adjustX;
                    lastY = adjustY;
                    // On the GL thread, a step is pushed before the stroke only when canUndo
                    // reports false, so the state before the first stroke is recorded.
                    glView.queueEvent(()->{
                        if (deformFilter != null && !deformFilter.canUndo())
                            deformFilter.pushDeformStep();
                    });
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The previous point is copied into locals because the lambda needs
                    // effectively final values and lastX and lastY are overwritten just below,
                    // possibly before the lambda runs.
                    float localLastX = lastX;
                    float localLastY = lastY;
                    glView.lazyFlush(true, ()->applyDeform(adjustX, adjustY,  width, height, localLastX, localLastY));
                    // Updating after queueing makes each move deform one segment, from the
                    // previous event's point to this one.
                    lastX = adjustX;
                    lastY = adjustY;
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touching = false;
                    // An undo step is pushed on release only after a move of this touch has reached
                    // applyDeform.
                    if (moved)
                        glView.queueEvent(()->pushUndoStep());
            }
            return true;
        }
    };
}
