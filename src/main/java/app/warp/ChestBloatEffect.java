/*
 * Bloats the image around a chest region by driving a native deform filter from slider values and
 * from chest gestures. Each path (applyProgress, applyDeform and every callback of the listener
 * that bind installs) first calls restore on the filter. It then shifts the point into
 * render-viewport coordinates and queues one bloatDeform through lazyFlush. The queued actions
 * read strength, the chest radius and deformFilter when they run, not when they are queued. bind
 * must run before applyProgress or applyDeform, which read storyView and surfaceView without null
 * checks. release detaches the listener and clears the three references.
 */
package app.warp;

import android.graphics.PointF;

import com.solvenor.storyview.model.ChestData;
import com.solvenor.storyview.widget.StoryView;

import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.view.ImageGLSurfaceView;

import com.solvenor.storyview.listener.ChestGestureListener;

/**
 * Деформирует грудь с помощью bloatDeform().
 */
public class ChestBloatEffect extends DeformEffect {

    // SurfaceView с GL-рендером
    public ImageGLSurfaceView surfaceView;
    /**
     * May be null; each method here checks it before calling restore or bloatDeform, including
     * inside the queued actions.
     */
    public CGEDeformFilterWrapper deformFilter;
    /**
     * Supplies the chest center and radius; it is read without a null check, so bind has to set it
     * first.
     */
    public StoryView storyView;

    @Override
    public void applyProgress(float percent) {
        // Maps the 0..1 progress to strength through the base class; with the default -0.5..0.5
        // range, 0.75 gives 0.25 and 0.5 gives the neutral 0.
        strength      = progressToStrength(percent);

        ChestData chestData = storyView.getChestData();
        PointF center = chestData.getCenter();

        /* 0. откат предыдущей деформации */
        if (deformFilter != null) deformFilter.restore();

        // Only the viewport's offset and size are needed; they are copied into floats before the
        // action is queued.
        var vp = surfaceView.getRenderViewport();
        float width = vp.width;
        float height = vp.height;
        // The center is shifted by vp.x and vp.y; vp.width and vp.height go to the filter as width
        // and height.
        float centerX = center.x - vp.x;
        float centerY = center.y - vp.y;
        /* 1. вторая деформация */
        if (deformFilter != null) {
            // The lambda captures the offset-corrected center and the size as computed now, while
            // the radius and strength are read only when the action runs.
            surfaceView.lazyFlush(true, () -> applyBloat(centerX, centerY, width, height, chestData));
        }
    }

    /**
     * Checks deformFilter again when the queued action runs, since release may have set it to null
     * by then.
     */
    public final void applyBloat(float centerX, float centerY, float width, float height, ChestData chestData) {
        if (deformFilter != null) {
            deformFilter.bloatDeform(centerX, centerY, width, height, chestData.getRadius(), strength);
        }
    }

    /**
     * Reapplies the bloat at the current strength, which is left unchanged, using the stored chest
     * center.
     */
    @Override
    public void applyDeform() {
        ChestData chestData = storyView.getChestData();
        PointF center = chestData.getCenter();

        /* 0. всегда возвращаем фильтр к сохранённому состоянию */
        if (deformFilter != null) deformFilter.restore();

        var vp = surfaceView.getRenderViewport();
        float width = vp.width;
        float height = vp.height;
        float centerX = center.x - vp.x;
        float centerY = center.y - vp.y;

        if (deformFilter != null) {
            surfaceView.lazyFlush(true, () -> applyBloatFinal(centerX, centerY, width, height, chestData));
        }
    }

    public final void applyBloatFinal(float centerX, float centerY, float width, float height, ChestData chestData) {
        if (deformFilter != null) {
            deformFilter.bloatDeform(centerX, centerY, width, height, chestData.getRadius(), strength);
        }
    }

