/*
 * Robolectric tests for the body-shape editing screen, each opening it on a generated photo
 * through open(), which waits until loading has chosen the face tool. They check that the
 * following work: the waist tool's sticker drawing and saving one full-size photo that is handed
 * to ShareActivity; back asking before discarding; the face brush sending forward or restore
 * strokes to the deform filter; one undo step per stroke; switching tools unbinding the waist
 * shape; the tools working with no deform filter; and large photos being scaled down.
 * RecordingDeform stands in for the native filter and records the calls made to it, and drag and
 * tap send raw touch events to the photo's frame.
 */
package com.solvenor.catcamera.test;

import static com.elrelin.mirrorphotoeditor.Host.await;
import static com.elrelin.mirrorphotoeditor.Host.idle;
import static com.elrelin.mirrorphotoeditor.Host.mediaStore;
import static com.elrelin.mirrorphotoeditor.Host.photo;
import static com.elrelin.mirrorphotoeditor.Host.photosInBucket;
import static com.elrelin.mirrorphotoeditor.Host.render;
import static com.elrelin.mirrorphotoeditor.Host.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.storyview.sticker.ChestSticker;
import com.solvenor.storyview.widget.StoryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.view.ImageGLSurfaceView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BodyShapeTestActivityTest {

    @Test
    public void waistToolShowsItsShapeAndSaveSharesOnePhoto() throws Exception {
        // Only this test saves, so only it needs the media store.
        mediaStore();
        BodyShapeTestActivity activity = open(300, 200);
        StoryView storyView = activity.findViewById(R.id.storyView);
        // Before any body tool is picked, the sticker layer is fully transparent at every sampled
        // pixel.
        assertFalse(drawsSomething(storyView));

        activity.findViewById(R.id.btnWaist).performClick();
        // The waist tool puts a ChestSticker on the story view, which then draws visible pixels.
        assertTrue(storyView.getCurrentSticker() instanceof ChestSticker);
        assertTrue(drawsSomething(storyView));

        shadowOf(activity).clickMenuItem(R.id.menu_item_save_image);
        Intent share = started(activity);
        // Saving starts ShareActivity, whose image_path extra holds the saved photo's URI.
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String saved = share.getStringExtra("image_path");

        try (Cursor cursor = photosInBucket()) {
            // Exactly one photo lands in the bucket for one save.
            assertEquals(1, cursor.getCount());
        }
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(saved))) {
            Bitmap photo = BitmapFactory.decodeStream(in);
            // The saved photo keeps the 300 by 200 size of the source, not the size of the view.
            assertEquals(300, photo.getWidth());
            assertEquals(200, photo.getHeight());
        }
    }

    @Test
    public void backAsksAndDiscardReturnsCanceled() {
        BodyShapeTestActivity activity = open(300, 200);
        // Picking the hips tool gives back something to ask about.
        activity.findViewById(R.id.btnHips).performClick();

        // Back only shows the dialog; the activity keeps running until the user answers.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The positive button discards, so the screen finishes with RESULT_CANCELED.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void faceBrushReachesThePhotoThroughTheOverlayAndRestoreSwitchesTheStroke() {
        BodyShapeTestActivity activity = open(300, 200);
        RecordingDeform deform = new RecordingDeform();
        ViewGroup photoFrame = faceBrush(activity, deform);

        // A drag in the default mode sends one forward stroke.
        drag(photoFrame);
        assertEquals(List.of("forward"), deform.calls);

        // Toggling the face-mode checkbox switches the next drag to a restore stroke.
        activity.findViewById(R.id.checkBoxFaceMode).performClick();
        drag(photoFrame);
        assertEquals(List.of("forward", "restore"), deform.calls);
    }

    @Test
    public void eachFaceStrokeKeepsOneUndoStepAndUndoTakesOneBack() {
        BodyShapeTestActivity activity = open(300, 200);
        RecordingDeform deform = new RecordingDeform();
        ViewGroup photoFrame = faceBrush(activity, deform);

        drag(photoFrame);
        tap(photoFrame);
        // The base step and the stroke's step; the tap adds none.
        assertEquals(2, deform.pushes);

        // One undo click takes back exactly one step.
        activity.findViewById(R.id.btnDoUndo).performClick();
        assertEquals(1, deform.undos);
    }

    @Test
    public void legsOrHipsAfterTheWaistToolUnbindTheWaistShape() {
        BodyShapeTestActivity activity = open(300, 200);
        StoryView storyView = activity.findViewById(R.id.storyView);
        // Each tool is tried after choosing the waist tool again, so both switches start from a
        // bound waist shape.
        for (int tool : new int[]{R.id.btnLegs, R.id.btnHips}) {
            activity.findViewById(R.id.btnWaist).performClick();
            activity.findViewById(tool).performClick();
            // The story view's chest listener must be cleared once the waist tool is left.
            assertNull(storyView.chestListener);
        }
    }

    @Test
    public void withoutADeformFilterThePreviewAndTheBodyToolsStillWork() {
        BodyShapeTestActivity activity = open(300, 200);
        // As when the native filter could not be created.
        activity.deformFilter = null;
        ImageGLSurfaceView imageView = activity.findViewById(R.id.imgPhoto);
        Bitmap preview = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // The preview callback, which the GL view runs on its own thread.
        activity.showBitmap(preview);
        // showBitmap is called here on the test thread, and the view must show that same bitmap
        // object.
        assertSame(preview, ((BitmapDrawable) imageView.getDrawable()).getBitmap());

        // Passes only if no tool throws while dragging or moving the seek bar to 30 without a
        // filter.
        for (int tool : new int[]{R.id.btnWaist, R.id.btnProfile, R.id.btnHips}) {
            activity.findViewById(tool).performClick();
            drag((View) imageView.getParent());
            activity.seekBarListener.onProgressChanged(activity.seekBar, 30, true);
        }
    }

    @Test
    public void largePhotoOpensAtMost1024PixelsWide() {
        BodyShapeTestActivity activity = open(2048, 1024);
        Bitmap shown = ((BitmapDrawable) ((ImageGLSurfaceView) activity.findViewById(R.id.imgPhoto)).getDrawable()).getBitmap();
        // A 2048 by 1024 photo is halved to 1024 by 512, keeping its 2:1 ratio.
        assertEquals(1024, shown.getWidth());
        assertEquals(512, shown.getHeight());
    }

    /** Records which brush stroke each drag step sent, and the undo steps pushed and taken. */
    static class RecordingDeform extends CGEDeformFilterWrapper {
        /**
         * Strokes in the order they arrive, undo steps pushed and undos taken.
         */
        final List<String> calls = new ArrayList<>();
        int pushes;
        int undos;

        @Override
        public void pushDeformStep() {
            pushes++;
        }

        @Override
        public boolean canUndo() {
            // Stays true after undo, since undo never lowers pushes.
            return pushes > 0;
        }

        @Override
        public boolean undo() {
            undos++;
            return true;
        }

        @Override
        public void forwardDeform(float startX, float startY, float endX, float endY, float width, float height, float radius, float intensity) {
            calls.add("forward");
        }

        @Override
        public void restoreWithPoint(float x, float y, float width, float height, float radius, float intensity) {
            calls.add("restore");
        }
    }

    /** Writes a photo of the given size and opens the screen on it as both homes do. */
    private static BodyShapeTestActivity open(int width, int height) {
        // A flat rgb(200,150,100) photo of the requested size.
        File photo = photo("photo.png", width, height, Color.rgb(200, 150, 100));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BodyShapeTestActivity.class)
                .putExtra(BodyShapeTestActivity.EXTRA_IMAGE_PATH, photo.getPath());
        BodyShapeTestActivity activity = Robolectric.buildActivity(BodyShapeTestActivity.class, intent).setup().get();
        // The photo is shown and the face tool chosen once loading has finished.
        await(() -> activity.shapeMode == BodyShapeTestActivity.ShapeMode.FACE);
        // The photo must already be in the GL view when the screen is returned.
        assertNotNull(((ImageGLSurfaceView) activity.findViewById(R.id.imgPhoto)).getDrawable());
        return activity;
    }

    private static boolean drawsSomething(View view) {
        // Samples every second pixel in both directions, a quarter of the view, and returns true
        // at the first one that is not fully transparent.
        Bitmap bitmap = render(view);
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Gives the screen the recording deform filter, picks the face tool and returns the photo's frame. */
    private static ViewGroup faceBrush(BodyShapeTestActivity activity, RecordingDeform deform) {
        // Set before the face tool is picked so that the tool uses the recorder.
        activity.deformFilter = deform;
        activity.findViewById(R.id.btnFace).performClick();
        // The touches go to the frame holding the photo, which the test names treat as the
        // overlay.
        return (ViewGroup) activity.findViewById(R.id.imgPhoto).getParent();
    }

    private static void drag(View view) {
        // A drag from the centre, 30 pixels to the right, over 100 ms; every event shares the same
        // down time.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 30, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 30, y, 0));
    }

    private static void tap(View view) {
        // Down and up at the same point, with no move in between, 50 ms apart.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
