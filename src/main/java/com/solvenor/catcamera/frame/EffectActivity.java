/*
 * Loads the photo on a worker thread with Glide and filters a thumbnail-sized copy once per
 * preset, so the list only shows ready bitmaps. The results reach the UI thread together, and
 * selectFilter then re-runs the chosen preset on the full photo for the preview. The adapter
 * reports no items until sourceBitmap is set, so thumbnails and the selection are only read after
 * loading. Saving writes resultBitmap on another thread and finishes with the result on success,
 * and the saving flag stops a second save from starting meanwhile.
 */
package com.solvenor.catcamera.frame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.commom.BaseActivity;

import org.wysaid.nativePort.CGENativeLibrary;

import java.io.File;

import app.data2.FilterPresets;
import app.data2.ImageFileUtils;
import app.data2.SaveCallback;

/**
 * Applies one of the built-in filters ({@link FilterPresets}) to the photo at "image_path" (a
 * file path or a content URI). Done saves the filtered photo as a temporary file and returns its
 * path as "effect_file" and the filter's config as "config_key"; Back returns nothing.
 */
public class EffectActivity extends BaseActivity {
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String EXTRA_EFFECT_FILE = "effect_file";
    public static final String EXTRA_CONFIG_KEY = "config_key";
    /** The longer side of a filter's thumbnail. */
    public static final int THUMBNAIL_SIZE = 120;

    public ImageView previewImage;
    public ProgressBar progressBar;
    public RecyclerView filterList;
    public FilterAdapter adapter;

