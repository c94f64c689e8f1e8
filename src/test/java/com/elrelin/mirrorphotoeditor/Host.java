package com.elrelin.mirrorphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.canhub.cropper.BitmapUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.data2.ImageFileUtils;
import app.data2.LoadCallback;
import device.MediaStoreProvider;

/**
 * The host's part, which a device does for the app and Robolectric does not (media store,
 * permissions, GL texture size, task stacks), and the steps the tests share: waiting on the main
 * looper, photo files, the photos saved in the app's album.
 */
public final class Host {
    private Host() {
    }

    /** The device's media store, where saved photos go and My photos looks. */
    public static void mediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * The user allows the photo permissions when asked: the device grants what the manifest asks
     * for on its SDK (READ_MEDIA_IMAGES from 33, storage before, writing up to 28).
     */
    public static void grantPhotoPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Build.VERSION.SDK_INT >= 33
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
                : Build.VERSION.SDK_INT >= 29 ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * The largest GL texture, which the cropper asks OpenGL for (this host has none): the size
     * it takes when a device does not say.
     */
    public static void textureSize() throws ReflectiveOperationException {
        Field maxTextureSize = BitmapUtils.class.getDeclaredField("mMaxTextureSize");
        maxTextureSize.setAccessible(true);
        maxTextureSize.setInt(null, 2048);
    }

    /**
     * A task stack: a device starts the activities of a TaskStackBuilder
     * (Context.startActivitiesAsUser), Robolectric drops them. This hands them on as started
     * activities, in order, as Robolectric does for Activity.startActivities.
     */
    @Implements(Instrumentation.class)
    public static class TaskStack extends ShadowInstrumentation {
        @Implementation
        protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target,
                                                Intent[] intents, Bundle options, int userId) {
            execStartActivities(who, contextThread, token, target, intents, options);
            return 0;
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void await(BooleanSupplier condition) {
        await(0, condition);
    }

    /** The same, moving the clock on by tick ms each round for work posted with a delay. */
    public static void await(long tick, BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 2000);
            if (tick > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(tick, TimeUnit.MILLISECONDS);
            } else {
                idle();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity (or the application) has started an activity, and takes its intent. */
    public static Intent started(ContextWrapper context) {
        await(() -> shadowOf(context).peekNextStartedActivity() != null);
        return shadowOf(context).getNextStartedActivity();
    }

    public static void touch(View view, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The view drawn into a bitmap of its size. */
    public static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A photo file of one colour in the cache folder. */
    public static File photo(String name, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return png(bitmap, new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
    }

    /** Writes the bitmap to the file as a PNG. */
    public static File png(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Saves the bitmap as the editors save theirs; returns its URI in the media store. */
    public static String save(Bitmap bitmap) {
        List<String> saved = new ArrayList<>();
        ImageFileUtils.writeBitmap(RuntimeEnvironment.getApplication(), bitmap, 100, new LoadCallback() {
            @Override
            public void onSuccess(String response) {
                saved.add(response);
            }

            @Override
            public void onFailure() {
            }
        });
        await(() -> !saved.isEmpty());
        return saved.get(0);
    }

    /** The id and file of each photo in the app's album. */
    public static Cursor photosInBucket() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{"MirrorPhotoEditor"}, null);
    }

    /** The one saved photo, after checking that the share screen got its path. */
    public static Bitmap savedPhoto(Intent share) {
        assertEquals("com.solvenor.catcamera.ShareActivity", share.getComponent().getClassName());
        try (Cursor cursor = photosInBucket()) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + cursor.getString(0),
                    share.getStringExtra("image_path"));
            Bitmap saved = BitmapFactory.decodeFile(cursor.getString(1));
            assertNotNull(saved);
            return saved;
        }
    }

    /** The colour, near enough for a JPEG. */
    public static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }
}
