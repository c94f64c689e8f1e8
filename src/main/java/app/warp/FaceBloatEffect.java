/*
 * Bloats the image around the face region of a StoryView, using a narrower strength range than the
 * base class. Slider changes, final applies and each face gesture callback installed by bind
 * restore the native filter. They then shift the point by the render viewport offset and queue a
 * bloatDeform through lazyFlush. The queued actions read strength, the face radius and
 * deformFilter when they run, so a release that clears the filter first makes them skip drawing.
 * bind must precede applyProgress and applyDeform, which use storyView and surfaceView unchecked.
 */
package app.warp;

import android.graphics.PointF;

import com.solvenor.storyview.model.FaceData;
import com.solvenor.storyview.widget.StoryView;

import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.view.ImageGLSurfaceView;

import com.solvenor.storyview.listener.FaceGestureListener;

public class FaceBloatEffect extends DeformEffect {

    public ImageGLSurfaceView surfaceView;
    /**
     * Null-checked before each restore and bloatDeform call, and set to null by release.
     */
    public CGEDeformFilterWrapper deformFilter;
    public StoryView storyView;

    /**
     * Range -0.3..0.3 with neutral 0, so the starting strength 0.2 reports a progress of 0.5 + 0.5
     * * 0.2 / 0.3, about 0.83.
     */
    public FaceBloatEffect() {
        setMinStrength(-0.3f);
        setMaxStrength(0.3f);
        setStrength(0.2f);
    }

    @Override
    public void applyProgress(float progressPercent) {
        // In this range, progress 0.75 gives 0 + 0.5 * 0.3 = 0.15, and progress 0 gives -0.3.
        strength = progressToStrength(progressPercent);

        // The face center is used now, but its radius is read later, inside the queued action.
        FaceData faceData = storyView.getFaceData();
        PointF center = faceData.getCenter();

        if (deformFilter != null) deformFilter.restore();

        var vp = surfaceView.getRenderViewport();
        float width = vp.width;
        float height = vp.height;
        // The face center is shifted by vp.x and vp.y before it goes to the filter; vp.width and
        // vp.height are passed as width and height.
        float centerX = center.x - vp.x;
        float centerY = center.y - vp.y;
        if (deformFilter != null) {
            // The queued lambda holds the already-shifted center and the viewport size.
            surfaceView.lazyFlush(true, () -> applyBloat(centerX, centerY, width, height, faceData));
        }
    }

    /**
     * Rechecks the filter because release may have cleared it before the action runs.
     */
    public final void applyBloat(float centerX, float centerY, float width, float height, FaceData faceData) {
        if (deformFilter != null) {
            deformFilter.bloatDeform(centerX, centerY, width, height, faceData.getRadius(), strength);
        }
    }

    /**
     * Redraws at the current strength, which stays as it is, around the stored face center.
     */
    @Override
    public void applyDeform() {
        FaceData faceData = storyView.getFaceData();
        PointF center = faceData.getCenter();

        if (deformFilter != null) deformFilter.restore();

        var vp = surfaceView.getRenderViewport();
        float width = vp.width;
        float height = vp.height;
        float centerX = center.x - vp.x;
        float centerY = center.y - vp.y;

        if (deformFilter != null) {
            surfaceView.lazyFlush(true, () -> applyBloatFinal(centerX, centerY, width, height, faceData));
        }
    }

    public final void applyBloatFinal(float centerX, float centerY, float width, float height, FaceData faceData) {
        if (deformFilter != null) {
            deformFilter.bloatDeform(centerX, centerY, width, height, faceData.getRadius(), strength);
        }
    }

