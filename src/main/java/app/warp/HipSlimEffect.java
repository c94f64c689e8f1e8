/*
 * Deforms the image across a hip region with a sweep of forwardDeform strokes. The strokes run
 * from near the hip center outward to half the hip width on each side, and the hip height and
 * viewport size are passed along with them. Progress changes, final applies and each hip gesture
 * callback installed by bind restore the filter and queue one sweep through lazyFlush. Unlike the
 * bloat effects, the queued actions receive the viewport and center objects, and the center is
 * shifted only inside forwardDeformSweep. Drag callbacks ignore the touch point and use the stored
 * hip center. bind must run first, and release clears the listener and references.
 */
package app.warp;

import android.graphics.PointF;

import com.solvenor.storyview.model.HipData;
import com.solvenor.storyview.widget.StoryView;

import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.view.ImageGLSurfaceView;

import org.wysaid.texUtils.TextureRenderer;

import com.solvenor.storyview.listener.HipGestureListener;

public class HipSlimEffect extends DeformEffect {

    public ImageGLSurfaceView surfaceView;
    /**
     * forwardDeformSweep calls it without a null check, so every caller in this class checks it
     * first.
     */
    public CGEDeformFilterWrapper deformFilter;
    public StoryView storyView;

    @Override
    public void applyProgress(float percent) {
        // With the default range, progress 0.25 gives strength -0.25 and progress 1 gives 0.5.
        strength = progressToStrength(percent);

        HipData hipData = storyView.getHipData();
        PointF center = hipData.getCenter();

        if (deformFilter != null) deformFilter.restore();

        var vp = surfaceView.getRenderViewport();

        final float sw = vp.width;
        final float sh = vp.height;

        if (deformFilter != null) {
            // Unlike the bloat effects, vp and center are handed over as objects. Their fields are
            // read only when the sweep runs, while sw and sh are fixed now.
            surfaceView.lazyFlush(true, () -> slimDuringDrag(vp, center, hipData, sw, sh));
        }
    }

    /** Серия forwardDeform от центра наружу по обе стороны. */
    public final void forwardDeformSweep(TextureRenderer.Viewport vp,
                                    PointF center,
                                    float hipWidthPx,
                                    float hipHeightPx,
                                    float screenW,
                                    float screenH) {
        // The center is shifted into viewport coordinates here, so vp.x, vp.y and the center
        // fields are read when the sweep runs.
        float cx = center.x - vp.x;
        float cy = center.y - vp.y;

        // Trace for hipWidthPx = 100: step 20, start 25, prevDist 5. The loop strokes go 5 to 25
        // and 25 to 45 on each side, then the last segment goes 45 to 50.
        float step     = hipWidthPx / 5f;
        float prevDist = hipWidthPx / 4f - step;
        float start    = hipWidthPx / 4f;

        // The loop stops once distance reaches half the width, so the final stroke below ends
        // exactly at hipWidthPx / 2. With hipWidthPx = 0 the loop never runs, and the last segment
        // goes from cx to cx.
        for (float distance = start; distance < hipWidthPx / 2f; distance += step) {
            // The left and right strokes mirror each other about cx at height cy; each starts
            // where the previous stroke on that side ended.
            deformFilter.forwardDeform(cx - prevDist, cy, cx - distance, cy, screenW, screenH, hipHeightPx, strength);
            deformFilter.forwardDeform(cx + prevDist, cy, cx + distance, cy, screenW, screenH, hipHeightPx, strength);

            prevDist = distance;
        }

        // last segment
        deformFilter.forwardDeform(cx - prevDist, cy, cx - hipWidthPx / 2f, cy, screenW, screenH, hipHeightPx, strength);
        deformFilter.forwardDeform(cx + prevDist, cy, cx + hipWidthPx / 2f, cy, screenW, screenH, hipHeightPx, strength);
    }

    /**
     * Reads the hip width and height from hipData when the action runs, then sweeps only if the
     * filter is still set.
     */
    public final void slimDuringDrag(TextureRenderer.Viewport vp,
                                PointF center,
                                HipData hipData,
                                float sw, float sh) {
        if (deformFilter != null) {
            forwardDeformSweep(vp, center, hipData.getWidth(), hipData.getHeight(), sw, sh);
        }
    }

    /**
     * Same sweep as applyProgress, but strength keeps its current value.
     */
    @Override
    public void applyDeform() {
        HipData hipData = storyView.getHipData();
        PointF center = hipData.getCenter();
        if (deformFilter != null) deformFilter.restore();

        var vp = surfaceView.getRenderViewport();
        float sw = vp.width;
        float sh = vp.height;
        if (deformFilter != null) {
            surfaceView.lazyFlush(true, () -> slimAfterRelease(vp, center, hipData, sw, sh));
        }
    }

    /**
     * Identical body to slimDuringDrag: size from hipData at run time, with a filter check before
     * the sweep.
     */
    public final void slimAfterRelease(TextureRenderer.Viewport vp,
                                  PointF center,
                                  HipData hipData,
                                  float sw, float sh) {
        if (deformFilter != null) {
            forwardDeformSweep(vp, center, hipData.getWidth(), hipData.getHeight(), sw, sh);
        }
    }

