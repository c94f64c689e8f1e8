package app.data2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.google.firebase.storage.FirebaseStorage;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.frame.models.Overlay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.callback.DownloadCallback;

/**
 * Files of the app: saved photos, temporary files, downloads and sharing.
 */
public class ImageFileUtils {
    /** The album (media store bucket) that saved photos go into and My photos lists. */
    public static final String ALBUM_NAME = "MirrorPhotoEditor";

    /** Temporary images (crop results, mirror renders) live in this folder of getFilesDir(). */
    public static final String TEMP_DIR = "tmp";

    /** Downloads larger than this fail. */
    public static final long MAX_DOWNLOAD_SIZE = 20 * 1024 * 1024;

    /** Below Android 10 photos are written as files into the album folder, made here. */
    @SuppressWarnings("deprecation")
    public static void initLegacyStorage() {
        getLegacyAlbumDir().mkdirs();
    }

    @SuppressWarnings("deprecation")
    private static File getLegacyAlbumDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_NAME);
    }

    // ── Saving ──────────────────────────────────────────────────────────────

    /**
     * Saves the view as drawn into the album; the callback runs on the main thread. Call on the
     * main thread.
     */
    public static void saveViewToImage(View view, int quality, LoadCallback callback) {
        writeBitmap(view.getContext(), renderView(view), quality, callback);
    }

    /**
     * Saves the view as drawn to path (PNG when it ends in ".png", else JPEG); the callback runs
     * on the main thread. Call on the main thread.
     */
    public static void saveViewToFile(View view, String path, int quality, SaveCallback callback) {
        Bitmap bitmap = renderView(view);
        new Thread(() -> {
            boolean saved = bitmap != null && writeFile(bitmap, new File(path), quality);
            onMain(() -> {
                if (saved) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            });
        }).start();
    }

    /**
     * Writes bitmap to path (PNG when it ends in ".png", else JPEG) on the calling thread, and
     * reports there.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String path, int quality, SaveCallback callback) {
        if (bitmap != null && writeFile(bitmap, new File(path), quality)) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    /**
     * Saves bitmap as a JPEG photo in the album on a worker thread. The callback runs on the main
     * thread with the photo's content URI (from Android 10) or file path (before), which is what
     * My photos lists.
     */
    public static void writeBitmap(Context context, Bitmap bitmap, int quality, LoadCallback callback) {
        Context appContext = context.getApplicationContext();
        new Thread(() -> {
            String saved = bitmap == null ? null : insertPhoto(appContext, bitmap, quality);
            onMain(() -> {
                if (saved != null) {
                    callback.onSuccess(saved);
                } else {
                    callback.onFailure();
                }
            });
        }).start();
    }

    /** Returns the photo's URI or path, or null when it could not be saved. */
    @SuppressWarnings("deprecation")
    private static String insertPhoto(Context context, Bitmap bitmap, int quality) {
        ContentResolver resolver = context.getContentResolver();
        String name = ALBUM_NAME + "_" + System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File file = new File(getLegacyAlbumDir(), name);
            if (!writeFile(bitmap, file, quality)) {
                return null;
            }
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return file.getAbsolutePath();
        }
        // The row stays pending, hidden from queries, until the image is written.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + ALBUM_NAME);
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("Not written: " + uri);
            }
        } catch (IOException e) {
            resolver.delete(uri, null, null);
            return null;
        }
        values.clear();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(uri, values, null, null);
        return uri.toString();
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The view drawn into a new bitmap of its size, or null before it has been laid out. */
    private static Bitmap renderView(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean writeFile(Bitmap bitmap, File file, int quality) {
        Bitmap.CompressFormat format = file.getName().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    // ── Temporary files ─────────────────────────────────────────────────────

    /** A new PNG file name in the temporary folder. */
    public static File createImageFile(Context context) {
        File dir = new File(context.getFilesDir(), TEMP_DIR);
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".png");
    }

    /** Deletes every file in the temporary folder. */
    public static void clearTempFiles(Context context) {
        File[] files = new File(context.getFilesDir(), TEMP_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    // ── Sharing ─────────────────────────────────────────────────────────────

    /**
     * Sends the image (a content URI, or a file in the app's folders, shared through the app's
     * FileProvider) to the app packageName, or through the system chooser when packageName is null
     * or not installed. onShared runs once the image went to the named app.
     */
    public static void shareImage(Activity activity, String path, String packageName, Runnable onShared) {
        Uri uri = path.startsWith(ContentResolver.SCHEME_CONTENT + ":") ? Uri.parse(path)
                : FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (packageName != null) {
            try {
                activity.startActivity(new Intent(intent).setPackage(packageName));
                if (onShared != null) {
                    onShared.run();
                }
                return;
            } catch (ActivityNotFoundException e) {
                // Not installed: the chooser below offers the apps that are.
            }
        }
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** The media store's display name of a content URI, else fallback. */
    public static String getFileName(Context context, Uri uri, String fallback) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        }
        return fallback;
    }

    // ── Downloads ───────────────────────────────────────────────────────────

    /**
     * Downloads the remote file at path (a path in the app's Firebase Storage bucket) to
     * getFilesDir()/fileName. The callback runs on the main thread: onStart, onProgress(100), then
     * onComplete, or onError(false, reason) when the file could not be had.
     */
    public static void downloadFile(Context context, String fileName, String path, DownloadCallback callback) {
        File file = new File(context.getFilesDir(), fileName);
        callback.onStart();
        FirebaseStorage.getInstance().getReference().child(path).getBytes(MAX_DOWNLOAD_SIZE)
                .addOnSuccessListener(bytes -> {
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(bytes);
                    } catch (IOException e) {
                        file.delete();
                        callback.onError(false, e.getMessage());
                        return;
                    }
                    callback.onProgress(100);
                    callback.onComplete();
                })
                .addOnFailureListener(e -> callback.onError(false, e.getMessage()));
    }

    /** The local name of a remote file: its last path segment. */
    private static String localName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static File localFile(Context context, String path) {
        return new File(context.getFilesDir(), localName(path));
    }

    public static void downloadFilter(Context context, FilterItem filter, DownloadCallback callback) {
        downloadFile(context, filter.getNameBitmap(), filter.getPath(), callback);
    }

    public static boolean isFilterDownloaded(Context context, FilterItem filter) {
        return new File(context.getFilesDir(), filter.getNameBitmap()).exists();
    }

    public static void downloadFrame(Context context, Frame frame, DownloadCallback callback) {
        downloadFile(context, localName(frame.getFull()), frame.getFull(), callback);
    }

    public static boolean isFrameCached(Context context, Frame frame) {
        return localFile(context, frame.getFull()).exists();
    }

    public static String getFramePath(Context context, Frame frame) {
        return localFile(context, frame.getFull()).getAbsolutePath();
    }

    public static void downloadOverlay(Context context, Overlay overlay, DownloadCallback callback) {
        downloadFile(context, localName(overlay.getFull()), overlay.getFull(), callback);
    }

    public static boolean isOverlayDownloaded(Context context, Overlay overlay) {
        return localFile(context, overlay.getFull()).exists();
    }

    public static String getOverlayPath(Context context, Overlay overlay) {
        return localFile(context, overlay.getFull()).getAbsolutePath();
    }

    public static void downloadBackground(Context context, Background background, DownloadCallback callback) {
        downloadFile(context, localName(background.getFull()), background.getFull(), callback);
    }

    public static boolean isBackgroundDownloaded(Context context, Background background) {
        return localFile(context, background.getFull()).exists();
    }

    public static String getBackgroundPath(Context context, Background background) {
        return localFile(context, background.getFull()).getAbsolutePath();
    }

    public static void downloadSticker(Context context, StickerIcon sticker, DownloadCallback callback) {
        downloadFile(context, localName(sticker.getFull()), sticker.getFull(), callback);
    }

    public static boolean isStickerDownloaded(Context context, StickerIcon sticker) {
        return localFile(context, sticker.getFull()).exists();
    }

    public static String getStickerPath(Context context, StickerIcon sticker) {
        return localFile(context, sticker.getFull()).getAbsolutePath();
    }

    // ── Locks ───────────────────────────────────────────────────────────────

    /** A frame that the catalogue marks locked stays locked: nothing unlocks one. */
    public static boolean isFrameUnlocked(Context context, Frame frame) {
        return !frame.isLocked();
    }

    /** An overlay that the catalogue marks locked stays locked: nothing unlocks one. */
    public static boolean isOverlayUnlocked(Context context, Overlay overlay) {
        return !overlay.locked;
    }
}
