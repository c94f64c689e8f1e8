package app.warp;

import android.graphics.PointF;

import com.solvenor.storyview.model.ChestData;
import com.solvenor.storyview.widget.StoryView;

import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.view.ImageGLSurfaceView;

import gesture.ChestGestureListener;

/**
 * Деформирует грудь с помощью bloatDeform().
 */
public class ChestBloatEffect extends DeformEffect {

    // SurfaceView с GL-рендером
    public ImageGLSurfaceView surfaceView;
    /**
     * Set by bind and cleared by release. The runnables re-check it because they read the field
     * when they run.
     */
    public CGEDeformFilterWrapper deformFilter;
    public StoryView storyView;

    @Override
    public void applyProgress(float percent) {
        // Uses the inherited range -0.5..0.5, so progress 0.8 gives 0.3, and the default strength
        // 0.3 reads back as 0.8.
        strength      = progressToStrength(percent);

        ChestData chestData = storyView.getChestData();
        PointF cPoint = chestData.getCenter();

        /* 0. откат предыдущей деформации */
        deformFilter.restore();

        var vp = surfaceView.getRenderViewport();
        float width = vp.c;
        float height = vp.d;
        // The center is shifted by vp.a and vp.b, while vp.c and vp.d go to the filter as width
        // and height.
        float centerX = cPoint.x - vp.a;
        float centerY = cPoint.y - vp.b;
        /* 1. вторая деформация */
        if (deformFilter != null) {
            // strength is read when the lambda runs, so the latest applyProgress value wins over
            // the one current at queuing.
            surfaceView.d(true, () -> applyBloat(centerX, centerY, width, height, chestData));
        }
    }

    public final void applyBloat(float centerX, float centerY, float width, float height, ChestData chestData) {
        if (deformFilter != null) {
            deformFilter.bloatDeform(centerX, centerY, width, height, chestData.getRadius(), strength);
        }
    }

    @Override
    public void applyDeform() {
        // Called after a gesture or slider ends. It rebuilds the bloat from the saved state with
        // the current center, radius and strength.
        ChestData chestData = storyView.getChestData();
        PointF cPoint = chestData.getCenter();

        /* 0. всегда возвращаем фильтр к сохранённому состоянию */
        if (deformFilter != null) deformFilter.restore();

        var vp = surfaceView.getRenderViewport();
        float width = vp.c;
        float height = vp.d;
        float centerX = cPoint.x - vp.a;
        float centerY = cPoint.y - vp.b;

        if (deformFilter != null) {
            surfaceView.d(true, () -> applyBloatFinal(centerX, centerY, width, height, chestData));
        }
    }

    public final void applyBloatFinal(float centerX, float centerY, float width, float height, ChestData chestData) {
        if (deformFilter != null) {
            deformFilter.bloatDeform(centerX, centerY, width, height, chestData.getRadius(), strength);
        }
    }

    @Override
    public void bind(StoryView storyView, ImageGLSurfaceView surfaceView, CGEDeformFilterWrapper deformFilter) {
        this.surfaceView = surfaceView;
        this.deformFilter = deformFilter;
        this.storyView = storyView;

        // Each handler restores and then bloats once, so repeated events never stack deformation.
        storyView.setChestListener(new ChestGestureListener() {
            @Override
            public void onMoveStart(float x, float y) {
                ChestData chestData = ChestBloatEffect.this.storyView.getChestData();
                ChestBloatEffect.this.deformFilter.restore();

                var vp = ChestBloatEffect.this.surfaceView.getRenderViewport();
                float width = vp.c;
                float height = vp.d;
                // On move, the touch point becomes the bloat center. The radius still comes from
                // ChestData.
                float centerX = x - vp.a;
                float centerY = y - vp.b;
                ChestBloatEffect.this.surfaceView.d(true, () -> applyBloatStart(centerX, centerY,width,height, chestData));
            }

            @Override
            public void onMove(float x, float y) {
                ChestData chestData = ChestBloatEffect.this.storyView.getChestData();
                ChestBloatEffect.this.deformFilter.restore();

                var vp = ChestBloatEffect.this.surfaceView.getRenderViewport();
                float width = vp.c;
                float height = vp.d;
                float centerX = x - vp.a;
                float centerY = y - vp.b;
                ChestBloatEffect.this.surfaceView.d(true, () -> applyBloatDrag(centerX, centerY, width, height, chestData));
            }

            @Override
            public void onResize(float x) {
                ChestData chestData = ChestBloatEffect.this.storyView.getChestData();
                PointF cPoint = chestData.getCenter();

                ChestBloatEffect.this.deformFilter.restore();

                var vp = ChestBloatEffect.this.surfaceView.getRenderViewport();
                float width = vp.c;

                float height = vp.d;
                float centerX = cPoint.x - vp.a;
                float centerY = cPoint.y - vp.b;

                // Same as applyBloatDrag, except that the center comes from ChestData and not from
                // the touch point.
                ChestBloatEffect.this.surfaceView.d(true, new Runnable() {
                    @Override
                    public void run() {
                        if (ChestBloatEffect.this.deformFilter == null) return;
                        ChestBloatEffect.this.deformFilter.bloatDeform(centerX, centerY, width, height, chestData.getRadius(), strength);
                    }
                });
            }

            @Override
            public void onResizeEnd(float x) {
                ChestData chestData = ChestBloatEffect.this.storyView.getChestData();
                PointF cPoint = chestData.getCenter();

                ChestBloatEffect.this.deformFilter.restore();

                var vp = ChestBloatEffect.this.surfaceView.getRenderViewport();
                float width = vp.c;
                float height = vp.d;
                float centerX = cPoint.x - vp.a;
                float centerY = cPoint.y - vp.b;
                ChestBloatEffect.this.surfaceView.d(true, () -> applyBloatEnd(centerX,centerY,width,height, chestData));
            }

            public final void applyBloatStart(float centerX, float centerY,float width,float height, ChestData chestData) {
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