    /** The photo as loaded (at most 1000 px), or null until it has loaded. */
    public Bitmap sourceBitmap;
    /** The photo with the selected filter. */
    public Bitmap resultBitmap;
    /**
     * onPhotoLoaded replaces this array, and the starting array of nulls is never bound because
     * the adapter shows no items before then.
     */
    public Bitmap[] thumbnails = new Bitmap[FilterPresets.configs.length];
    /**
     * The index of the highlighted filter; selectFilter ignores a tap on it, so tapping it again
     * does not re-run the filter.
     */
    public int selectedIndex = 0;
    /**
     * True from the start of a save until the save fails; after a success it stays true because
     * the activity finishes.
     */
    public boolean saving = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.effect);
        }
        previewImage = findViewById(R.id.img_effect_preview);
        progressBar = findViewById(R.id.progress_effect);
        filterList = findViewById(R.id.rv_effect_filters);
        adapter = new FilterAdapter();
        filterList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        filterList.setAdapter(adapter);

        String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        // Glide's get() blocks, so loading runs on a plain thread; onCreate returns at once and
        // the progress bar stays up until a UI-thread callback.
        new Thread(() -> loadPhoto(path)).start();
    }

    /**
     * Runs on a worker thread: Glide's get() blocks. The thumbnails are filtered here too.
     */
    public final void loadPhoto(String path) {
        Bitmap bitmap = null;
        try {
            if (path != null) {
                // A null path skips loading and leads to onPhotoFailed below.
                bitmap = Glide.with(getApplicationContext()).asBitmap().load(path).submit(1000, 1000).get();
            }
        } catch (Exception e) {
            // Any load error, interruption included, is only logged; bitmap stays null and the
            // check below handles it.
            e.printStackTrace();
        }
        if (bitmap == null) {
            runOnUiThread(this::onPhotoFailed);
            return;
        }
        // The scale makes the longer side THUMBNAIL_SIZE: a 1000 x 750 photo gives 0.12 and a 120
        // x 90 thumbnail.
        float scale = (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Math.max(1, …) keeps each side at least 1 px, because a very thin photo could round to
        // 0, which createScaledBitmap rejects.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        Bitmap[] filtered = new Bitmap[FilterPresets.configs.length];
        for (int i = 0; i < filtered.length; i++) {
            // Every preset is applied here on the worker, so binding a row only sets a finished
            // bitmap.
            filtered[i] = applyFilter(small, i);
        }
        // bitmap is reassigned above and so cannot be captured by the lambda; this effectively
        // final copy can.
        Bitmap loaded = bitmap;
        runOnUiThread(() -> onPhotoLoaded(loaded, filtered));
    }

    public final void onPhotoLoaded(Bitmap bitmap, Bitmap[] filtered) {
        sourceBitmap = bitmap;
        // Until a filter is picked, the result is the unfiltered photo, so Done can save it as it
        // is.
        resultBitmap = bitmap;
        thumbnails = filtered;
        progressBar.setVisibility(View.GONE);
        previewImage.setImageBitmap(bitmap);
        adapter.notifyDataSetChanged();
    }

    public final void onPhotoFailed() {
        Toast.makeText(this, R.string.apply_effect_failed, Toast.LENGTH_SHORT).show();
        finish();
    }

    /** The bitmap through filter index's config; the empty config (Original) is the bitmap. */
    public static Bitmap applyFilter(Bitmap bitmap, int index) {
        String config = FilterPresets.configs[index];
        if (config.isEmpty()) {
            // The input itself is returned, not a copy, so the Original thumbnail and result share
            // the caller's bitmap.
            return bitmap;
        }
        return CGENativeLibrary.filterImage_MultipleEffects(bitmap, config, 1f);
    }

    public final void selectFilter(int index) {
        // Ignores taps before the photo loads, the -1 position of a holder being removed, and a
        // repeat of the current choice.
        if (sourceBitmap == null || index < 0 || index == selectedIndex) {
            return;
        }
        int previous = selectedIndex;
        selectedIndex = index;
        // Filters the full source, not the previous result, so filters never stack; this runs on
        // the UI thread.
        resultBitmap = applyFilter(sourceBitmap, index);
        previewImage.setImageBitmap(resultBitmap);
        // Only the old and new rows rebind, which moves the selection frame.
        adapter.notifyItemChanged(previous);
        adapter.notifyItemChanged(index);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_effect, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up behaves like Back, so the caller gets no result.
            onBackPressed();
        } else if (id == R.id.action_done) {
            saveResult();
        }
        // Every item is reported as handled, including one that matches neither id.
        return true;
    }

    /**
     * Writes the filtered photo on a worker thread, then returns its path and the config.
     */
    public final void saveResult() {
        if (resultBitmap == null || saving) {
            return;
        }
        saving = true;
        progressBar.setVisibility(View.VISIBLE);
        // The bitmap and the config are captured before the thread starts, so a later selectFilter
        // cannot change what is saved or make the returned config disagree with the pixels.
        Bitmap bitmap = resultBitmap;
        String config = FilterPresets.configs[selectedIndex];
        // The file is made on the UI thread, so its path is fixed before the worker writes it and
        // can be returned on success.
        File file = ImageFileUtils.createImageFile(this);
        // Each callback goes back through runOnUiThread before it touches views or finishes the
        // activity.
        new Thread(() -> ImageFileUtils.saveBitmap(this, bitmap, file.getAbsolutePath(), 100, new SaveCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(() -> {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_EFFECT_FILE, file.getAbsolutePath());
                    data.putExtra(EXTRA_CONFIG_KEY, config);
                    setResult(RESULT_OK, data);
                    finish();
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(() -> {
                    // Clearing the flag lets the user press Done again after a failure.
                    saving = false;
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(EffectActivity.this, R.string.apply_effect_failed, Toast.LENGTH_SHORT).show();
                });
            }
        })).start();
    }

    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
        @Override
        public int getItemCount() {
            // Having zero items until the photo loads keeps onBindViewHolder from reading the
            // starting thumbnails.
            return sourceBitmap == null ? 0 : FilterPresets.configs.length;
        }

        @NonNull
        @Override
        public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_effect_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
            holder.thumbnail.setImageBitmap(thumbnails[position]);
            // names and configs are both indexed by the row position.
            holder.name.setText(FilterPresets.names[position]);
            holder.selectedFrame.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
        }

        public class FilterHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;
            public TextView name;
            public View selectedFrame;

            public FilterHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.img_filter_thumb);
                name = itemView.findViewById(R.id.txt_filter_name);
                selectedFrame = itemView.findViewById(R.id.view_filter_selected);
                // getAdapterPosition can be -1 for a holder being removed; selectFilter ignores
                // that value.
                itemView.setOnClickListener(v -> selectFilter(getAdapterPosition()));
            }
        }
    }
}
