/*
 * Robolectric tests of ImageFileUtils. Photos saved from a View and from a Bitmap must come back
 * from the album query. A catalogue frame must download byte for byte into the files dir, with
 * start, progress and completion callbacks. An overlay whose remote file doesn't exist must report
 * a failure that isn't a network error and leave nothing stored.
 */
package app.data2;

import static com.elrelin.mirrorphotoeditor.Host.await;
import static com.elrelin.mirrorphotoeditor.Host.mediaStore;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.frame.models.FrameType;
import com.solvenor.catcamera.frame.models.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.callback.DownloadCallback;

@RunWith(RobolectricTestRunner.class)
public class ImageFileUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedPhotosComeBackFromTheMyPhotosQuery() {
        mediaStore();
        View view = new View(app);
        view.setBackgroundColor(Color.RED);
        // layout alone gives the view its 40 by 30 size; without it the view would have zero size
        // and nothing to draw.
        view.layout(0, 0, 40, 30);
        List<String> saved = new ArrayList<>();
        // One callback serves both saves, so the list holds two entries once both have finished: a
        // content URI string on success, or "failed".
        LoadCallback callback = new LoadCallback() {
            @Override
            public void onSuccess(String response) {
                saved.add(response);
            }

            @Override
            public void onFailure() {
                saved.add("failed");
            }
        };
        ImageFileUtils.saveViewToImage(view, 100, callback);
        ImageFileUtils.writeBitmap(app, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), 100, callback);
        // Results may come after the calls return, so the test waits until both entries are there.
        await(() -> saved.size() == 2);

        // The query of ListImageActivity.queryImages.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
        // Filters on the MirrorPhotoEditor bucket and sorts by DATE_ADDED.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{"MirrorPhotoEditor"},
                MediaStore.Images.Media.DATE_ADDED)) {
            // Exactly the two saves are in the bucket.
            assertEquals(2, cursor.getCount());
            while (cursor.moveToNext()) {
                // The content URI built from each row's _ID must equal a string that a success
                // callback passed on.
                assertTrue(saved.contains(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)).toString()));
                // The file in the DATA column must decode at the 40 by 30 size of both sources.
                Bitmap photo = BitmapFactory.decodeFile(cursor.getString(2));
                assertEquals(40, photo.getWidth());
                assertEquals(30, photo.getHeight());
            }
        }
    }

    @Test
    public void catalogueFrameDownloadsIntoFilesDir() throws Exception {
        List<FrameType> types = new Gson().fromJson(RemoteDataLoader.readAsset(app, "frames.json"),
                new TypeToken<List<FrameType>>() {}.getType());
        // The first frame of the first type in the bundled frames.json.
        Frame frame = types.get(0).getList().get(0);
        List<String> steps = new ArrayList<>();
        ImageFileUtils.downloadFrame(app, frame, new DownloadCallback() {
            @Override
            public void onStart() {
                steps.add("start");
            }

            @Override
            public void onProgress(int percent) {
                steps.add("progress " + percent);
            }

            @Override
            public void onComplete() {
                steps.add("success");
            }

            @Override
            public void onError(boolean networkError, String message) {
                steps.add("finished " + message);
            }
        });
        // Checked before any waiting, so onStart has to be called before downloadFrame returns.
        assertEquals("start", steps.get(0));
        await(() -> steps.size() > 1);

        // A single progress report at 100, then success, and no error.
        assertEquals(List.of("start", "progress 100", "success"), steps);
        assertTrue(ImageFileUtils.isFrameCached(app, frame));
        assertEquals(new File(app.getFilesDir(), "frame_red.png").getPath(), ImageFileUtils.getFramePath(app, frame));
        // The stored file must match byte for byte the source under the firebase.local.dir folder
        // at the frame's getFull path.
        assertArrayEquals(Files.readAllBytes(new File(System.getProperty("firebase.local.dir"), frame.getFull()).toPath()),
                Files.readAllBytes(new File(ImageFileUtils.getFramePath(app, frame)).toPath()));
    }

    @Test
    public void missingRemoteFileReportsFailure() {
        Overlay overlay = new Overlay();
        // No such file exists in the remote folder.
        overlay.full = "overlays/none.png";
        List<String> steps = new ArrayList<>();
        ImageFileUtils.downloadOverlay(app, overlay, new DownloadCallback() {
            @Override
            public void onProgress(int percent) {
                steps.add("progress " + percent);
            }

            @Override
            public void onComplete() {
                steps.add("completed");
            }

            @Override
            public void onError(boolean networkError, String message) {
                steps.add("failed " + networkError);
            }
        });
        await(() -> !steps.isEmpty());

        // Only the error arrives, with no progress or completion, and networkError is false
        // because the file is missing rather than the network failing.
        assertEquals(List.of("failed false"), steps);
        // A failed download leaves no overlay marked as downloaded.
        assertFalse(ImageFileUtils.isOverlayDownloaded(app, overlay));
    }
}
