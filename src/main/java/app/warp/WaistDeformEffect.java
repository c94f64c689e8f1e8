/*
 * Slims the waist region of an image by drawing mirrored forward-deform strokes on a native deform
 * filter whenever the progress changes, the deform is applied, or the overlay on the story view is
 * dragged or resized. bind stores the story view, GL view and filter and installs the overlay
 * listener, and release clears them again. Every trigger follows one order: read the current
 * WaistData and render viewport, restore the filter, then queue a lazyFlush task on the GL view
 * that calls applyWaistDeform. applyWaistDeform shifts the overlay center into viewport
 * coordinates and draws one stroke series per side, both ending at the center.
 */
package app.warp;

import android.graphics.PointF;

import com.solvenor.storyview.model.WaistData;
import com.solvenor.storyview.widget.StoryView;

import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.view.ImageGLSurfaceView;

import org.wysaid.texUtils.TextureRenderer;

import com.solvenor.storyview.listener.TouchListener;

/**
 * Waist slimming deform driven by moving and resizing the story view's waist overlay and by a
 * progress value. Every pass restores the filter first and then redraws the whole deform from the
 * current WaistData.
 */
public class WaistDeformEffect extends DeformEffect {

    /**
     * Null before bind and after release. Every queued task checks it again, since release can run
     * after a flush is queued but before its task runs.
     */
    public CGEDeformFilterWrapper deformFilter;

    public ImageGLSurfaceView glView;
    public StoryView storyView;


    @Override
    public void applyProgress(float progress) {
        // Sets the inherited strength that every stroke in applyWaistDeform reads, so it must be
        // set before the flush is queued.
        strength = progressToStrength(progress);
        WaistData data = storyView.getWaistData();
        if (deformFilter != null) {
            // Restoring before queuing makes the new strokes start from the undeformed image
            // instead of adding to the strokes of the previous pass.
            deformFilter.restore();
        }

        TextureRenderer.Viewport renderViewport = glView.getRenderViewport();
        if (deformFilter != null) {
            // The flush is queued only while a filter is bound, and its task uses the viewport and
            // data references fetched above.
            glView.lazyFlush(true, () -> deformOnUpdate(renderViewport, data));
        }
    }

    @Override
    public void applyDeform() {
        WaistData data = storyView.getWaistData();

        if (deformFilter != null) {
            deformFilter.restore();
        }
        TextureRenderer.Viewport renderViewport = glView.getRenderViewport();
        if (deformFilter != null) {
            glView.lazyFlush(true, () -> deformOnRelease(renderViewport, data));
        }
    }


    @Override
    public void bind(StoryView storyView, ImageGLSurfaceView glView, CGEDeformFilterWrapper deformFilterWrapper) {
        this.glView = glView;
        this.deformFilter = deformFilterWrapper;
        this.storyView = storyView;
        // All four callbacks do the same thing: they redraw the whole waist from the current data,
        // whichever way the overlay changed.
        this.storyView.setWaistListener(new TouchListener() {
            @Override
            public void onDrag(float x, float y) {
                WaistData data = WaistDeformEffect.this.storyView.getWaistData();
                if (deformFilter != null) {
                    deformFilter.restore();
                }
                TextureRenderer.Viewport renderViewport = WaistDeformEffect.this.glView.getRenderViewport();
                // Unlike applyProgress, this queues the flush even with no filter. The
                // deformOnDrag task then returns without drawing.
                WaistDeformEffect.this.glView.lazyFlush(true, () -> deformOnDrag(renderViewport, data));
            }

            @Override
            public void onDragEnd(float x, float y) {
                WaistData data = WaistDeformEffect.this.storyView.getWaistData();
                if (deformFilter != null) {
                    deformFilter.restore();
                }
                TextureRenderer.Viewport renderViewport = WaistDeformEffect.this.glView.getRenderViewport();
                WaistDeformEffect.this.glView.lazyFlush(true, () -> deformOnDragEnd(renderViewport, data));
            }

            @Override
            public void onResize(float width, float height) {
                WaistData data = WaistDeformEffect.this.storyView.getWaistData();
                if (deformFilter != null) {
                    deformFilter.restore();
                }
                TextureRenderer.Viewport renderViewport = WaistDeformEffect.this.glView.getRenderViewport();
                WaistDeformEffect.this.glView.lazyFlush(true, () -> deformOnResize(renderViewport, data));
            }

            @Override
            public void onSizeUpdate(float width, float height) {
                WaistData data = WaistDeformEffect.this.storyView.getWaistData();
                if (deformFilter != null) {
                    deformFilter.restore();
                }
                TextureRenderer.Viewport renderViewport = WaistDeformEffect.this.glView.getRenderViewport();
                WaistDeformEffect.this.glView.lazyFlush(true, () -> deformOnSizeUpdate(renderViewport, data));
            }

            // Runs inside the queued flush, so deformFilter is read when the task executes, not
            // when the callback fired.
            public final void deformOnDrag(TextureRenderer.Viewport renderViewport, WaistData data) {
                if (deformFilter == null) {
                    return;
                }
                applyWaistDeform(renderViewport, data);
            }

            public final void deformOnSizeUpdate(TextureRenderer.Viewport renderViewport, WaistData data) {
                if (deformFilter == null) {
                    return;
                }
                applyWaistDeform(renderViewport, data);
            }

            public final void deformOnDragEnd(TextureRenderer.Viewport renderViewport, WaistData data) {
                if (deformFilter == null) {
                    return;
                }
                applyWaistDeform(renderViewport, data);
            }

            public final void deformOnResize(TextureRenderer.Viewport renderViewport, WaistData data) {
                if (deformFilter == null) {
                    return;
                }
                applyWaistDeform(renderViewport, data);
            }
        });
    }

