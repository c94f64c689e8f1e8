/*
 * Lists photos from the media store bucket named "MirrorPhotoEditor" in a three-column grid, and
 * opens PreviewImageActivity at the tapped index. On create it picks a permission path by Android
 * version, and each path ends in loadImages. loadImages clears the shared list, shows the progress
 * bar and queries on a background thread. onImagesLoaded then runs on the UI thread and shows the
 * empty text or refreshes the adapter. The list object is the same one ImageAdapter reads, so it
 * must be notified after the list is refilled. Coming back from the preview with RESULT_OK reloads
 * the grid, which picks up deletions.
 */
package com.solvenor.catcamera.myphoto;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.commom.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import com.solvenor.catcamera.myphoto.ListImageActivityPermissionsDispatcher;

import app.data2.AppHelper;

@RuntimePermissions
public class ListImageActivity extends BaseActivity implements ImageAdapter.OnImageClickListener {

    public static final int SPAN_COUNT = 3;

    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public TextView emptyView;
    /**
     * Final, so the reference handed to ImageAdapter stays valid; only its contents change between
     * loads.
     */
    public final List<Image> images = new ArrayList<>();
    public ImageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_image);
        setupToolbar();
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.emptyView);
        adapter = new ImageAdapter(this, images);
        adapter.setOnImageClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        // Runs after the adapter and views are set up, since the load ends by touching them in
        // onImagesLoaded.
        checkPermissionAndLoad();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The generated dispatcher calls the matching @NeedsPermission method when the request was
        // granted.
        ListImageActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code used in onImageClick, and the preview always finishes with
        // RESULT_OK, so any return from it reloads the grid.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            loadImages();
        }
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

    /**
     * Automatically check permission based on android version
     */
    public final void checkPermissionAndLoad() {
        // Android 14 and later loads with no runtime request, 13 needs READ_MEDIA_IMAGES and older
        // versions READ_EXTERNAL_STORAGE; each WithPermissionCheck call runs the annotated method
        // at once if the permission is held, else asks first.
        if (AppHelper.isAndroid14OrLater()) {
            loadImages();
        } else if (AppHelper.isAndroid13OrLater()) {
            ListImageActivityPermissionsDispatcher.onReadMediaImagesGrantedWithPermissionCheck(this);
        } else {
            ListImageActivityPermissionsDispatcher.onReadStorageGrantedWithPermissionCheck(this);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    @NeedsPermission(Manifest.permission.READ_MEDIA_IMAGES)
    public void onReadMediaImagesGranted() {
        loadImages();
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public void onReadStorageGranted() {
        // do any work that needs the Manifest.permission.READ_EXTERNAL_STORAGE permission
        loadImages();
    }

    public final void loadImages() {
        // Emptied on the UI thread before the query thread starts refilling it.
        images.clear();
        showLoading();
        // The query and the File.exists checks do disk I/O, so they run off the UI thread.
        new Thread(this::queryImages).start();
    }

    public final void queryImages() {
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA
        };
        // Content resolver query
        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";

        // DATE_ADDED with no direction sorts oldest first, which is why the loop below walks from
        // last to first to put the newest image at index 0.
        Cursor imageCursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  // Content URI for images
                projection,  // Columns to retrieve
                selection,   // Column to use for the selection clause
                new String[]{"MirrorPhotoEditor"},   // Value to use for the selection clause
                MediaStore.Images.Media.DATE_ADDED // Column to use for the order
        );
        // A null cursor ends the load with the list empty.
        if (imageCursor == null) {
            runOnUiThread(this::onImagesLoaded);
            return;
        }

        // On an empty cursor this leaves the cursor before the first row, so the loop runs zero
        // times and the list stays empty.
        imageCursor.moveToLast();

        while (!imageCursor.isBeforeFirst()) {
            long id = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(projection[0]));
            String fileName = imageCursor.getString(imageCursor.getColumnIndexOrThrow(projection[1]));
            String filePath = imageCursor.getString(imageCursor.getColumnIndexOrThrow(projection[2]));

            Uri sourceUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            // The DATA path is only used to check that the file still exists; rows whose file is
            // gone are skipped.
            File imageFile = new File(filePath);

            if (imageFile.exists()) {
                Image image;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    image = new Image(id, fileName, sourceUri.toString(), false);
                } else {
                    image = new Image(id, fileName, filePath, false);
                }
                images.add(image);
            }

            imageCursor.moveToPrevious();
        }

        // Closed before the result is posted, since the cursor is not needed on the UI thread.
        imageCursor.close();
        runOnUiThread(() -> {
            onImagesLoaded();
        });
    }

    public final void onImagesLoaded() {
        if (images.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // A full refresh, since the whole list was rebuilt.
        adapter.notifyDataSetChanged();
        showContent();
    }

    public final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    public final void showContent() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onImageClick(int position) {
        Intent intent = new Intent(ListImageActivity.this, PreviewImageActivity.class);
        // The preview reruns the same query in the same order, so this index points to the same
        // image as long as the media store has not changed in between.
        intent.putExtra("position_key", position);
        startActivityForResult(intent, 1002);
    }

}
