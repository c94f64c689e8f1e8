/*
 * Tests the frame editor the way a user reaches it. frameIntent() taps the first catalogue item on
 * the frames screen and takes the intent it starts, and openFirstFrameWithPhoto() adds a wide blue
 * photo through the system photo picker. Tests then use the overlay, background, crop and effect
 * tools and press Share to read the saved photo back, or they check back navigation and a frame
 * list that survives re-creation. Picker results are delivered with receiveResult to the intent
 * the activity last started for a result.
 */
package com.solvenor.catcamera.frame;

import static com.elrelin.mirrorphotoeditor.Host.assertNear;
import static com.elrelin.mirrorphotoeditor.Host.await;
import static com.elrelin.mirrorphotoeditor.Host.mediaStore;
import static com.elrelin.mirrorphotoeditor.Host.photo;
import static com.elrelin.mirrorphotoeditor.Host.savedPhoto;
import static com.elrelin.mirrorphotoeditor.Host.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.frame.models.Frame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

import app.data2.RemoteDataLoader;
import editor.ContentFragment;

@RunWith(RobolectricTestRunner.class)
public class FrameEditActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        mediaStore();
        // The default catalogue is loaded before each test, so frameIntent() can wait for the
        // first frame in the list.
        RemoteDataLoader.loadDefaultData(app);
    }

    @Test
    public void catalogueFrameWithAPhotoIsSavedAndShared() throws Exception {
        FrameEditActivity activity = openFirstFrameWithPhoto();

        Bitmap saved = share(activity);
        // The photo shows through the frame's hole, the red ring lies over it, and the white
        // background fills the rest of the square frame around the wide photo (a JPEG: near).
        assertNear(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        // height / 20 lies near the top edge, for example 50 px down on a 1000 px tall photo,
        // where the frame's red ring must lie over the picture.
        assertNear(0xFFE53935, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 20));
        assertNear(Color.WHITE, saved.getPixel(2, 2));
    }

    @Test
    public void overlayOpacityAndBackgroundColourReachTheSavedPhoto() throws Exception {
        FrameEditActivity activity = openFirstFrameWithPhoto();

        // onFilterSelected opens the overlay list; the first overlay is tapped and the sticker bar
        // is set to 128, which must become the overlay's image alpha unchanged.
        activity.onFilterSelected();
        await(() -> item(activity, R.id.overlay_list, 0) != null);
        item(activity, R.id.overlay_list, 0).findViewById(R.id.img_overlay).performClick();
        ((SeekBar) activity.findViewById(R.id.sb_sticker)).setProgress(128);
        await(() -> activity.overlayImage.getDrawable() != null);
        assertEquals(128, activity.overlayImage.getImageAlpha());
        // onRightClicked confirms the overlay before the background tool opens.
        activity.onRightClicked();

        activity.onBackgroundSelected();
        await(() -> item(activity, R.id.rv_background_color, 4) != null);
        // #D50000
        item(activity, R.id.rv_background_color, 4).performClick();
        activity.onRightClicked();

        Bitmap saved = share(activity);
        // The overlay (orange at alpha 102) at opacity 128 over the blue photo and the red
        // background: a fifth of orange.
        assertNear(0xFF331FCC, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        // The same fifth of orange lies over the #D50000 background: red is 213 × 0.8 + 51 ≈ 221 =
        // 0xDD, and green is 0x1F as at the centre.
        assertNear(0xFFDD1F00, saved.getPixel(2, 2));
    }

    @Test
    public void aBackgroundPickLeavesThePhotoToCropAndEffect() throws Exception {
        FrameEditActivity activity = openFirstFrameWithPhoto();
        // The background picker is left without a pick: the next photo is the collage's.
        activity.onAlbumRequested();
        // The cancel is delivered to the intent that onAlbumRequested started, and RESULT_CANCELED
        // with no data must change nothing.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        String green = pick(activity, activity::onChangePhotoSelected, photo("green.png", 200, 100, Color.GREEN));
        // The green photo is in place once the first pixel of editBitmap is green; the wait covers
        // its loading after the pick.
        await(() -> activity.editBitmap.getPixel(0, 0) == Color.GREEN);

        // A red background picked afterwards must not take the place of the edited photo.
        pick(activity, activity::onAlbumRequested, photo("red.png", 100, 100, Color.RED));
        activity.onCropSelected();
        // Crop and Effect must each be started with the green photo's URI string as image_path,
        // not with the red background's.
        assertEquals(green, shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("image_path"));
        activity.onEffectSelected();
        assertEquals(green, shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("image_path"));
    }

    @Test
    public void aCancelledBackgroundLeavesTheConfirmedOne() {
        FrameEditActivity activity = Robolectric.buildActivity(FrameEditActivity.class, frameIntent()).setup().get();
        pickBackgroundColour(activity, 4); // #D50000
        activity.onRightClicked();
        // Position 5 is tapped but onLeftClicked cancels it; the panel is then opened and
        // cancelled once more without a pick.
        pickBackgroundColour(activity, 5);
        activity.onLeftClicked();
        activity.onBackgroundSelected();
        activity.onLeftClicked();
        // The background must stay the #D50000 that the first onRightClicked confirmed.
        assertEquals(0xFFD50000, ((ColorDrawable) activity.backgroundImage.getBackground()).getColor());
    }

    @Test
    public void aFrameListKeepsItsFramesAndColumnsWhenRecreated() {
        // A copy of the first frame type's list, so the fragment gets a list of its own.
        ArrayList<Frame> frames = new ArrayList<>(ContentFragment.loadFrameTypes().get(0).getList());
        ActivityController<FramesActivity> controller = Robolectric.buildActivity(FramesActivity.class).setup();
        // The fragment is added under the tag "frames" with 5 columns, then recreate() builds a
        // new activity that restores it under that tag.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, FrameListFragment.newInstance(frames, 5), "frames").commitNow();
        controller.recreate();
        FrameListFragment list = (FrameListFragment) controller.get().getSupportFragmentManager().findFragmentByTag("frames");
        // Both the frame count and the span count must come back through re-creation.
        assertEquals(frames.size(), list.adapter.getItemCount());
        assertEquals(5, ((GridLayoutManager) list.recyclerView.getLayoutManager()).getSpanCount());
    }

    @Test
    public void backWithoutAPhotoLeavesAtOnce() {
        FrameEditActivity activity = Robolectric.buildActivity(FrameEditActivity.class, frameIntent()).setup().get();
        // With no photo added, back finishes at once with RESULT_OK.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The frames screen's intent for the catalogue's first frame. */
    private Intent frameIntent() {
        FramesActivity frames = Robolectric.buildActivity(FramesActivity.class).setup().get();
        // The frames list fills after setup, so the test waits for its first item.
        await(() -> item(frames, R.id.recycler_view, 0) != null);
        item(frames, R.id.recycler_view, 0).findViewById(R.id.img_thumbnail).performClick();
        ShadowActivity.IntentForResult started = shadowOf(frames).getNextStartedActivityForResult();
        // The frames screen must start the editor for a result with request code 1003, and that
        // intent is returned unchanged to build the editor.
        assertEquals(1003, started.requestCode);
        assertEquals(FrameEditActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    /** Opens the first frame, adds a wide blue photo through the photo picker. */
    private FrameEditActivity openFirstFrameWithPhoto() throws Exception {
        FrameEditActivity activity = Robolectric.buildActivity(FrameEditActivity.class, frameIntent()).setup().get();
        // The add-photo button is awaited until visible before it is clicked.
        await(() -> activity.addPhotoButton.getVisibility() == View.VISIBLE);

        activity.addPhotoButton.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The editor must start the system photo picker action, ACTION_PICK_IMAGES.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
        File photo = photo("photo.png", 200, 100, Color.BLUE);
        // A file URI is delivered as the picked photo, and hasImage turning true shows that the
        // editor has taken it.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        await(() -> activity.hasImage);
        return activity;
    }

    /** Runs open, which starts the photo picker, picks the file there and returns its URI. */
    private static String pick(FrameEditActivity activity, Runnable open, File file) {
        // open must start an activity for a result; otherwise getNextStartedActivityForResult
        // below has nothing to answer.
        open.run();
        Uri uri = Uri.fromFile(file);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(uri));
        // The URI string is returned so that tests can compare it with the image_path of later
        // intents.
        return uri.toString();
    }

    /** Opens the background tool and taps the colour at position. */
    private static void pickBackgroundColour(FrameEditActivity activity, int position) {
        activity.onBackgroundSelected();
        await(() -> item(activity, R.id.rv_background_color, position) != null);
        item(activity, R.id.rv_background_color, position).performClick();
    }

    /** Toolbar Share: the one saved photo, after checking that the share screen got its path. */
    private Bitmap share(FrameEditActivity activity) {
        // Earlier starts, such as the photo picker, are cleared so that the next started intent
        // read belongs to the share screen.
        shadowOf(activity).clearNextStartedActivities();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        return savedPhoto(started(activity));
    }

    /** The item view at position of the list listId, or null while there is none. */
    private static View item(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Either step can be null while the list is not yet inflated or laid out, which lets await
        // call this repeatedly until the item exists.
        RecyclerView.ViewHolder holder = list == null ? null : list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
