/*
 * Pages through the same bucket of photos as ListImageActivity, starting at the index passed as
 * "position_key". Delete, share, details and set-as-wallpaper all act on the current page.
 * reloadAt hides the controls and reruns the media-store query on a background thread.
 * updateViewAfterLoad then refreshes the pager on the UI thread and clamps the page index, and
 * every successful delete ends with this reload at the same position. Paths are content URI
 * strings on Android Q and later and file paths before that, so delete and decode branch on that
 * same version check.
 */
package com.solvenor.catcamera.myphoto;

import android.Manifest;
import android.app.RecoverableSecurityException;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.widget.CustomViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.CompletableEmitter;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import com.afollestad.materialdialogs.MaterialDialog;

import ui.ImageDetailDialog;
import ui.ImagePagerAdapter;
import com.solvenor.catcamera.myphoto.PreviewImageActivityPermissionsDispatcher;

import app.data2.ImageFileUtils;

@RuntimePermissions
public class PreviewImageActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "PreviewImageActivity";
    /**
     * Request code for the system delete-consent prompt, matched in onActivityResult.
     */
    public static final int REQUEST_DELETE = 121;
    /**
     * Shared with ImagePagerAdapter and filled in place by loadImages.
     */
    public final List<Image> images = new ArrayList<>();
    public CustomViewPager viewPager;
    public ImageView deleteButton;
    public ImageView shareButton, moreButton;
    public ProgressBar progressBar;
    public ImagePagerAdapter adapter;
    public FrameLayout progressContainer;
    public TextView emptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        bindViews();
        setupToolbar();
        setClickListeners();
        adapter = new ImagePagerAdapter(this, images);
        viewPager.setAdapter(adapter);
        // Defaults to the first page when the extra is missing.
        reloadAt(getIntent().getIntExtra("position_key", 0));
    }

    private void setClickListeners() {
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    /**
     * set up toolbar for this screen.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void showDetailDialog() {
        ImageDetailDialog detailDialog = new ImageDetailDialog(PreviewImageActivity.this);
        // Passes the current page's path, a URI string or a file path depending on version,
        // together with its media id.
        detailDialog.setImageInfo(images.get(viewPager.getCurrentItem()).path, images.get(viewPager.getCurrentItem()).id);
        detailDialog.show();
    }

    private void bindViews() {
        viewPager = findViewById(R.id.viewPager);
        deleteButton = findViewById(R.id.editButton);
        shareButton = findViewById(R.id.share);
        moreButton = findViewById(R.id.moreButton);
        progressBar = findViewById(R.id.progressBar);
        progressContainer = findViewById(R.id.progressContainer);
        emptyView = findViewById(R.id.emptyImageText);
    }

    public final void showPopupMenu() {

        PopupMenu popupMenu = new PopupMenu(getApplicationContext(), moreButton);
        popupMenu.getMenuInflater().inflate(R.menu.menu_preview_image, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> onPopupMenuItemClick(popupMenu, item));
        popupMenu.show();
    }

    public final boolean onPopupMenuItemClick(PopupMenu popupMenu, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.info) {
            showDetailDialog();
        } else if (itemId == R.id.setAsWallpaper) {
            // Runs setAsWallpaper at once if SET_WALLPAPER is held, otherwise asks for it first.
            PreviewImageActivityPermissionsDispatcher.setAsWallpaperWithPermissionCheck(this);
            popupMenu.dismiss();
        }
        return true;
    }

    public final Bitmap fitBitmapToScreen(Bitmap bitmap, int screenWidth, int screenHeight) {
        Bitmap destBitmap;
        // Scales the image so that its height fills the screen, then centres it across the width.
        // For example, a 1000x2000 image on a 1080x2400 screen gets scale 1.2 and a width of 1200,
        // so xTranslation is -60 and 60 pixels are cut from each side. A narrower image gets a
        // positive shift, which leaves side margins undrawn.
        destBitmap = Bitmap.createBitmap(screenWidth,
                screenHeight,
                Bitmap.Config.ARGB_8888);
        float originalWidth = bitmap.getWidth();
        float originalHeight = bitmap.getHeight();
        Canvas canvas = new Canvas(destBitmap);
        float scale = screenHeight / originalHeight;
        float xTranslation = (screenWidth - originalWidth * scale) / 2.0f;
        float yTranslation = 0;
        Matrix transformation = new Matrix();
        transformation.postTranslate(xTranslation, yTranslation);
        // Because preScale comes before the translate in the matrix, each point is scaled first
        // and then shifted by xTranslation.
        transformation.preScale(scale, scale);
        canvas.drawBitmap(bitmap, transformation, null);
        return destBitmap;
    }

    @NeedsPermission(Manifest.permission.SET_WALLPAPER)
    public void setAsWallpaper() {
        progressContainer.setVisibility(View.VISIBLE);

        // The work runs on the io scheduler and the callbacks on the main thread; the subscription
        // is handed to addDisposables.
        addDisposables(createWallpaperObservable()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        () -> {
                            onWallpaperSet();
                        },
                        error -> {
                            onWallpaperError(error);
                        }
                ));
    }

    public final io.reactivex.rxjava3.core.Completable createWallpaperObservable() {
        // setWallpaperFromBitmap runs on each subscription and must end by calling onComplete or
        // onError on the emitter.
        return io.reactivex.rxjava3.core.Completable.create(this::setWallpaperFromBitmap);
    }

    public final void onWallpaperSet() throws Throwable {
        progressContainer.setVisibility(View.GONE);
        Toast.makeText(this, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
    }

    public final void onWallpaperError(Throwable error) throws Throwable {
        progressContainer.setVisibility(View.GONE);
        // The error message is appended straight after the string resource text.
        Toast.makeText(this, getString(R.string.wallpaper_error) + error.getMessage(), Toast.LENGTH_SHORT).show();
    }



    public final void shareImage() {
        // The path is a content URI string or a file path depending on version; the two null
        // arguments go to ImageFileUtils unchanged.
        ImageFileUtils.shareImage(this, images.get(viewPager.getCurrentItem()).path, null, null);
    }

    public final void deleteCurrentImage() {

        // Taken before deleting, so the reload stays at the same index, which then shows the next
        // image, or the new last one if the last was deleted.
        int currentPosition = viewPager.getCurrentItem();
        boolean isDeleted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Uri sourceUri = Uri.parse(images.get(currentPosition).path);
                // Selects the row by _ID on the item's own URI; the reload and toast follow any
                // call that returns without throwing.
                getContentResolver().delete(
                        sourceUri,
                        MediaStore.MediaColumns._ID + " = ?",
                        new String[]{String.valueOf(images.get(currentPosition).id)}
                );
                reloadAt(currentPosition);
                Toast.makeText(this, R.string.image_deleted, Toast.LENGTH_SHORT).show();
            } catch (SecurityException e) {
                // When deletion is refused, the system consent prompt is launched. Its result
                // comes back in onActivityResult, which calls this method again for the page then
                // shown. A refusal that the user cannot lift fails the delete.
                if (!(e instanceof RecoverableSecurityException)) {
                    Toast.makeText(this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) e;
                // The prompt comes from the user action carried in the exception.
                IntentSender intentSender = recoverableSecurityException.getUserAction().getActionIntent().getIntentSender();
                try {
                    // The prompt's result arrives in onActivityResult under REQUEST_DELETE.
                    startIntentSenderForResult(intentSender, REQUEST_DELETE, null, 0, 0, 0, null);
                } catch (IntentSender.SendIntentException sendException) {
                    sendException.printStackTrace();
                    Toast.makeText(this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Before Q the Image path is a plain file path, so the file is deleted directly.
            File currentFile = new File(images.get(currentPosition).path);
            if (currentFile.exists()) {
                isDeleted = currentFile.delete();
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + images.get(currentPosition).path)));
                Toast.makeText(this, isDeleted ? R.string.image_deleted : R.string.delete_failed, Toast.LENGTH_SHORT).show();
            }
            // A missing file leaves isDeleted false, so there is no toast and no reload.
            if (isDeleted) {
                reloadAt(currentPosition);
            }
        }
    }

    public final void loadImages() {
        // Runs on the thread started in reloadAt, with the same query and newest-first order as
        // ListImageActivity, so the passed index keeps its meaning.
        images.clear();
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA
        };
        // Content resolver query
        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";

        Cursor imageCursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  // Content URI for images
                projection,  // Columns to retrieve
                selection,   // Column to use for the selection clause
                new String[]{"MirrorPhotoEditor"},   // Value to use for the selection clause
                MediaStore.Images.Media.DATE_ADDED // Column to use for the order
        );
        if (imageCursor == null) {
            // A null cursor leaves the list empty, and updateViewAfterLoad then shows the empty
            // text.
            return;
        }

        // Walks from the newest row back to the oldest, since the query sorts by DATE_ADDED
        // ascending.
        imageCursor.moveToLast();

        while (!imageCursor.isBeforeFirst()) {
            long id = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(projection[0]));
            String fileName = imageCursor.getString(imageCursor.getColumnIndexOrThrow(projection[1]));
            String filePath = imageCursor.getString(imageCursor.getColumnIndexOrThrow(projection[2]));

            Uri sourceUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            File imageFile = new File(filePath);

            // Rows whose file no longer exists are skipped.
            if (imageFile.exists()) {
                Image image;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Q and later the content URI string is stored as the path;
                    // deleteCurrentImage and setWallpaperFromBitmap parse it back with Uri.parse.
                    image = new Image(id, fileName, sourceUri.toString(), false);
                } else {
                    image = new Image(id, fileName, filePath, false);
                }
                images.add(image);
            }

            imageCursor.moveToPrevious();
        }

        imageCursor.close();
    }

    public final void reloadAt(int position) {
        // Controls stay hidden while the list is rebuilt on the other thread, so no action reads a
        // list that is half filled.
        viewPager.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            loadImagesAndShow(position);
        }).start();
    }

    public final void loadImagesAndShow(int position) {
        loadImages();
        // Posted only after loadImages has returned, so the UI sees the finished list.
        runOnUiThread(() -> updateViewAfterLoad(position));
    }

    public final void updateViewAfterLoad(int position) {
        // With no images, only the empty text shows, and the pager and buttons stay hidden.
        if (images.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            adapter.notifyDataSetChanged();
            // Clamped to the new last index, e.g. deleting index 4 of 5 images leaves 4, so page 3
            // is shown.
            viewPager.setCurrentItem(Math.min(position, images.size() - 1));
            viewPager.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PreviewImageActivity.REQUEST_DELETE && resultCode == RESULT_OK) {
            deleteCurrentImage();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editButton) {
            // The editButton id is the delete button; it opens a confirmation. Deletion runs
            // only through onDeleteConfirmed.
            new MaterialDialog.Builder(this)
                    .content(R.string.delete_confirm)
                    .onPositive((dialog, action) -> {
                        onDeleteConfirmed(
                                dialog,
                                action
                        );
                    })
                    .cancelable(false)
                    .negativeText(R.string.cancel)
                    .positiveText(R.string.delete)
                    .build()
                    .show();
        } else if (id == R.id.share) {
            shareImage();
        } else if (id == R.id.moreButton) {
            showPopupMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishing happens only in the callback passed to showInterstitialAd.
        com.azmobile.adsmodule.AdManager.getInstance().showInterstitialAd(this, () -> {
            finishWithResult();
        });
    }

    public final void finishWithResult() {
        // RESULT_OK is set on every exit, so ListImageActivity reloads whether or not anything was
        // deleted.
        setResult(RESULT_OK);
        finish();
    }

    public final void onDeleteConfirmed(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction action) {
        deleteCurrentImage();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PreviewImageActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public final void setWallpaperFromBitmap(CompletableEmitter emitter) throws Throwable {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This option only applies to decodeFile on the branch used before Q.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The page is read when the Completable runs, on the io thread, not when the menu item was
        // tapped.
        String currentImagePath = images.get(viewPager.getCurrentItem()).path;
        try {
            Bitmap bitmap;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(currentImagePath));

            } else {
                bitmap = BitmapFactory.decodeFile(currentImagePath, options);

            }
            WallpaperManager wallpaperManager
                    = WallpaperManager.getInstance(this);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // The real metrics cover the full display, system bars included, so the wallpaper
            // bitmap matches the whole screen.
            getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            Bitmap wallpaperBitmap = fitBitmapToScreen(bitmap, displayMetrics.widthPixels, displayMetrics.heightPixels);
            if (wallpaperBitmap != null) {
                wallpaperManager.setBitmap(wallpaperBitmap);
            }
            emitter.onComplete();

        } catch (IOException e) {
            // An IOException is rewrapped as an IllegalStateException carrying its message, which
            // onWallpaperError shows in the toast.
            emitter.onError(new IllegalStateException(e.getMessage()));
        }
    }


}
