/*
 * Drives the collage editor with solid-colour photo files and checks the shared result pixel by
 * pixel. open() builds the screen from an intent like the one the home screens send and waits
 * until every photo is loaded. The tests then use the layout, border and corner panels through
 * toolsView, and share() presses the toolbar Share item to get the saved photo back. Two more
 * tests check that the layout panel's list changes only on the UI thread and that it is filled
 * again after a re-creation.
 */
package com.solvenor.catcamera.collage;

import static com.elrelin.mirrorphotoeditor.Host.assertNear;
import static com.elrelin.mirrorphotoeditor.Host.await;
import static com.elrelin.mirrorphotoeditor.Host.idle;
import static com.elrelin.mirrorphotoeditor.Host.mediaStore;
import static com.elrelin.mirrorphotoeditor.Host.photo;
import static com.elrelin.mirrorphotoeditor.Host.savedPhoto;
import static com.elrelin.mirrorphotoeditor.Host.started;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.ArrayList;

import app.collage.PuzzleUtils;

@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        mediaStore();
    }

    @Test
    public void threePhotosAreSavedInThreeAreas() throws Exception {
        CollageActivity activity = open(Color.RED, Color.GREEN, Color.BLUE);

        Bitmap saved = share(activity);
        // The first layout for three: one photo across the top half, two side by side below.
        assertEquals(saved.getWidth(), saved.getHeight());
        // For a side w of 600, the probes are (300, 150) in the top half, (150, 450) at bottom
        // left and (450, 450) at bottom right, each the centre of its area.
        int w = saved.getWidth();
        assertNear(Color.RED, saved.getPixel(w / 2, w / 4));
        assertNear(Color.GREEN, saved.getPixel(w / 4, w * 3 / 4));
        assertNear(Color.BLUE, saved.getPixel(w * 3 / 4, w * 3 / 4));
    }

    @Test
    public void layoutBorderAndCornerPanelsReachTheSavedCollage() throws Exception {
        CollageActivity activity = open(Color.RED, Color.BLUE);

        activity.toolsView.layoutButton.performClick();
        // The layout list shows up and fills after the click, so position 1 must have a view
        // holder before it can be tapped.
        await(() -> activity.findViewById(R.id.recycle_view) != null
                && ((RecyclerView) activity.findViewById(R.id.recycle_view)).findViewHolderForAdapterPosition(1) != null);
        RecyclerView layouts = activity.findViewById(R.id.recycle_view);
        // The second layout for two: one photo over the top two thirds, one below.
        layouts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.photoView).performClick();
        // onRightClicked confirms each panel before the next one opens; the border and corner
        // values are checked only in the saved photo.
        activity.onRightClicked();
        activity.toolsView.borderButton.performClick();
        await(() -> activity.findViewById(R.id.border_bar) != null);
        ((SeekBar) activity.findViewById(R.id.border_bar)).setProgress(20);
        activity.onRightClicked();
        activity.toolsView.cornerButton.performClick();
        await(() -> activity.findViewById(R.id.corner_bar) != null);
        ((SeekBar) activity.findViewById(R.id.corner_bar)).setProgress(30);
        activity.onRightClicked();

        Bitmap saved = share(activity);
        int w = saved.getWidth();
        // For a side w of 600, (300, 200) lies inside the top piece, which spans 0 to 400, and
        // (300, 500) lies inside the bottom piece, which spans 400 to 600.
        assertNear(Color.RED, saved.getPixel(w / 2, w / 3));
        assertNear(Color.BLUE, saved.getPixel(w / 2, w * 5 / 6));
        // The white background in the 20 px border, and at the rounded corner of a piece.
        assertNear(Color.WHITE, saved.getPixel(10, w / 3));
        // w * 2 / 3 is the seam between the two pieces, where the border also runs, so the
        // background shows there.
        assertNear(Color.WHITE, saved.getPixel(w / 2, w * 2 / 3));
        // (23, 23) is 3 px past the 20 px border on the diagonal, in the corner that the rounding
        // cuts away; (35, 35) is far enough in to lie inside the piece.
        assertNear(Color.WHITE, saved.getPixel(23, 23));
        assertNear(Color.RED, saved.getPixel(35, 35));
    }

    @Test
    public void layoutsReachThePanelsListOnTheUiThread() throws Exception {
        CollageActivity activity = open(Color.RED, Color.BLUE);

        activity.toolsView.layoutButton.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        PuzzleFragment panel = (PuzzleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The loader has its own thread; the list that the RecyclerView reads changes only when
        // the UI thread runs again.
        for (int i = 0; i < 100 && panel.layouts.isEmpty(); i++) {
            // The loop sleeps up to 100 × 10 ms, about a second, without running the main looper,
            // which gives the loader time to finish on its own thread.
            Thread.sleep(10);
        }
        // Had the loader written to layouts from its own thread, the size would no longer be 0
        // here.
        assertEquals(0, panel.layouts.size());
        // Once the main thread runs under await, the adapter must hold as many layouts as
        // PuzzleUtils has for two photos.
        await(() -> panel.adapter.getItemCount() == PuzzleUtils.getLayoutsByCount(2).size());
    }

    @Test
    public void theLayoutPanelListsLayoutsForThePhotosAfterARecreate() throws Exception {
        ActivityController<CollageActivity> controller = Robolectric.buildActivity(CollageActivity.class, intent(Color.RED, Color.BLUE)).setup();
        await(() -> controller.get().photos.size() == 2);
        controller.get().toolsView.layoutButton.performClick();
        idle();

        // recreate() builds a new activity that restores the panel fragment, so the panel is
        // looked up again on the new activity.
        controller.recreate();
        PuzzleFragment panel = (PuzzleFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        await(() -> panel.adapter.getItemCount() > 0);
        assertEquals(PuzzleUtils.getLayoutsByCount(2).size(), panel.adapter.getItemCount());
    }

    /** The collage screen as a home starts it, with a solid photo of each colour. */
    private CollageActivity open(int... colors) throws Exception {
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent(colors)).setup().get();
        // Waiting on photos.size() means every photo file has been read before a test taps a tool
        // or presses Share.
        await(() -> activity.photos.size() == colors.length);
        return activity;
    }

    private Intent intent(int... colors) {
        ArrayList<Image> images = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            // Each colour becomes a 200 × 100 file photoN.png, passed as an Image with id N, its
            // name and its absolute path under list_image.
            File photo = photo("photo" + i + ".png", 200, 100, colors[i]);
            images.add(new Image(i, photo.getName(), photo.getAbsolutePath()));
        }
        return new Intent(app, CollageActivity.class).putExtra("list_image", images);
    }

    /** Toolbar Share: the one saved photo, after checking that the share screen got its path. */
    private Bitmap share(CollageActivity activity) {
        // idle() comes first, so work posted by the last panel has run before Share is pressed.
        idle();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        return savedPhoto(started(activity));
    }
}
