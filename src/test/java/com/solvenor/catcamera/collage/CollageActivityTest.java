package com.solvenor.catcamera.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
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
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import device.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void threePhotosAreSavedInThreeAreas() throws Exception {
        CollageActivity activity = open(Color.RED, Color.GREEN, Color.BLUE);

        Bitmap saved = share(activity);
        // The first layout for three: one photo across the top half, two side by side below.
        assertEquals(saved.getWidth(), saved.getHeight());
        int w = saved.getWidth();
        assertNear(Color.RED, saved.getPixel(w / 2, w / 4));
        assertNear(Color.GREEN, saved.getPixel(w / 4, w * 3 / 4));
        assertNear(Color.BLUE, saved.getPixel(w * 3 / 4, w * 3 / 4));
    }

    @Test
    public void layoutBorderAndCornerPanelsReachTheSavedCollage() throws Exception {
        CollageActivity activity = open(Color.RED, Color.BLUE);

        activity.toolsView.layoutButton.performClick();
        await(() -> activity.findViewById(R.id.recycle_view) != null
                && ((RecyclerView) activity.findViewById(R.id.recycle_view)).findViewHolderForAdapterPosition(1) != null);
        RecyclerView layouts = activity.findViewById(R.id.recycle_view);
        // The second layout for two: one photo over the top two thirds, one below.
        layouts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.photoView).performClick();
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
        assertNear(Color.RED, saved.getPixel(w / 2, w / 3));
        assertNear(Color.BLUE, saved.getPixel(w / 2, w * 5 / 6));
        // The white background in the 20 px border, and at the rounded corner of a piece.
        assertNear(Color.WHITE, saved.getPixel(10, w / 3));
        assertNear(Color.WHITE, saved.getPixel(w / 2, w * 2 / 3));
        assertNear(Color.WHITE, saved.getPixel(23, 23));
        assertNear(Color.RED, saved.getPixel(35, 35));
    }

    /** The collage screen as a home starts it, with a solid photo of each colour. */
    private CollageActivity open(int... colors) throws Exception {
        ArrayList<Image> images = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            File photo = new File(app.getCacheDir(), "photo" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images.add(new Image(i, photo.getName(), photo.getAbsolutePath()));
        }
        Intent intent = new Intent(app, CollageActivity.class).putExtra("list_image", images);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        await(() -> activity.photos.size() == colors.length);
        return activity;
    }

    /** Toolbar Share: the one saved photo, after checking that the share screen got its path. */
    private Bitmap share(CollageActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent shareIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.solvenor.catcamera.ShareActivity", shareIntent.getComponent().getClassName());

        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{"MirrorPhotoEditor"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + cursor.getString(0),
                    shareIntent.getStringExtra("image_path"));
            Bitmap saved = BitmapFactory.decodeFile(cursor.getString(1));
            assertNotNull(saved);
            return saved;
        }
    }

    private static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
