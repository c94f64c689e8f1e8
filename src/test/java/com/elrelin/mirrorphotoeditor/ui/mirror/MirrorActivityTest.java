/*
 * Robolectric tests of the mirror editor, opened on a generated 200x100 PNG whose left half is red
 * and right half blue. Each test taps a cell in one of the tab grids (mirror layouts, filters,
 * frames) and uses await with 20 ms clock ticks, because the work runs off the main thread and
 * posts back. They check the saved PNG and the photo-editor intent from Next, that filtered
 * bitmaps stay drawable, the downloaded frame drawn on top, and that fragment transactions queued
 * before resume run in order.
 */
package com.elrelin.mirrorphotoeditor.ui.mirror;

import static com.elrelin.mirrorphotoeditor.Host.await;
import static com.elrelin.mirrorphotoeditor.Host.png;
import static com.elrelin.mirrorphotoeditor.Host.render;
import static com.elrelin.mirrorphotoeditor.Host.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.models.Image;
import com.elrelin.mirrorphotoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import app.bitmap.MirrorType;
import app.dialog.LoadingDialog;
import filter2.FilterFragment;
import frame.FrameFragment;

@RunWith(RobolectricTestRunner.class)
public class MirrorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void nextSavesTheMirroredPictureAndOpensThePhotoEditor() throws Exception {
        MirrorActivity activity = open();
        // The second layout of the mirror tab
        click(activity.findViewById(R.id.mirrorList), 1);
        // Both conditions are needed: the mirror type changes first, and the result is only ready
        // once the progress bar is hidden again.
        await(20, () -> activity.binding.mirrorView.mirrorType == MirrorType.M2
                && activity.binding.progressBar.getVisibility() == View.GONE);

        shadowOf(activity).clickMenuItem(R.id.next);
        // The editor is started through the application context, so the wait watches the
        // application's started activities, not the activity's.
        Intent intent = started(app);

        assertEquals("com.solvenor.catcamera.PhotoEditorActivity", intent.getComponent().getClassName());
        ArrayList<Image> images = intent.getParcelableArrayListExtra("list_image");
        assertEquals(1, images.size());
        File saved = new File(images.get(0).path);
        assertEquals(new File(app.getFilesDir(), "tmp"), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png"));
        // The red|blue photo, saved as the mirror view shows it: the two halves mirror each other.
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The saved picture has the view's width, not the photo's 200 pixels, because it is saved
        // as the view shows it.
        assertEquals(activity.binding.mirrorView.getWidth(), picture.getWidth());
        int y = picture.getHeight() / 2;
        // Each x is compared with its mirror column width-1-x; for a width of 400 the pairs are
        // 1/398, 100/299 and 198/201, all on the middle row.
        for (int x : new int[]{1, picture.getWidth() / 4, picture.getWidth() / 2 - 2}) {
            assertEquals(picture.getPixel(x, y), picture.getPixel(picture.getWidth() - 1 - x, y));
        }
    }

    @Test
    public void filtersLeaveTheShownPictureIntact() throws Exception {
        MirrorActivity activity = open();
        // "Original" (an empty config) and "Mono" in a row: each is applied to the held photo, and
        // the picture the view shows stays drawable.
        for (int position : new int[]{0, 1}) {
            Bitmap before = activity.binding.mirrorView.sourceBitmap;
            click(page(activity, FilterFragment.class).binding.filterList, position);
            // Each filter result is a new Bitmap object, so the wait compares references; if no
            // new bitmap ever came, await would fail after 2000 rounds.
            await(20, () -> activity.binding.mirrorView.sourceBitmap != before);
            Bitmap shown = activity.binding.mirrorView.sourceBitmap;
            assertFalse(shown.isRecycled());
            Bitmap drawn = render(activity.binding.mirrorView);
            // A pixel value of 0 is fully transparent, so any other value shows the recycled-free
            // bitmap still drew something at the left edge.
            assertNotEquals(0, drawn.getPixel(1, drawn.getHeight() / 2));
        }
    }

    @Test
    public void aCatalogueFrameIsDownloadedAndLiesOnTop() throws Exception {
        MirrorActivity activity = open();
        // The first frame after "no frame": the gold ring of assets/frames_mirror.json
        click(page(activity, FrameFragment.class).binding.filterList, 1);
        // Checked right after the tap, while the download is still running and before the frame
        // bitmap arrives.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        await(20, () -> activity.binding.mirrorView.frameBitmap != null);

        assertTrue(new File(app.getFilesDir(), "mirror_frame_gold.png").exists());
        Bitmap drawn = render(activity.binding.mirrorView);
        // Two pixels down from the top in the middle column, the frame's colour must show over the
        // photo.
        assertEquals(0xFFFFC107, drawn.getPixel(drawn.getWidth() / 2, 2));
    }

    @Test
    public void fragmentsQueuedBeforeTheScreenResumesAreShownInOrderOnResume() {
        // Created only, not started or resumed, so the queued transactions have to wait.
        ActivityController<MirrorActivity> controller = Robolectric.buildActivity(MirrorActivity.class).create();
        Fragment first = new Fragment();
        Fragment second = new Fragment();
        controller.get().getTransactions().enqueue(fm -> fm.beginTransaction().replace(android.R.id.content, first).commitNow());
        controller.get().getTransactions().enqueue(fm -> fm.beginTransaction().replace(android.R.id.content, second).commitNow());

        controller.start().resume();
        // The second replace ran after the first, so it is the fragment left in the container.
        assertSame(second, controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    /** The mirror screen on a 200x100 photo whose left half is red and right half blue. */
    private MirrorActivity open() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(photo).drawRect(100, 0, 200, 100, blue);
        File file = png(photo, new File(app.getCacheDir(), "photo.png"));
        // The file's full path goes in as the Image's path, which the editor loads from.
        Intent intent = new Intent(app, MirrorActivity.class).putExtra("uri_mirror", new Image(1, "photo.png", file.getPath()));
        MirrorActivity activity = Robolectric.buildActivity(MirrorActivity.class, intent).setup().get();
        await(20, () -> activity.binding.mirrorView.sourceBitmap != null);
        return activity;
    }

    /** The tab page of the given type. */
    private <T> T page(MirrorActivity activity, Class<T> type) {
        // Scans the activity's fragments for the first one of the type; with none, the
        // AssertionError names the missing type.
        for (Object fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type);
    }

    /** Clicks the cell at position of a tab's grid, once the grid shows it. */
    private void click(RecyclerView list, int position) throws Exception {
        // The grid fills asynchronously, so the cell may not have a view holder yet when the
        // method is called.
        await(20, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