    /**
     * Stores the three references and installs a chest listener whose callbacks each restore the
     * filter and queue one bloat.
     */
    @Override
    public void bind(StoryView storyView, ImageGLSurfaceView surfaceView, CGEDeformFilterWrapper deformFilter) {
        this.surfaceView = surfaceView;
        this.deformFilter = deformFilter;
        this.storyView = storyView;

        storyView.setChestListener(new ChestGestureListener() {
            // Centers the bloat on the drag point x, y rather than the stored chest center; the
            // radius still comes from chestData. For example, x = 300 with vp.x = 40 gives centerX
            // = 260.
            @Override
            public void onDragEnd(float x, float y) {
                ChestData chestData = ChestBloatEffect.this.storyView.getChestData();
                if (ChestBloatEffect.this.deformFilter != null) ChestBloatEffect.this.deformFilter.restore();

                var vp = ChestBloatEffect.this.surfaceView.getRenderViewport();
                float width = vp.width;
                float height = vp.height;
                float centerX = x - vp.x;
                float centerY = y - vp.y;
                ChestBloatEffect.this.surfaceView.lazyFlush(true, () -> applyBloatDragEnd(centerX, centerY,width,height, chestData));
            }

            // Same steps as onDragEnd, run for each intermediate position of the drag.
            @Override
            public void onDrag(float x, float y) {
                ChestData chestData = ChestBloatEffect.this.storyView.getChestData();
                if (ChestBloatEffect.this.deformFilter != null) ChestBloatEffect.this.deformFilter.restore();

                var vp = ChestBloatEffect.this.surfaceView.getRenderViewport();
                float width = vp.width;
                float height = vp.height;
                float centerX = x - vp.x;
                float centerY = y - vp.y;
                ChestBloatEffect.this.surfaceView.lazyFlush(true, () -> applyBloatDrag(centerX, centerY, width, height, chestData));
            }

            // The radius argument is not read; the queued Runnable passes the stored center and
            // chestData.getRadius() as it is when the Runnable runs.
            @Override
            public void onResize(float radius) {
                ChestData chestData = ChestBloatEffect.this.storyView.getChestData();
                PointF center = chestData.getCenter();

                if (ChestBloatEffect.this.deformFilter != null) ChestBloatEffect.this.deformFilter.restore();

                var vp = ChestBloatEffect.this.surfaceView.getRenderViewport();
                float width = vp.width;

                float height = vp.height;
                float centerX = center.x - vp.x;
                float centerY = center.y - vp.y;

                ChestBloatEffect.this.surfaceView.lazyFlush(true, new Runnable() {
                    @Override
                    public void run() {
                        // Returns without drawing if release cleared the filter before this runs.
                        if (ChestBloatEffect.this.deformFilter == null) return;
                        ChestBloatEffect.this.deformFilter.bloatDeform(centerX, centerY, width, height, chestData.getRadius(), strength);
                    }
                });
            }

            // Same as onResize, but routed through applyBloatEnd; the radius argument is likewise
            // unused.
            @Override
            public void onSizeUpdate(float radius) {
                ChestData chestData = ChestBloatEffect.this.storyView.getChestData();
                PointF center = chestData.getCenter();

                if (ChestBloatEffect.this.deformFilter != null) ChestBloatEffect.this.deformFilter.restore();

                var vp = ChestBloatEffect.this.surfaceView.getRenderViewport();
                float width = vp.width;
                float height = vp.height;
                float centerX = center.x - vp.x;
                float centerY = center.y - vp.y;
                ChestBloatEffect.this.surfaceView.lazyFlush(true, () -> applyBloatEnd(centerX,centerY,width,height, chestData));
            }

            // These three helpers share one body, and each reads strength from the outer effect at
            // the time it is called.
            public final void applyBloatDragEnd(float centerX, float centerY,float width,float height, ChestData chestData) {
                if (ChestBloatEffect.this.deformFilter == null) return;
                ChestBloatEffect.this.deformFilter.bloatDeform(centerX, centerY,width,height, chestData.getRadius(), strength);
            }

            public final void applyBloatDrag(float centerX, float centerY,float width,float height, ChestData chestData) {
                if (ChestBloatEffect.this.deformFilter == null) return;
                ChestBloatEffect.this.deformFilter.bloatDeform(centerX, centerY,width,height, chestData.getRadius(), strength);
            }

            public final void applyBloatEnd(float centerX, float centerY,float width,float height, ChestData chestData) {
                if (ChestBloatEffect.this.deformFilter == null) return;
                ChestBloatEffect.this.deformFilter.bloatDeform(centerX, centerY,width,height, chestData.getRadius(), strength);
            }
        });
    }

    /**
     * Clears the listener while storyView is still set. Afterwards applyProgress or applyDeform
     * would throw on the null fields until bind is called again.
     */
    @Override
    public void release() {
        if (storyView != null) {
            storyView.setChestListener(null);
        }
        surfaceView = null;
        storyView = null;
        deformFilter = null;
    }
}
