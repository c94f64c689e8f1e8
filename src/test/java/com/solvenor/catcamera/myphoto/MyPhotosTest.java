/*
 * Robolectric tests for the saved-photo list (ListImageActivity) and the single-photo preview
 * (PreviewImageActivity), driven through the app's media store. savePhotos writes coloured bitmaps
 * with the app's own saving and gives them rising DATE_ADDED values, so the expected newest-first
 * order is known in advance. The tests cover the following: the list ordering; the round trip of
 * opening a row, viewing its info, sharing, deleting and returning RESULT_OK so the list reloads;
 * setting a wallpaper; the empty album; a thumbnail load that finishes late on a row bound to
 * another photo; and a delete the provider refuses.
 */
package com.solvenor.catcamera.myphoto;

import static com.elrelin.mirrorphotoeditor.Host.assertNear;
import static com.elrelin.mirrorphotoeditor.Host.await;
import static com.elrelin.mirrorphotoeditor.Host.idle;
import static com.elrelin.mirrorphotoeditor.Host.mediaStore;
import static com.elrelin.mirrorphotoeditor.Host.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvenor.catcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import device.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MyPhotosTest {
    /**
     * Application context used for the content resolver, permission grants, the wallpaper manager
     * and string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void registerMediaStore() {
        // Runs before every test; the refused-delete test then swaps the provider for the media
        // store authority for itself.
        mediaStore();
    }

    @Test
    public void savedPhotosShowNewestFirstAndDeletingOneReloadsTheList() {
        // Saved oldest first, so the dates are red 1001, green 1002, blue 1003.
        List<String> saved = savePhotos(Color.RED, Color.GREEN, Color.BLUE);
        ListImageActivity list = Robolectric.buildActivity(ListImageActivity.class).setup().get();
        // await polls the condition, so the assertions start only once the list is shown.
        await(() -> list.recyclerView.getVisibility() == View.VISIBLE);

        assertEquals(3, list.adapter.getItemCount());
        // Newest first means the reverse of the save order: blue, green, red.
        assertEquals(List.of(saved.get(2), saved.get(1), saved.get(0)), paths(list));
        // Waiting for all three rows and the last thumbnail leaves no load pending when the row is
        // clicked.
        await(() -> list.recyclerView.getChildCount() == 3);
        await(() -> ((ImageView) list.recyclerView.getChildAt(2).findViewById(R.id.imageView)).getDrawable() != null);

        // Row 1 is the green photo; its click must start the preview with position_key 1.
        list.recyclerView.getChildAt(1).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("position_key", -1));
        // The preview is built from the very intent the list started, so it opens on page 1.
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, open).setup().get();
        await(() -> preview.viewPager.getVisibility() == View.VISIBLE);
        assertEquals(1, preview.viewPager.getCurrentItem());

        preview.moreButton.performClick();
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the info item, as a tap on that item would.
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(R.id.info));
        Dialog info = ShadowDialog.getLatestDialog();
        // The info dialog must name the photo at index 1, the one on the current page.
        assertEquals(list.images.get(1).name, ((TextView) info.findViewById(R.id.detailName)).getText().toString());
        info.dismiss();

        preview.shareButton.performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        // The chooser wraps the real share intent in EXTRA_INTENT; its stream must be the green
        // photo's URI.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Uri.parse(saved.get(1)), share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        preview.deleteButton.performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirming deletes the photo; the preview reloads and shows its pager again with two
        // photos left.
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> preview.viewPager.getVisibility() == View.VISIBLE);
        assertEquals(2, preview.images.size());

        // Back must finish the preview with RESULT_OK to tell the list that something changed.
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // Robolectric does not deliver the result by itself, so it is handed to the list with the
        // original intent, which makes the list reload.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
        await(() -> list.recyclerView.getVisibility() == View.VISIBLE);
        // Green is gone; blue and red keep their newest-first order.
        assertEquals(List.of(saved.get(2), saved.get(0)), paths(list));
    }

    @Test
    public void setAsWallpaperSetsAScreenSizedWallpaper() {
        savePhotos(Color.RED);
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER);
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class).setup().get();
        await(() -> preview.viewPager.getVisibility() == View.VISIBLE);

        preview.moreButton.performClick();
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(R.id.setAsWallpaper));
        // The progress view hiding marks the end of the wallpaper work.
        await(() -> preview.progressContainer.getVisibility() == View.GONE);

        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        // Robolectric's media store hands getBitmap a blank bitmap, so only the fitting to the
        // screen shows here.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, wallpaper.getWidth());
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, wallpaper.getHeight());
        assertEquals(app.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyAlbumShowsTheEmptyText() {
        ListImageActivity list = Robolectric.buildActivity(ListImageActivity.class).setup().get();
        await(() -> list.recyclerView.getVisibility() == View.VISIBLE);

        assertEquals(0, list.adapter.getItemCount());
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
    }

    @Test
    public void aLateLoadOfAnotherPhotoLeavesTheRowsOwnPicture() throws Exception {
        savePhotos(Color.RED, Color.GREEN);
        ListImageActivity list = Robolectric.buildActivity(ListImageActivity.class).setup().get();
        await(() -> list.recyclerView.getChildCount() == 2);
        ImageView first = list.recyclerView.getChildAt(0).findViewById(R.id.imageView);
        await(() -> first.getDrawable() != null);

        // The green photo's row was bound before to the red one, whose load ends only now.
        ImageAdapter.ImageViewHolder holder = (ImageAdapter.ImageViewHolder) list.recyclerView.getChildViewHolder(list.recyclerView.getChildAt(0));
        // The load runs off the main thread, as the adapter's loads do, and is joined before
        // idle() so it has finished before the check.
        Thread late = new Thread(() -> holder.loadThumbnail(list.images.get(1)));
        late.start();
        late.join();
        idle();

        // The late red load must not replace the row's own green picture.
        assertNear(Color.GREEN, ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void aDeleteRefusedOutrightSaysItFailedAndKeepsThePhoto() {
        // Registered before saving, so this test's saves and its delete go through the refusing
        // provider.
        Robolectric.setupContentProvider(RefusingMediaStore.class, MediaStore.AUTHORITY);
        savePhotos(Color.RED);
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class).setup().get();
        await(() -> preview.viewPager.getVisibility() == View.VISIBLE);

        preview.deleteButton.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // The failed delete is reported by toast and the preview keeps its one photo.
        assertEquals(app.getString(R.string.delete_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, preview.images.size());
    }

    /** A media store that refuses every delete, with nothing that the user could allow. */
    public static class RefusingMediaStore extends MediaStoreProvider {
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Every delete throws, whatever the URI or selection.
            throw new SecurityException("not the owner");
        }
    }

    /** Saves one photo of each colour through the app's saving, oldest first; returns their URIs. */
    private List<String> savePhotos(int... colors) {
        List<String> saved = new ArrayList<>();
        for (int color : colors) {
            // Each photo is a 60 by 40 bitmap filled with one colour.
            Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            String uri = save(bitmap);
            saved.add(uri);
            // The media store dates in seconds; photos saved within one second get dates apart.
            ContentValues values = new ContentValues();
            // With three colours the dates become 1001, 1002 and 1003.
            values.put(MediaStore.Images.Media.DATE_ADDED, 1000 + saved.size());
            app.getContentResolver().update(Uri.parse(uri), values, null, null);
        }
        return saved;
    }

    /**
     * Collects each image's path in list order; the tests compare these with the URIs that save
     * returned.
     */
    private static List<String> paths(ListImageActivity list) {
        List<String> paths = new ArrayList<>();
        list.images.forEach(image -> paths.add(image.path));
        return paths;
    }
}
