/*
 * Drives the free-style collage screen, where each photo is a card in collageView with a sticker
 * layer over the cards. start() opens it with one solid-colour photo per colour and waits for the
 * cards. Tests then use the border, text, ratio and filter panels, drag or remove cards, and press
 * Share, which must start ShareActivity with the saved photo's URI. Saved photos are read back
 * through the content resolver and checked by counting pixels near a colour, because exact
 * positions depend on the card layout. Other tests cover the back dialog and panels that are kept
 * across re-creation.
 */
package com.solvenor.catcamera.freestyle;

import static com.elrelin.mirrorphotoeditor.Host.await;
import static com.elrelin.mirrorphotoeditor.Host.idle;
import static com.elrelin.mirrorphotoeditor.Host.mediaStore;
import static com.elrelin.mirrorphotoeditor.Host.photo;
import static com.elrelin.mirrorphotoeditor.Host.photosInBucket;
import static com.elrelin.mirrorphotoeditor.Host.render;
import static com.elrelin.mirrorphotoeditor.Host.started;
import static com.elrelin.mirrorphotoeditor.Host.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.models.Image;
import com.prineto.android.collageviews.CardView;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.ShareActivity;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import app.data2.ColorPalette;

@RunWith(RobolectricTestRunner.class)
public class FreeStyleActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        mediaStore();
    }

    @Test
    public void twoPhotosGetAColouredBorderAndAreSharedAsOnePhoto() throws Exception {
        FreeStyleActivity activity = start(Color.RED, Color.BLUE);
        // One card for each photo.
        assertEquals(2, activity.collageView.getCount());

        activity.findViewById(R.id.freeStyleBorder).performClick();
        idle();
        // The palette is laid out by hand so that the yellow's view holder exists and can be
        // tapped.
        RecyclerView palette = layOut(activity.borderPanel.colorList);
        // #FFFF00 is one of the palette's yellows.
        int yellow = activity.borderPanel.colors.indexOf("#FFFF00");
        // One colour tap must set the border of every card, here both of them.
        palette.findViewHolderForAdapterPosition(yellow).itemView.findViewById(R.id.color_view).performClick();
        for (int i = 0; i < 2; i++) {
            assertEquals(Color.YELLOW, ((CardView) activity.collageView.getChildAt(i)).borderColor);
        }

        String path = share(activity);
        // Exactly one photo is in the store's bucket after Share, not one per card.
        assertEquals(1, countSaved());
        Bitmap saved = load(path);
        // Yellow, red and blue pixels all survive into the JPEG, so the border and both photos
        // were drawn.
        assertTrue(count(saved, Color.YELLOW) > 0);
        assertTrue(count(saved, Color.RED) > 0);
        assertTrue(count(saved, Color.BLUE) > 0);
    }

    @Test
    public void threeDraggedPhotosWithTextInOneToOneAreSavedSquare() throws Exception {
        FreeStyleActivity activity = start(Color.RED, Color.GREEN, Color.BLUE);
        CardView card = (CardView) activity.collageView.getChildAt(0);
        // left is read before the drag, so the move can be measured from it.
        float left = card.getLeft();
        // A drag on the canvas goes past the sticker layer to the card under the finger.
        float x = card.getLeft() + card.getWidth() / 2f;
        float y = card.getTop() + card.getHeight() / 2f;
        // DOWN, two MOVEs of 20 px each and UP are all sent to the container, not to the card.
        touch(activity.collageContainer, MotionEvent.ACTION_DOWN, x, y);
        touch(activity.collageContainer, MotionEvent.ACTION_MOVE, x + 20, y);
        touch(activity.collageContainer, MotionEvent.ACTION_MOVE, x + 40, y);
        touch(activity.collageContainer, MotionEvent.ACTION_UP, x + 40, y);
        // The card's layout left plus its translation must end 40 px right of where it started,
        // within 1 px.
        assertEquals(left + 40, card.getLeft() + card.getTranslationX(), 1f);

        activity.findViewById(R.id.toolText).performClick();
        idle();
        // Typing in the text panel must change the current sticker at once, without a confirm.
        activity.textPanel.editText.setText("Hi");
        assertEquals("Hi", ((TextSticker) activity.stickerView.getCurrentSticker()).getText());

        activity.findViewById(R.id.freeStyleRatio).performClick();
        idle();
        // Choosing 1:1 must make the saved photo square, as checked after Share.
        activity.ratioPanel.ratio1x1.performClick();
        idle();

        Bitmap saved = load(share(activity));
        assertEquals(saved.getWidth(), saved.getHeight());
        assertTrue(count(saved, Color.RED) > 0);
        assertTrue(count(saved, Color.GREEN) > 0);
        assertTrue(count(saved, Color.BLUE) > 0);
        // The text, in the default text colour (black), is drawn over the photos.
        assertTrue(count(saved, Color.BLACK) > 20);
    }

    @Test
    public void removingEveryCardLeavesOnBackWithoutTheDialog() throws Exception {
        FreeStyleActivity activity = start(Color.RED, Color.BLUE);
        for (int i = 0; i < 2; i++) {
            // Removing the first card twice removes both, because the second card moves to index
            // 0.
            removeFirstCard(activity);
        }
        assertEquals(0, activity.collageView.getCount());
        activity.onBackPressed();
        // No dialog appears, since with no cards left there is nothing to lose.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithUnsavedChangesAsksFirst() throws Exception {
        FreeStyleActivity activity = start(Color.RED);
        activity.onBackPressed();
        // A fresh screen with one photo counts as having unsaved changes, so back shows a dialog
        // and the screen stays open.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFilterAfterARemovedCardKeepsEachCardItsOwnPhoto() throws Exception {
        FreeStyleActivity activity = start(Color.RED, Color.GREEN, Color.BLUE);
        // The red card is removed before filtering, so the card indices no longer match the
        // photos' original positions.
        removeFirstCard(activity);
        assertEquals(2, activity.collageView.getCount());

        activity.findViewById(R.id.toolFilter).performClick();
        idle();
        await(() -> activity.filterPanel.adapter.getItemCount() > 0);
        RecyclerView filters = layOut(activity.filterPanel.filterList);
        // The filter at position 1 is applied, and the progress bar turning GONE marks the end of
        // its work.
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> activity.progressBar.getVisibility() == View.GONE);

        // Centres are read exactly from each card's own bitmap, not from a JPEG, and the remaining
        // cards must keep green and blue in that order.
        assertEquals(Color.GREEN, centre((CardView) activity.collageView.getChildAt(0)));
        assertEquals(Color.BLUE, centre((CardView) activity.collageView.getChildAt(1)));
    }

    @Test
    public void aFilterWithNoCardLeftEndsItsProgress() throws Exception {
        FreeStyleActivity activity = start(Color.RED);
        // With the only card removed the filter has no photo to work on, yet the progress bar must
        // still turn GONE.
        removeFirstCard(activity);

        activity.findViewById(R.id.toolFilter).performClick();
        idle();
        await(() -> activity.filterPanel.adapter.getItemCount() > 0);
        layOut(activity.filterPanel.filterList).findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> activity.progressBar.getVisibility() == View.GONE);
    }

    @Test
    public void panelsShownAgainKeepThePickedRatioAndOnePalette() throws Exception {
        FreeStyleActivity activity = start(Color.RED);
        activity.findViewById(R.id.freeStyleRatio).performClick();
        idle();
        // 4:3 is picked, then the border panel replaces the ratio panel, and after that the ratio
        // panel is shown again.
        activity.ratioPanel.ratio4x3.performClick();
        activity.findViewById(R.id.freeStyleBorder).performClick();
        idle();
        activity.findViewById(R.id.freeStyleRatio).performClick();
        idle();
        // The picked ratio's text must be drawn in holo_red_light when the panel returns.
        assertEquals(app.getColor(android.R.color.holo_red_light), activity.ratioPanel.ratio4x3.getCurrentTextColor());

        activity.findViewById(R.id.freeStyleBorder).performClick();
        idle();
        // After a second showing the border palette still equals ColorPalette.getColors(), so no
        // colours were added again.
        assertEquals(ColorPalette.getColors(), activity.borderPanel.colors);
    }

    @Test
    public void aRatioPanelShowingOriginalKeepsItWhenRecreated() {
        // An empty photo list is enough, since only the ratio fragment is checked.
        Intent intent = new Intent(app, FreeStyleActivity.class).putParcelableArrayListExtra("list_image", new ArrayList<Image>());
        ActivityController<FreeStyleActivity> controller = Robolectric.buildActivity(FreeStyleActivity.class, intent).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, AspectRatioFragment.newInstance(true), "ratio").commitNow();
        controller.recreate();
        AspectRatioFragment ratio = (AspectRatioFragment) controller.get().getSupportFragmentManager().findFragmentByTag("ratio");
        assertEquals(View.VISIBLE, ratio.ratioOriginal.getVisibility());
    }

    /** Opens the screen as the homes do, with one photo file of each colour. */
    private FreeStyleActivity start(int... colours) throws Exception {
        ArrayList<Image> images = new ArrayList<>();
        for (int i = 0; i < colours.length; i++) {
            // Each photo is a 120 × 90 file photoN.png, passed with id N, its name and its
            // absolute path under list_image.
            File file = photo("photo" + i + ".png", 120, 90, colours[i]);
            images.add(new Image(i, file.getName(), file.getAbsolutePath()));
        }
        Intent intent = new Intent(app, FreeStyleActivity.class).putParcelableArrayListExtra("list_image", images);
        FreeStyleActivity activity = Robolectric.buildActivity(FreeStyleActivity.class, intent).setup().get();
        // The test waits for one card per colour, then idles once more before the screen is used.
        await(() -> activity.collageView.getCount() == colours.length);
        idle();
        return activity;
    }

    /** Presses Share and returns the saved photo that ShareActivity is started with. */
    private String share(FreeStyleActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // The intent Share started must name ShareActivity and carry the saved photo's URI string
        // as image_path.
        Intent share = started(activity);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        return share.getStringExtra("image_path");
    }

    private int countSaved() {
        // The cursor is closed once its count, the number of saved photos, has been read.
        try (Cursor cursor = photosInBucket()) {
            return cursor.getCount();
        }
    }

    private Bitmap load(String path) throws Exception {
        // The path is a content URI string, so the photo is read through the content resolver.
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(path))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Pixels within a small distance of colour (the photo is saved as a JPEG). */
    private static int count(Bitmap bitmap, int colour) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // Each channel must differ by less than 24 of 255; for red, a pixel of 232, 10, 10
                // counts, but 231, 0, 0 does not.
                if (Math.abs(Color.red(p) - Color.red(colour)) < 24 && Math.abs(Color.green(p) - Color.green(colour)) < 24
                        && Math.abs(Color.blue(p) - Color.blue(colour)) < 24) {
                    n++;
                }
            }
        }
        return n;
    }

    private static int centre(CardView card) {
        // The centre of the card's own bitmap, so the check does not depend on where the card
        // lies.
        Bitmap bitmap = card.getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Selects the first card, which shows its remove marker at its top-left corner, and taps the marker. */
    private static void removeFirstCard(FreeStyleActivity activity) {
        CardView card = (CardView) activity.collageView.getChildAt(0);
        // The first tap, at the card's centre, selects the card.
        tap(card, card.getWidth() / 2f, card.getHeight() / 2f);
        View canvas = activity.collageContainer;
        // The canvas is rendered so that the selected card's remove marker is drawn before it is
        // tapped.
        render(canvas);
        // (20, 20) is in the card's own coordinates, not the container's.
        tap(card, 20, 20);
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // idle() after each tap lets that tap take effect before the next step.
        idle();
    }

    /** Lays a list out at once, wide enough for its first items. */
    private static RecyclerView layOut(RecyclerView list) {
        // 4000 × 200 px, both EXACTLY, is far wider than the screen, so the list binds view
        // holders for many positions at once, not only the few that would fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 200);
        return list;
    }
}
