/*
 * Runs a two-level photo picker and returns the choice to its caller. onCreate reads the type and
 * limit, clears or keeps the ImagesCache singleton, rebuilds the picked strip from it and loads
 * albums once the read permission is granted. An album tap fills the images field and swaps the
 * adapter on the same RecyclerView; photo taps and camera results both go through onPicked.
 * onPicked either returns at once or appends to the cache, the strip and the grid together, and
 * onDel undoes that by the same position. The images field doubles as the marker of which list is
 * showing, which onBackPressed reads.
 */
package com.darsh.multipleimageselect.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.adapters.AlbumAdapter;
import com.darsh.multipleimageselect.adapters.ImageAdapter;
import com.darsh.multipleimageselect.adapters.SelectedImageAdapter;
import com.darsh.multipleimageselect.helpers.ImagesCache;
import com.darsh.multipleimageselect.models.Album;
import com.darsh.multipleimageselect.models.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.data2.ImageFileUtils;

/**
 * Album picker: the media store's albums, then the photos of the tapped album. With "type" 1 a
 * tap returns that photo; with "type" 0 taps pick up to "limit" photos (the same photo may be
 * picked again), shown in the strip below, and Done returns them. The camera tile takes a new
 * photo, which counts as a tap. The result is RESULT_OK with an ArrayList of Image under
 * "images" (file paths); Back from the album list gives RESULT_CANCELED.
 */
