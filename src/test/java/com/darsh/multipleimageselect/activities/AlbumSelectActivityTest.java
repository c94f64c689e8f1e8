/*
 * Robolectric tests of the multi-image picker. Each test registers empty JPEG files, one Pictures
 * subfolder per album, in the media store provider that Host sets up. It then starts the picker
 * with the "type" and "limit" extras, taps through the album list and the photo grid, and reads
 * the chosen paths from the result intent. The album list and the photo grid share one
 * RecyclerView id, so the helpers look the view up again after every tap instead of holding on to
 * it.
 */
package com.darsh.multipleimageselect.activities;

import static com.elrelin.mirrorphotoeditor.Host.grantPhotoPermissions;
import static com.elrelin.mirrorphotoeditor.Host.idle;
import static com.elrelin.mirrorphotoeditor.Host.mediaStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.models.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumSelectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Permissions are granted before the picker starts so that its media query is allowed, and
        // the provider is registered before addPhoto inserts rows; both run again for each test.
        grantPhotoPermissions();
        mediaStore();
    }

    /** A photo file in a folder of Pictures, listed in the media store; the folder is its album. */
    private String addPhoto(String album, String name) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), album + "/" + name);
        file.getParentFile().mkdirs();
        // The file stays empty; the tests only compare paths and never decode the image.
        file.createNewFile();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Only the file path and MIME type are given; the test relies on the provider to place the
        // row in the album named after the parent folder.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    private Activity start(int type, int limit) {
        // Type 0 is the multi-pick mode with a Done button and a pick limit; type 1 returns the
        // first tapped photo at once, so its limit is passed as 0.
        Intent intent = new Intent(app, AlbumSelectActivity.class).putExtra("type", type).putExtra("limit", limit);
        Activity activity = Robolectric.buildActivity(AlbumSelectActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Lets the window draw its next frames, which lay out the lists. */
    private RecyclerView nextFrames(RecyclerView list) {
        // Plain idle() does not move the looper clock, and frame callbacks wait on it. Advancing
        // 100 ms lets layout run; until then findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    /** Taps the item at this adapter position of the album list or photo grid. */
    private void tap(Activity activity, int position) {
        RecyclerView list = nextFrames(activity.findViewById(R.id.recycler_view));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Taps the album with this name; position 0 is the camera tile. */
    private void openAlbum(Activity activity, String name) {
        RecyclerView list = nextFrames(activity.findViewById(R.id.recycler_view));
        // Starts at 1 to skip the camera tile; if no title matches, the AssertionError below names
        // the album instead of failing later on a null holder.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.text_view_album_name);
            if (name.equals(title.getText().toString())) {
                tap(activity, i);
                return;
            }
        }
        throw new AssertionError("no album " + name);
    }

    private List<String> resultPaths(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // Checked first so that a cancelled picker fails here rather than on a null result intent.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<Image> images = shadow.getResultIntent().getParcelableArrayListExtra("images");
        List<String> paths = new ArrayList<>();
        for (Image image : images) {
            paths.add(image.path);
        }
        return paths;
    }

    @Test
    public void picksTwoPhotosOfAnAlbum() throws Exception {
        addPhoto("Cats", "cat.jpg");
        String beach = addPhoto("Holiday", "beach.jpg");
        String hill = addPhoto("Holiday", "hill.jpg");
        // A limit of 9 leaves room for both picks, so none is refused.
        Activity activity = start(0, 9);

        openAlbum(activity, "Holiday");
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Two photos give three cells, so the grid also has one leading cell that is not a photo,
        // and the photos sit at positions 1 and 2.
        assertEquals(3, grid.getAdapter().getItemCount());
        tap(activity, 1);
        tap(activity, 2);
        activity.findViewById(R.id.text_view_done).performClick();

        List<String> paths = resultPaths(activity);
        // Sorted because the order of the result list is not under test; both files share the
        // Holiday folder, so beach sorts before hill.
        Collections.sort(paths);
        assertEquals(Arrays.asList(beach, hill), paths);
    }

    @Test
    public void onePhotoModeReturnsTheTappedPhoto() throws Exception {
        String cat = addPhoto("Cats", "cat.jpg");
        addPhoto("Holiday", "beach.jpg");
        // In one-photo mode a single tap ends the picker with a result, so Done is never pressed.
        Activity activity = start(1, 0);

        openAlbum(activity, "Cats");
        tap(activity, 1);

        assertEquals(Collections.singletonList(cat), resultPaths(activity));
    }

    @Test
    public void aPickPastTheLimitIsRefused() throws Exception {
        addPhoto("Holiday", "beach.jpg");
        addPhoto("Holiday", "hill.jpg");
        addPhoto("Holiday", "sea.jpg");
        Activity activity = start(0, 2);

        openAlbum(activity, "Holiday");
        tap(activity, 1);
        tap(activity, 2);
        // This is the third pick against a limit of 2: it must raise a toast and leave the counter
        // at 2/2, and Done then returns only the first two.
        tap(activity, 3);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.text_view_count)).getText().toString());
        activity.findViewById(R.id.text_view_done).performClick();

        assertEquals(2, resultPaths(activity).size());
    }

    /** The album is loaded again after Back, so its photos are new objects; the strip still finds the cell. */
    @Test
    public void deletingAPickFromTheStripUnmarksItsCell() throws Exception {
        addPhoto("Holiday", "beach.jpg");
        Activity activity = start(0, 9);
        openAlbum(activity, "Holiday");
        tap(activity, 1);
        // Back from the grid returns to the album list rather than ending the picker, so the same
        // album can be opened again.
        activity.onBackPressed();
        openAlbum(activity, "Holiday");
        RecyclerView grid = nextFrames(activity.findViewById(R.id.recycler_view));
        // The count badge view exists only on a picked cell, as this check and the final
        // assertNull show.
        assertNotNull(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvCount));

        RecyclerView strip = nextFrames(activity.findViewById(R.id.recycler_view_selected));
        // The strip's first entry is the one pick; its delete button must also clear the mark on
        // the grid cell.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDel).performClick();
        idle();

        // The grid re-lays out after the deletion before its cell is checked again.
        nextFrames(grid);
        assertEquals(0, strip.getAdapter().getItemCount());
        assertNull(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvCount));
    }

    @Test
    public void anEmptyMediaStoreShowsOnlyTheCameraAndBackCancels() {
        Activity activity = start(0, 9);

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // With no photos the list holds only the camera tile at position 0.
        assertEquals(1, list.getAdapter().getItemCount());
        activity.onBackPressed();
        // Back on the album list ends the picker with a cancelled result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