    /**
     * Saves the references and routes face gestures through the listener below, each callback
     * restoring the filter before queueing.
     */
    @Override
    public void bind(StoryView storyView, ImageGLSurfaceView surfaceView, CGEDeformFilterWrapper deformFilter) {
        this.surfaceView = surfaceView;
        this.deformFilter = deformFilter;
        this.storyView = storyView;

        storyView.setFaceListener(new FaceGestureListener() {
            // The drag point, not the stored face center, becomes the bloat center; for example, y
            // = 500 with vp.y = 120 gives centerY = 380.
            @Override
            public void onDragEnd(float x, float y) {
                FaceData faceData = FaceBloatEffect.this.storyView.getFaceData();
                if (FaceBloatEffect.this.deformFilter != null) FaceBloatEffect.this.deformFilter.restore();

                var vp = FaceBloatEffect.this.surfaceView.getRenderViewport();
                float width = vp.width;
                float height = vp.height;
                float centerX = x - vp.x;
                float centerY = y - vp.y;
                FaceBloatEffect.this.surfaceView.lazyFlush(true, () -> applyBloatDragEnd(centerX, centerY, width, height, faceData));
            }

            // Runs for each drag step with the same restore-then-queue order as onDragEnd.
            @Override
            public void onDrag(float x, float y) {
                FaceData faceData = FaceBloatEffect.this.storyView.getFaceData();
                if (FaceBloatEffect.this.deformFilter != null) FaceBloatEffect.this.deformFilter.restore();

                var vp = FaceBloatEffect.this.surfaceView.getRenderViewport();
                float width = vp.width;
                float height = vp.height;
                float centerX = x - vp.x;
                float centerY = y - vp.y;
                FaceBloatEffect.this.surfaceView.lazyFlush(true, () -> applyBloatDrag(centerX, centerY, width, height, faceData));
            }

            // The radius argument goes unused; the stored center and faceData's radius at run time
            // are passed instead.
            @Override
            public void onResize(float radius) {
                FaceData faceData = FaceBloatEffect.this.storyView.getFaceData();
                PointF center = faceData.getCenter();

                if (FaceBloatEffect.this.deformFilter != null) FaceBloatEffect.this.deformFilter.restore();

                var vp = FaceBloatEffect.this.surfaceView.getRenderViewport();
                float width = vp.width;
                float height = vp.height;
                float centerX = center.x - vp.x;
                float centerY = center.y - vp.y;

                FaceBloatEffect.this.surfaceView.lazyFlush(true, new Runnable() {
                    @Override
                    public void run() {
                        // Skips drawing when release has cleared the filter.
                        if (FaceBloatEffect.this.deformFilter == null) return;
                        FaceBloatEffect.this.deformFilter.bloatDeform(centerX, centerY, width, height, faceData.getRadius(), strength);
                    }
                });
            }

            // Same as onResize, but via applyBloatEnd.
            @Override
            public void onSizeUpdate(float radius) {
                FaceData faceData = FaceBloatEffect.this.storyView.getFaceData();
                PointF center = faceData.getCenter();

                if (FaceBloatEffect.this.deformFilter != null) FaceBloatEffect.this.deformFilter.restore();

                var vp = FaceBloatEffect.this.surfaceView.getRenderViewport();
                float width = vp.width;
                float height = vp.height;
                float centerX = center.x - vp.x;
                float centerY = center.y - vp.y;
                FaceBloatEffect.this.surfaceView.lazyFlush(true, () -> applyBloatEnd(centerX, centerY, width, height, faceData));
            }

            // Same bloatDeform call as the other two helpers; strength is read from the outer
            // effect when they are called.
            public final void applyBloatDragEnd(float centerX, float centerY, float width, float height, FaceData faceData) {
                if (FaceBloatEffect.this.deformFilter == null) return;
                FaceBloatEffect.this.deformFilter.bloatDeform(centerX, centerY, width, height, faceData.getRadius(), strength);
            }

            public final void applyBloatDrag(float centerX, float centerY, float width, float height, FaceData faceData) {
                if (FaceBloatEffect.this.deformFilter == null) return;
                FaceBloatEffect.this.deformFilter.bloatDeform(centerX, centerY, width, height, faceData.getRadius(), strength);
            }

            public final void applyBloatEnd(float centerX, float centerY, float width, float height, FaceData faceData) {
                if (FaceBloatEffect.this.deformFilter == null) return;
                FaceBloatEffect.this.deformFilter.bloatDeform(centerX, centerY, width, height, faceData.getRadius(), strength);
            }
        });
    }

    /**
     * Clears the face listener first, while storyView is still non-null, then drops all three
     * references.
     */
    @Override
    public void release() {
        if (storyView != null) {
            storyView.setFaceListener(null);
        }
        surfaceView = null;
        storyView = null;
        deformFilter = null;
    }
}
