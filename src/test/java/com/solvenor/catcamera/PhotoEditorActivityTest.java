/*
 * End-to-end checks of the photo editor on a 200x100 green and blue PNG, with the screen size
 * fixed by the qualifiers and mediaStore() plus the bundled catalogues set up before each test.
 * Every test opens the editor through controller(), which passes the photo in a list_image extra,
 * and ready(), which waits until the base bitmap, background panel, shown drawable and laid-out
 * canvas all exist. Tools are opened by clicking their buttons and closed by the bottom bar's
 * right button to keep or left button to discard. save() selects the save menu item and returns
 * the started intent; saved photos are read from photosInBucket() and sampled by colour.
 */
package com.solvenor.catcamera;

import static com.elrelin.mirrorphotoeditor.Host.await;
import static com.elrelin.mirrorphotoeditor.Host.idle;
import static com.elrelin.mirrorphotoeditor.Host.mediaStore;
import static com.elrelin.mirrorphotoeditor.Host.photosInBucket;
import static com.elrelin.mirrorphotoeditor.Host.png;
import static com.elrelin.mirrorphotoeditor.Host.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.solvenor.catcamera.photoeditor.TextInfo;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import app.data2.FilterPresets;
import app.data2.RemoteDataLoader;
import app.ui.TextEditFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PhotoEditorActivityTest {
    /**
     * A new folder for each test holds the generated photo and is deleted after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        mediaStore();
        // What the splash does: the bundled catalogues go into the preferences.
        RemoteDataLoader.loadDefaultData(app);
    }

    @Test
    public void catFaceStickerAndTextAreSavedAndShared() throws Exception {
        PhotoEditorActivity activity = open(photo());

        activity.findViewById(R.id.toolSticker).performClick();
        // The sticker icons load asynchronously, so the list must exist and have at least one row
        // before it is clicked.
        await(() -> activity.findViewById(R.id.rv_sticker_item) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_sticker_item)).getChildCount() > 0);
        RecyclerView icons = activity.findViewById(R.id.rv_sticker_item);
        // The first category is the cat face.
        assertTrue(activity.stickerPanel.stickerAdapter.getIcon(0).getFull().startsWith("stickers/cat_face/"));
        // The icon adds a drawable sticker and the text tool then adds a text sticker after it,
        // giving two stickers in that order.
        icons.getChildAt(0).performClick();
        activity.findViewById(R.id.toolText).performClick();
        idle();
        assertEquals(2, activity.stickerView.stickers.size());
        assertTrue(activity.stickerView.stickers.get(0) instanceof DrawableSticker);
        assertTrue(activity.stickerView.stickers.get(1) instanceof TextSticker);

        Intent share = save(activity);

        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Exactly one photo lands in the bucket, and the share screen receives its content URI,
        // built from the row id in column 0, not a file path.
        try (Cursor cursor = photosInBucket()) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)).toString(),
                    share.getStringExtra("image_path"));
        }
    }

    @Test
    public void flippedPhotoWithRedStrokeAndHelloIsSavedAndBackAsksBeforeDiscarding() throws Exception {
        PhotoEditorActivity activity = open(photo());
        // The bottom bar's right button keeps the current tool's work; it is reused for every tool
        // below.
        View right = activity.findViewById(R.id.edit_bottom_bar_right_button);

        // Transform: flip horizontally, keep.
        activity.findViewById(R.id.photoEditorTransform).performClick();
        idle();
        activity.findViewById(R.id.toolFlipHorizontal).performClick();
        idle();
        right.performClick();

        // Brush: red from the colour wheel, one stroke across the left of the photo, keep.
        activity.findViewById(R.id.photoEditorBrush).performClick();
        idle();
        // In the brush panel this button opens the colour wheel; its ColorPickerView is found by
        // walking the dialog's views and set to red directly instead of being dragged.
        activity.findViewById(R.id.btn_done).performClick();
        AlertDialog wheel = (AlertDialog) ShadowDialog.getLatestDialog();
        find(wheel.getWindow().getDecorView(), ColorPickerView.class).setColor(Color.RED);
        wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The canvas width is the side of the square the saved image must match.
        int size = activity.canvasContainer.getWidth();
        // The stroke runs at 0.35 of the side, from 0.1 to 0.3 across, so the pixel at (0.2, 0.35)
        // checked later must be red.
        stroke(activity, size * 0.1f, size * 0.3f, size * 0.35f);
        right.performClick();

        // Text: "Hello", keep.
        activity.findViewById(R.id.toolText).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.edit_text)).setText("Hello");
        right.performClick();
        // The text sticker is the only sticker on this photo, hence index 0.
        assertEquals("Hello", ((TextSticker) activity.stickerView.stickers.get(0)).getText());

        Intent share = save(activity);

        Bitmap saved;
        try (Cursor cursor = photosInBucket()) {
            cursor.moveToFirst();
            // Column 1 holds the saved file's path, decoded here so its pixels can be sampled.
            saved = BitmapFactory.decodeFile(cursor.getString(1));
        }
        assertEquals(size, saved.getWidth());
        assertNotNull(share.getStringExtra("image_path"));
        // The photo (green left, blue right) fills the middle band of the square, flipped.
        assertTrue(isColor(saved.getPixel((int) (size * 0.05f), (int) (size * 0.6f)), Color.BLUE));
        // A 2:1 photo fitted to the square's width fills 0.25 to 0.75 of its height; at 0.6 down,
        // the flip puts blue at 5% across and green at 95%, both clear of the stroke.
        assertTrue(isColor(saved.getPixel((int) (size * 0.95f), (int) (size * 0.6f)), Color.GREEN));
        assertTrue(isColor(saved.getPixel((int) (size * 0.2f), (int) (size * 0.35f)), Color.RED));
        // The text sticker sits in the middle on its accent background.
        assertTrue(countColor(saved, app.getColor(R.color.color_accent)) > 0);

        // Back after another stroke asks Save / Discard / Cancel; Discard drops it and closes
        // the tool, and Back then leaves without saving anything.
        activity.findViewById(R.id.photoEditorBrush).performClick();
        idle();
        // A second stroke, not kept, gives Back unsaved brush work to ask about.
        stroke(activity, size * 0.6f, size * 0.9f, size * 0.3f);
        activity.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // A visible neutral button means the dialog offers a third choice beside the other two.
        assertEquals(View.VISIBLE, ask.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Discard leaves no tool open, so the next Back finishes the screen without a dialog.
        assertEquals(null, activity.currentMode);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        try (Cursor cursor = photosInBucket()) {
            // Still one photo: leaving saved nothing more.
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void catalogueFilterIsDownloadedThenKeptWithItsStrength() throws Exception {
        PhotoEditorActivity activity = open(photo());

        activity.findViewById(R.id.toolFilter).performClick();
        // The presets, then the two filters of the stored catalogue.
        int warm = FilterPresets.configs.length;
        // The adapter fills asynchronously; the count must reach the presets plus the catalogue's
        // two filters, which puts the first catalogue filter at index warm.
        await(() -> activity.filterPanel.filterAdapter != null
                && activity.filterPanel.filterAdapter.getItemCount() == warm + 2);
        assertEquals("Sunset", activity.filterPanel.filterAdapter.getFilterItem(warm).getName());
        RecyclerView list = activity.findViewById(R.id.filter_list);
        // Scrolling first makes the row at index warm bound, so it has a view holder to click.
        list.scrollToPosition(warm);
        await(() -> list.findViewHolderForAdapterPosition(warm) != null);
        list.findViewHolderForAdapterPosition(warm).itemView.performClick();
        // Its look-up image is fetched first, then the filter is shown.
        await(() -> activity.filterConfig.equals(FilterPresets.LUT_PREFIX + "lut_warm.png"));
        // The fetched look-up image is stored in the files directory under its own name.
        assertTrue(new File(app.getFilesDir(), "lut_warm.png").exists());
        ((SeekBar) activity.findViewById(R.id.filter_seekbar)).setProgress(40);
        // Keeping the tool copies the live filter and a progress of 40 into the buffered fields as
        // intensity 0.4, and closes the tool.
        activity.findViewById(R.id.edit_bottom_bar_right_button).performClick();

        assertEquals(FilterPresets.LUT_PREFIX + "lut_warm.png", activity.bufferedFilterConfig);
        assertEquals(0.4f, activity.bufferedFilterIntensity, 0.001f);
        assertEquals(null, activity.currentMode);
    }

    @Test
    public void textPanelStillStylesItsTextAfterTheScreenIsRecreated() throws Exception {
        // The controller is kept so the same activity can be recreated as on a configuration
        // change.
        ActivityController<PhotoEditorActivity> controller = controller(photo());
        ready(controller.get()).findViewById(R.id.toolText).performClick();
        idle();

        // A rotation: the system brings the open text panel back with the new screen.
        controller.recreate();
        // ready() again, because the recreated activity loads its photo afresh before the panel is
        // used.
        PhotoEditorActivity activity = ready(controller.get());
        // Looked up again, since the restored panel is a new fragment instance attached to the new
        // activity.
        TextEditFragment panel = (TextEditFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        panel.boldButton.performClick();
        // Bold shows as the FAKE_BOLD_TEXT_FLAG bit on the panel's textInfo, which the restored
        // panel must still be wired to.
        assertEquals(Paint.FAKE_BOLD_TEXT_FLAG, panel.textInfo.getPaintFlags() & Paint.FAKE_BOLD_TEXT_FLAG);
    }

    @Test
    public void aDiscardedOverlayStaysOffWhenTheOverlayToolIsOpenedAgain() throws Exception {
        PhotoEditorActivity activity = open(photo());

        activity.findViewById(R.id.toolOverlay).performClick();
        // The overlay list loads asynchronously, so row 0 must have a view holder before its image
        // is clicked.
        await(() -> activity.findViewById(R.id.overlay_list) != null
                && ((RecyclerView) activity.findViewById(R.id.overlay_list)).findViewHolderForAdapterPosition(0) != null);
        ((RecyclerView) activity.findViewById(R.id.overlay_list)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.img_overlay).performClick();
        await(() -> activity.overlayEnabled);
        // The left button discards the overlay just turned on.
        activity.findViewById(R.id.edit_bottom_bar_left_button).performClick();
        idle();

        // Opened again, Back closes it without asking, and keeping it shows no overlay.
        activity.findViewById(R.id.toolOverlay).performClick();
        idle();
        // Nothing was changed since opening, so Back closes the tool without a dialog.
        activity.onBackPressed();
        assertEquals(null, activity.currentMode);
        activity.findViewById(R.id.toolOverlay).performClick();
        idle();
        // Keeping without choosing anything must not bring the discarded overlay back.
        activity.findViewById(R.id.edit_bottom_bar_right_button).performClick();
        assertEquals(View.INVISIBLE, activity.overlayImageView.getVisibility());
    }

    @Test
    public void aTextsAlignmentTravelsThroughAParcel() {
        TextSticker sticker = new TextSticker(app);
        sticker.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
        Parcel parcel = Parcel.obtain();
        new TextInfo(sticker).writeToParcel(parcel, 0);
        // Reading starts from the data position, which must go back to 0 after writing or
        // createFromParcel would start at the end.
        parcel.setDataPosition(0);

        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, TextInfo.CREATOR.createFromParcel(parcel).getAlignment());
        parcel.recycle();
    }

    /**
     * A 200x100 photo, green on the left half and blue on the right.
     */
    private String photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        // Columns 100 to 199 are painted blue pixel by pixel, then the bitmap is written as a PNG
        // to the temporary folder and its path returned.
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        return png(bitmap, folder.newFile("photo.png")).getAbsolutePath();
    }

    private PhotoEditorActivity open(String path) {
        return ready(controller(path).get());
    }

    private ActivityController<PhotoEditorActivity> controller(String path) {
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1, "photo.png", path, true));
        Intent intent = new Intent(app, PhotoEditorActivity.class).putParcelableArrayListExtra("list_image", images);
        // setup() brings the activity to resumed and visible, but the photo is not yet shown, so
        // callers pass the result through ready().
        return Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup();
    }

    /** Waits until the photo is shown. */
    private PhotoEditorActivity ready(PhotoEditorActivity activity) {
        // All four must hold: a laid-out canvas with zero width would make the stroke positions
        // and saved size meaningless.
        await(() -> activity.baseBitmap != null && activity.backgroundPanel != null
                && activity.photoView.getDrawable() != null && activity.canvasContainer.getWidth() > 0);
        return activity;
    }

    private Intent save(PhotoEditorActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // started() returns the activity the editor starts after saving, which these tests expect
        // to be the share screen.
        return started(activity);
    }

    /**
     * One finger from (x1, y) to (x2, y) on the canvas, through the sticker view as a touch goes.
     */
    private static void stroke(PhotoEditorActivity activity, float x1, float x2, float y) {
        // All events share one down time; moves are 10 ms apart and the up comes at 120 ms.
        long time = SystemClock.uptimeMillis();
        View target = activity.stickerView;
        target.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x1, y, 0));
        // Ten even moves: with x1 = 20 and x2 = 60 the i-th lands at 20 + 40 * i / 10, so 24, 28,
        // up to 60.
        for (int i = 1; i <= 10; i++) {
            target.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x2, y, 0));
        // Lets the stroke's work on the main looper finish before the caller goes on.
        idle();
    }

    /**
     * Near the given colour, allowing for JPEG.
     */
    private static boolean isColor(int pixel, int color) {
        // Each channel within 60 of the target: a pixel of (230, 20, 10) counts as red, (255, 0,
        // 0), since its gaps are 25, 20 and 10.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 60
                && Math.abs(Color.green(pixel) - Color.green(color)) < 60
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
    }

    private static int countColor(Bitmap bitmap, int color) {
        int count = 0;
        // Every second pixel each way, a quarter of the pixels, is enough to show whether any of
        // the colour is present.
        for (int x = 0; x < bitmap.getWidth(); x += 2) {
            for (int y = 0; y < bitmap.getHeight(); y += 2) {
                if (isColor(bitmap.getPixel(x, y), color)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Depth-first search of the view tree that returns the first view of the given type, or null
     * if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
