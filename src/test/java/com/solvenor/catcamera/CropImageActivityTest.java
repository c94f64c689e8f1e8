/*
 * Runs the crop screen on generated photos and reads its result as a caller would. open() calls
 * textureSize(), starts the activity with an image_path extra and waits until the window no longer
 * carries FLAG_NOT_TOUCHABLE, taken here as the photo having loaded. croppedPath() waits for the
 * activity to finish, requires RESULT_OK and returns the cropped file path extra. The cases: a 1:1
 * ratio gives a square file, the oval shape leaves the corners transparent, and a file that
 * doesn't exist cancels with one error toast while no error reaches RxJava's global handler.
 */
package com.solvenor.catcamera;

import static com.elrelin.mirrorphotoeditor.Host.await;
import static com.elrelin.mirrorphotoeditor.Host.photo;
import static com.elrelin.mirrorphotoeditor.Host.textureSize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetRx() {
        // Removes the error handler set by the missing-photo test so it can't catch errors in
        // later tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void croppingAPhotoAtOneToOneReturnsASquareFile() throws Exception {
        CropImageActivity activity = open(photo("photo.png", 400, 300, Color.BLUE).getAbsolutePath());

        // Row 1 of the ratio list is picked; the square asserted below shows it is the 1:1 ratio.
        activity.ratioList.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.imgDone).performClick();

        Bitmap cropped = BitmapFactory.decodeFile(croppedPath(activity));
        // Wider than 100 px rules out a degenerate crop, and equal sides prove the ratio was
        // applied.
        assertTrue(cropped.getWidth() > 100);
        assertEquals(cropped.getWidth(), cropped.getHeight());
    }

    @Test
    public void anOvalCropIsClearOutsideTheOval() throws Exception {
        CropImageActivity activity = open(photo("photo.png", 400, 300, Color.BLUE).getAbsolutePath());

        activity.findViewById(R.id.tvOval).performClick();
        activity.findViewById(R.id.imgDone).performClick();

        Bitmap cropped = BitmapFactory.decodeFile(croppedPath(activity));
        // Pixel (0, 0) lies outside any oval inscribed in the crop, so it must be fully
        // transparent, while the centre keeps the photo's blue.
        assertEquals(Color.TRANSPARENT, cropped.getPixel(0, 0));
        assertEquals(Color.BLUE, cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2));
    }

    @Test
    public void aMissingPhotoCancelsWithOneToast() throws Exception {
        List<Throwable> undelivered = new ArrayList<>();
        // Collects errors RxJava could not deliver to a subscriber; the test ends by requiring
        // none, so the failure has to be handled inside the stream.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        // A path in the cache directory that is never written, so loading it fails.
        CropImageActivity activity = open(new File(app.getCacheDir(), "missing.jpg").getAbsolutePath());

        activity.findViewById(R.id.imgDone).performClick();
        await(activity::isFinishing);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertNull(shadow.getResultIntent());
        assertEquals(app.getString(R.string.crop_failed), ShadowToast.getTextOfLatestToast());
        // Exactly one toast is shown for the failure.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(undelivered.isEmpty());
    }

    /** Opens the crop screen and waits until the photo has loaded (touches are let through). */
    private CropImageActivity open(String path) throws Exception {
        textureSize();
        Intent intent = new Intent(app, CropImageActivity.class).putExtra("image_path", path);
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // Loading is awaited by polling the window flags: a clear FLAG_NOT_TOUCHABLE bit is taken
        // to mean the photo is in place.
        await(() -> (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        return activity;
    }

    private String croppedPath(CropImageActivity activity) {
        // The result is only complete once the activity is finishing, so that is awaited first.
        await(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getStringExtra(CropImageActivity.EXTRA_CROP_FILE_PATH);
    }
}
