/*
 * Robolectric tests that place a StoryView over an ImageGLSurfaceView showing a 200x100 bitmap,
 * bind the deform effects to both and a recording deform, then drive drags through
 * dispatchTouchEvent. Each test checks where the shapes end up and what the last deform pass
 * received. setUp builds fresh views for every test, but the one RecordingDeform field is shared
 * by every effect bound within a test.
 */
package com.solvenor.storyview.widget;

import static com.elrelin.mirrorphotoeditor.Host.idle;
import static com.elrelin.mirrorphotoeditor.Host.render;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.warp.DeformEffect;
import app.warp.FaceBloatEffect;
import app.warp.HipSlimEffect;
import app.warp.WaistDeformEffect;

import com.solvenor.storyview.icon.StickerIcon2;
import com.solvenor.storyview.sticker.HipSticker;
import com.solvenor.storyview.sticker.WaistSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.texUtils.TextureRenderer;
import org.wysaid.view.ImageGLSurfaceView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoryViewTest {
    private Activity activity;
    private StoryView storyView;
    private ImageGLSurfaceView glView;
    /**
     * Effects get this recorder in place of a real deform, so the tests can read the strokes each
     * pass sent.
     */
    private final RecordingDeform deform = new RecordingDeform();

    /** Keeps the strokes of the last pass; each pass starts with restore(). */
    static class RecordingDeform extends CGEDeformFilterWrapper {
        /**
         * Each entry is {endX, endY, radius}, in that order; the start point, size and intensity
         * are not kept.
         */
        final List<float[]> strokes = new ArrayList<>();

        @Override
        public void restore() {
            strokes.clear();
        }

        @Override
        public void forwardDeform(float startX, float startY, float endX, float endY, float width, float height, float radius, float intensity) {
            strokes.add(new float[]{endX, endY, radius});
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        glView = new ImageGLSurfaceView(activity, null);
        // A wide 200x100 image fitted by aspect can leave a band above it; the waist test asserts
        // the viewport's y offset is positive.
        glView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        glView.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        storyView = new StoryView(activity);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(glView);
        frame.addView(storyView);
        activity.setContentView(frame);
        idle();
    }

    @Test
    public void waistToolShowsTheWaistAndDraggingItMovesTheWarp() {
        WaistDeformEffect effect = new WaistDeformEffect();
        effect.bind(storyView, glView, deform);
        // The waist colour must be absent before the mode is set, so the later check proves
        // setShapeMode makes the sticker appear.
        assertFalse(hasWaistColour(render(storyView)));

        storyView.setShapeMode(StoryView.ShapeMode.SHAPE_WAIST);
        assertTrue(storyView.getCurrentSticker() instanceof WaistSticker);
        assertTrue(hasWaistColour(render(storyView)));

        PointF start = storyView.getWaistData().getCenter();
        // The centre must follow the drag one to one: (40, 30) in touch pixels gives (40, 30) in
        // shape coordinates.
        drag(storyView, start, 40, 30);

        PointF end = storyView.getWaistData().getCenter();
        assertEquals(start.x + 40, end.x, 0.01f);
        assertEquals(start.y + 30, end.y, 0.01f);
        // The last strokes pull the sides in to the moved centre, in the image's viewport.
        TextureRenderer.Viewport vp = glView.getRenderViewport();
        assertTrue(vp.y > 0);
        float[] last = deform.strokes.get(deform.strokes.size() - 1);
        // Strokes are in the image's viewport, so each one is the view point less the viewport
        // origin.
        assertEquals(end.x - vp.x, last[0], 0.01f);
        assertEquals(end.y - vp.y, last[1], 0.01f);
        // The third recorded value, the deform radius, has to equal the waist height.
        assertEquals(storyView.getWaistData().getHeight(), last[2], 0.01f);
    }

    @Test
    public void releasedEffectNoLongerFollowsItsShape() {
        // All three effects share the recorder, so one empty list at the end covers every released
        // effect.
        for (DeformEffect effect : new DeformEffect[]{new HipSlimEffect(), new WaistDeformEffect(), new FaceBloatEffect()}) {
            effect.bind(storyView, glView, deform);
            effect.release();
        }

        storyView.setShapeMode(StoryView.ShapeMode.SHAPE_HIP);
        drag(storyView, storyView.getHipData().getCenter(), 20, 0);
        storyView.setShapeMode(StoryView.ShapeMode.SHAPE_WAIST);
        drag(storyView, storyView.getWaistData().getCenter(), 20, 0);
        storyView.setShapeMode(StoryView.ShapeMode.SHAPE_FACE);
        drag(storyView, storyView.getFaceData().getCenter(), 20, 0);

        // Any stroke forwarded after release would still be in the list, because no pass restores
        // it afterwards.
        assertTrue(deform.strokes.isEmpty());
    }

    @Test
    public void liftingTheHipHandleSlimsWithTheHipHeight() {
        new HipSlimEffect().bind(storyView, glView, deform);
        storyView.setShapeMode(StoryView.ShapeMode.SHAPE_HIP);
        // Drawing places the corner handle.
        render(storyView);
        StickerIcon2 handle = storyView.hipIcons.get(0);

        drag(storyView, new PointF(handle.getX(), handle.getY()), 20, 10);

        float[] last = deform.strokes.get(deform.strokes.size() - 1);
        assertEquals(storyView.getHipData().getHeight(), last[2], 0.01f);
    }

    @Test
    public void storyBoardKeepsTheShapesWhereItsViewReadsThem() {
        StoryBoard board = new StoryBoard(activity);
        activity.setContentView(board);
        idle();

        StoryView view = board.getStoryView();
        view.setShapeMode(StoryView.ShapeMode.SHAPE_HIP);
        assertTrue(view.getCurrentSticker() instanceof HipSticker);
        view.setShapeMode(StoryView.ShapeMode.SHAPE_WAIST);
        // Equal centres show that the board's view reads the waist data from the sticker it shows.
        assertEquals(view.getCurrentSticker().getMappedCenterPoint(), view.getWaistData().getCenter());
    }

    private static boolean hasWaistColour(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // A pixel counts if it is not fully transparent, its red is below 100 and its blue
                // is above 150. The scan stops at the first match, and an image with no such pixel
                // gives false.
                if (Color.alpha(pixel) > 0 && Color.red(pixel) < 100 && Color.blue(pixel) > 150) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void drag(StoryView view, PointF from, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // All four events share the down time t and are spaced 50 ms apart. From (10, 10) with dx
        // 40 and dy 30, the finger goes down at (10, 10), moves to (30, 25) and then (50, 40), and
        // lifts at (50, 40).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, from.x + dx / 2, from.y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, from.x + dx, from.y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, from.x + dx, from.y + dy, 0));
    }
}