    @Override
    public void release() {
        if (storyView != null) {
            // Detaching the listener first stops later drags and resizes of the overlay from
            // reaching this effect once its views are dropped.
            storyView.setWaistListener(null);
        }
        glView = null;
        storyView = null;
        deformFilter = null;
    }


    // Pulls both sides of the waist towards the center in steps of a fifth of its width.
    public final void applyWaistDeform(TextureRenderer.Viewport renderViewport, WaistData data) {
        if (deformFilter == null) {
            return;
        }
        final float h = data.getHeight();
        // The overlay center is shifted by the viewport origin, so strokes are relative to the
        // rendered image. A center at (300, 200) with viewport origin (50, 20) gives (250, 180).
        final PointF startPoint = new PointF(
                data.getCenter().x - renderViewport.x,
                data.getCenter().y - renderViewport.y);

        final float step = data.getWidth() / 5.0f;
        float lastRightOffset = 0f;
        float lastLeftOffset = 0f;

        // Both sides travel the same distance and end at the center x. With width 100 and inset 10,
        // the step is 20 and the end is 40.
        final float rightEnd = data.getWidth() / 2.0f - data.getInset();
        final float leftEnd = data.getWidth() / 2.0f - data.getInset();

        // The right-moving series starts at the left edge of the inset waist, and the left-moving
        // series starts at the right edge. With center x 250, width 100 and inset 10, these are
        // 210 and 290.
        float rightOffset = startPoint.x - data.getWidth() / 2.0f + data.getInset();
        float leftOffset = startPoint.x + data.getWidth() / 2.0f - data.getInset();

        // With the example numbers, dis takes the values 0 and 20. The first stroke has zero
        // length, and the final strokes below cover 20 to 40. If inset is at least half the width, the
        // loop is skipped and only the final strokes run.
        for (float dis = 0.0f; dis < rightEnd; dis += step) {
            // Each stroke runs from the previous distance to the current one, so each side is
            // pulled in a chain of short segments rather than one long drag. The waist height h
            // goes unchanged to every stroke.
            deformFilter.forwardDeform(rightOffset + lastRightOffset, startPoint.y, rightOffset + dis, startPoint.y,
                    renderViewport.width, renderViewport.height, h, strength);

            // This mirrors the stroke above, subtracting the distances so the right edge moves
            // left by the same amount.
            deformFilter.forwardDeform(leftOffset - lastLeftOffset, startPoint.y, leftOffset - dis, startPoint.y,
                    renderViewport.width, renderViewport.height, h, strength);

            lastRightOffset = dis;
            lastLeftOffset = dis;
        }

        // These closing strokes land exactly on the end, whatever remainder the float steps leave.
        // With the example numbers they run from 230 to 250 and from 270 to 250.
        deformFilter.forwardDeform(rightOffset + lastRightOffset, startPoint.y, rightOffset + rightEnd, startPoint.y,
                renderViewport.width, renderViewport.height, h, strength);

        deformFilter.forwardDeform(leftOffset - lastLeftOffset, startPoint.y, leftOffset - leftEnd, startPoint.y,
                renderViewport.width, renderViewport.height, h, strength);
    }

    /**
     * This is the task queued by applyProgress. The null check covers a release that runs before
     * the flush executes.
     */
    public final void deformOnUpdate(TextureRenderer.Viewport renderViewport, WaistData data) {
        if (deformFilter != null) {
            applyWaistDeform(renderViewport, data);
        }
    }

    /**
     * This is the task queued by applyDeform, and it is guarded the same way as deformOnUpdate.
     */
    public final void deformOnRelease(TextureRenderer.Viewport renderViewport, WaistData data) {
        if (deformFilter != null) {
            applyWaistDeform(renderViewport, data);
        }
    }
}