public class AlbumSelectActivity extends AppCompatActivity implements AlbumAdapter.OnAlbumClickListener,
        ImageAdapter.OnImageClickListener, SelectedImageAdapter.OnClickDelImageListener {
    /**
     * Intent extra keys and values; any type other than TYPE_SINGLE behaves as multiple, since
     * only equality with TYPE_SINGLE is tested.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_LIMIT = "limit";
    public static final String EXTRA_IMAGES = "images";
    public static final int TYPE_MULTIPLE = 0;
    public static final int TYPE_SINGLE = 1;
    public static final int DEFAULT_LIMIT = 9;

    /**
     * Request codes that tell the permission callback and the camera result apart from other
     * requests.
     */
    private static final int REQUEST_PERMISSION = 3000;
    private static final int REQUEST_CAMERA = 3001;

    private int type;
    private int limit;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private TextView tvTitle;
    private TextView tvCount;
    private AlbumAdapter albumAdapter;
    private ImageAdapter imageAdapter;
    private SelectedImageAdapter selectedImageAdapter;
    /** Photos of the open album, newest first; null while the album list shows. */
    private List<Image> images;
    /**
     * Set just before the camera starts and read back in onActivityResult to build the new Image.
     */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select);
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_MULTIPLE);
        limit = getIntent().getIntExtra(EXTRA_LIMIT, DEFAULT_LIMIT);
        // A new picking starts empty; a re-created screen keeps its picks.
        if (savedInstanceState == null) {
            ImagesCache.getInstance().clear();
        }

        tvTitle = findViewById(R.id.text_view_title);
        tvCount = findViewById(R.id.text_view_count);
        recyclerView = findViewById(R.id.recycler_view);
        // One layout manager serves both lists; showAlbums sets 2 columns and onAlbumClick sets 3.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        albumAdapter = new AlbumAdapter(this);
        albumAdapter.setOnAlbumClickListener(this);
        imageAdapter = new ImageAdapter(this);
        imageAdapter.setOnImageClickListener(this);

        RecyclerView selectedView = findViewById(R.id.recycler_view_selected);
        selectedView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedImageAdapter = new SelectedImageAdapter(this);
        selectedImageAdapter.setOnClickDelImageListener(this);
        selectedView.setAdapter(selectedImageAdapter);
        // Strip entry i matches cache index i, which onDel relies on when it removes both at one
        // position.
        for (Image image : ImagesCache.getInstance().getImages()) {
            selectedImageAdapter.addImage(image.path);
        }

        // The on-screen Back goes through onBackPressed, so it steps back from photos to albums
        // just like the system key.
        findViewById(R.id.text_view_back).setOnClickListener(v -> onBackPressed());
        View done = findViewById(R.id.text_view_done);
        done.setOnClickListener(v -> onDone());
        // One photo needs no strip, count or Done: a tap returns it.
        int multiple = type == TYPE_SINGLE ? View.GONE : View.VISIBLE;
        done.setVisibility(multiple);
        tvCount.setVisibility(multiple);
        selectedView.setVisibility(multiple);
        updateCount();

        // The album adapter is attached first, so the list shows empty until loadAlbums fills it
        // after the permission check.
        showAlbums();
        if (ContextCompat.checkSelfPermission(this, readPermission()) == PackageManager.PERMISSION_GRANTED) {
            loadAlbums();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{readPermission()}, REQUEST_PERMISSION);
        }
    }

    /** Reading other apps' photos needs READ_MEDIA_IMAGES from Android 13, READ_EXTERNAL_STORAGE before. */
    private static String readPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to the superclass.
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // Without the permission there is nothing to pick from.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadAlbums();
        } else {
            finish();
        }
    }

    /**
     * One album per bucket name, in the order of its newest photo, which is its cover.
     */
    private void loadAlbums() {
        Map<String, String> covers = new LinkedHashMap<>();
        // Rows come newest first, so the first row seen for a bucket is its newest photo; the
        // LinkedHashMap keeps buckets in first-seen order. Example: rows (Camera, a), (Shots, b),
        // (Camera, c) give Camera→a then Shots→b. Rows with a null bucket name are skipped.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (name != null && !covers.containsKey(name)) {
                    covers.put(name, cursor.getString(1));
                }
            }
            cursor.close();
        }
        List<Album> albums = new ArrayList<>();
        for (Map.Entry<String, String> entry : covers.entrySet()) {
            albums.add(new Album(entry.getKey(), entry.getValue()));
        }
        albumAdapter.setAlbums(albums);
    }

    private void showAlbums() {
        // Null here is what onBackPressed reads as "album list showing".
        images = null;
        tvTitle.setText(R.string.picker_albums);
        layoutManager.setSpanCount(2);
        recyclerView.setAdapter(albumAdapter);
    }

    @Override
    public void onAlbumClick(String albumName) {
        // A fresh list per album tap; its indexes are the adapter positions that onImageClick
        // receives.
        images = new ArrayList<>();
        // The album name is bound through the "?" argument rather than pasted into the selection.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{albumName},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(new Image(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
            }
            cursor.close();
        }
        tvTitle.setText(albumName);
        imageAdapter.setImages(images);
        layoutManager.setSpanCount(3);
        recyclerView.setAdapter(imageAdapter);
    }

    @Override
    public void onImageClick(int position) {
        // The adapter passes NO_POSITION as -2.
        if (position < 0) {
            return;
        }
        // Position indexes the same list handed to imageAdapter in onAlbumClick.
        onPicked(images.get(position));
    }

    private void onPicked(Image image) {
        // Single mode returns at once: the cache, the limit and the strip are never touched.
        if (type == TYPE_SINGLE) {
            ArrayList<Image> result = new ArrayList<>();
            result.add(image);
            returnImages(result);
            return;
        }
        ImagesCache cache = ImagesCache.getInstance();
        // The limit is checked before adding; with limit 9 and 9 picked, the tenth tap only shows
        // the toast. A limit of 0 refuses every pick.
        if (cache.getImages().size() >= limit) {
            Toast.makeText(this, getString(R.string.picker_limit, limit), Toast.LENGTH_SHORT).show();
            return;
        }
        // Cache and strip are appended in the same step so their indexes stay parallel;
        // notifyImage lets the grid redraw the cell of this photo, matched by path through
        // Image.equals.
        cache.add(image);
        selectedImageAdapter.addImage(image.path);
        imageAdapter.notifyImage(image);
        updateCount();
    }

    @Override
    public void onDel(int position) {
        // NO_POSITION (-1) while the strip animates.
        if (position < 0) {
            return;
        }
        // The removed cache entry is passed to the grid so the cell showing that photo can update
        // its mark.
        Image image = ImagesCache.getInstance().remove(position);
        selectedImageAdapter.remove(position);
        imageAdapter.notifyImage(image);
        updateCount();
    }

    private void updateCount() {
        // Shows picked against limit, for example 3 and 9.
        tvCount.setText(getString(R.string.picker_count, ImagesCache.getInstance().getImages().size(), limit));
    }

    private void onDone() {
        List<Image> picked = ImagesCache.getInstance().getImages();
        // An empty pick gives a toast and no result; the screen stays open.
        if (picked.isEmpty()) {
            Toast.makeText(this, R.string.picker_pick_one, Toast.LENGTH_SHORT).show();
            return;
        }
        // The result gets its own copy, separate from the singleton's list that the next fresh
        // start clears.
        returnImages(new ArrayList<>(picked));
    }

    private void returnImages(ArrayList<Image> result) {
        Intent data = new Intent();
        // Image is Parcelable, so the list travels inside the result Intent.
        data.putParcelableArrayListExtra(EXTRA_IMAGES, result);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The camera app writes the new photo into a file of the app's own, shared through its
     * FileProvider.
     */
    @Override
    public void onCameraClick() {
        cameraFile = ImageFileUtils.createImageFile(this);
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the photo into the shared URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // With no app to take photos, only a toast is shown.
            Toast.makeText(this, R.string.picker_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or another request code adds nothing.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null) {
            // The file's modification time serves as the id and its absolute path as the path;
            // onPicked applies the same single-mode and limit rules as a tap.
            onPicked(new Image(cameraFile.lastModified(), cameraFile.getName(), cameraFile.getAbsolutePath()));
        }
    }

    /**
     * Back from an album's photos goes to the album list; from the album list it cancels.
     */
    @Override
    public void onBackPressed() {
        // A non-null images list means an album's photos are showing.
        if (images != null) {
            showAlbums();
        } else {
            // An explicit cancel, so the caller sees RESULT_CANCELED with no data.
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