    /**
     * Stores the references and installs a hip listener; each callback restores the filter before
     * queueing a sweep.
     */
    @Override
    public void bind(StoryView storyView, ImageGLSurfaceView surfaceView, CGEDeformFilterWrapper deformFilter) {
        this.surfaceView = surfaceView;
        this.deformFilter = deformFilter;
        this.storyView = storyView;

        storyView.setHipListener(new HipGestureListener() {

            // x and y are not used; the sweep is centered on the stored hip center with HipData's
            // size.
            @Override
            public void onDragEnd(float x, float y) {
                HipData hipData = HipSlimEffect.this.storyView.getHipData();
                PointF center = hipData.getCenter();

                if (HipSlimEffect.this.deformFilter != null) HipSlimEffect.this.deformFilter.restore();

                var vp = HipSlimEffect.this.surfaceView.getRenderViewport();
                final float sw = vp.width;
                final float sh = vp.height;

                HipSlimEffect.this.surfaceView.lazyFlush(true, () -> slimDragEnd(vp, center, hipData, sw, sh));
            }

            // Each drag step restores the filter and queues a full sweep around the stored center,
            // again ignoring x and y.
            @Override
            public void onDrag(float x, float y) {
                HipData hipData = HipSlimEffect.this.storyView.getHipData();
                PointF center = hipData.getCenter();

                if (HipSlimEffect.this.deformFilter != null) HipSlimEffect.this.deformFilter.restore();

                var vp = HipSlimEffect.this.surfaceView.getRenderViewport();
                final float sw = vp.width;
                final float sh = vp.height;

                HipSlimEffect.this.surfaceView.lazyFlush(true, () -> slimMove(vp, center, hipData, sw, sh));
            }

            @Override
            public void onResize(float width, float height) {
                // Here the gesture's width and height take the place of HipData's stored size,
                // which is not used.
                PointF center = HipSlimEffect.this.storyView.getHipData().getCenter();

                if (HipSlimEffect.this.deformFilter != null) HipSlimEffect.this.deformFilter.restore();

                var vp = HipSlimEffect.this.surfaceView.getRenderViewport();
                final float sw = vp.width;
                final float sh = vp.height;

                // The gesture's width and height are captured as floats now, while the center
                // object is read only when the sweep runs.
                HipSlimEffect.this.surfaceView.lazyFlush(true, () -> sweepResize(vp, center, width, height, sw, sh));
            }

            // Same steps as onResize, via sweepSizeUpdate, with the gesture's width and height
            // used in place of HipData's.
            @Override
            public void onSizeUpdate(float width, float height) {
                PointF center = HipSlimEffect.this.storyView.getHipData().getCenter();

                if (HipSlimEffect.this.deformFilter != null) HipSlimEffect.this.deformFilter.restore();

                var vp = HipSlimEffect.this.surfaceView.getRenderViewport();
                final float sw = vp.width;
                final float sh = vp.height;

                HipSlimEffect.this.surfaceView.lazyFlush(true, () -> sweepSizeUpdate(vp, center, width, height, sw, sh));
            }

            // slimDragEnd and slimMove are identical: both read hipData's size at run time and
            // pass it through applySlimAt.
            public final void slimDragEnd(TextureRenderer.Viewport vp,
                                   PointF center,
                                   HipData hipData,
                                   float sw, float sh) {
                if (HipSlimEffect.this.deformFilter == null) return;
                applySlimAt(HipSlimEffect.this, vp, center, hipData.getWidth(), hipData.getHeight(), sw, sh);
            }

            public final void slimMove(TextureRenderer.Viewport vp,
                                  PointF center,
                                  HipData hipData,
                                  float sw, float sh) {
                if (HipSlimEffect.this.deformFilter == null) return;
                applySlimAt(HipSlimEffect.this, vp, center, hipData.getWidth(), hipData.getHeight(), sw, sh);
            }

            // The two resize helpers differ from the drag helpers only in taking width and height
            // as arguments.
            public final void sweepSizeUpdate(TextureRenderer.Viewport vp,
                                   PointF center,
                                   float width, float height,
                                   float sw, float sh) {
                if (HipSlimEffect.this.deformFilter == null) return;
                applySlimAt(HipSlimEffect.this, vp, center, width, height, sw, sh);
            }

            public final void sweepResize(TextureRenderer.Viewport vp,
                                    PointF center,
                                    float width, float height,
                                    float sw, float sh) {
                if (HipSlimEffect.this.deformFilter == null) return;
                applySlimAt(HipSlimEffect.this, vp, center, width, height, sw, sh);
            }
        });
    }

    /**
     * Static pass-through to effect.forwardDeformSweep; it does not check the filter, so its
     * callers do.
     */
    public static void applySlimAt(HipSlimEffect effect,
                                    TextureRenderer.Viewport vp,
                                    PointF center,
                                    float hipWidthPx,
                                    float hipHeightPx,
                                    float screenW,
                                    float screenH) {
        effect.forwardDeformSweep(vp, center, hipWidthPx, hipHeightPx, screenW, screenH);
    }

    /**
     * Detaches the hip listener while storyView is still set, then nulls all three references;
     * bind must be called again before further use.
     */
    @Override
    public void release() {
        if (storyView != null) {
            storyView.setHipListener(null);
        }
        surfaceView = null;
        storyView = null;
        deformFilter = null;
    }
}
