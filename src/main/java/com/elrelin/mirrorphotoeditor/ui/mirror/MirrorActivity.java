/*
 * Runs the mirror editing screen: it loads one picked image, shows it in a MirrorView, and lets
 * three pager tabs change the mirror type, the frame and the filter. The image path comes from the
 * "uri_mirror" intent extra. loadBitmap decodes that image with Glide at screen size and keeps it
 * in the bitmap field, and later filter runs reuse it from there. A frame or filter choice may
 * first download its asset through FilterFrameFiles, with progress shown in a LoadingDialog. Then
 * Glide loads the frame, or a worker thread runs the CGE native filter. The "next" menu item saves
 * the view to a temporary file and opens PhotoEditorActivity with it.
 */
package com.elrelin.mirrorphotoeditor.ui.mirror;

import adapter.MirrorPagerAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.bitmap.FilterFrameFiles;
import app.bitmap.MirrorType;
import app.data2.ImageFileUtils;
import app.data2.SaveCallback;
import app.databinding.ActivityMirrorBinding;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elrelin.mirrorphotoeditor.R;
import com.elrelin.mirrorphotoeditor.base.BaseViewBindingActivity;
import com.elrelin.mirrorphotoeditor.model.Filter;
import com.elrelin.mirrorphotoeditor.model.Frame;
import com.elrelin.mirrorphotoeditor.ui.mirrorView.MirrorView;
import com.elrelin.mirrorphotoeditor.ui.mirrorView.ResultConsumer;
import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.PhotoEditorActivity;

import app.data2.FilterPresets;

import app.dialog.LoadingDialog;

import app.callback.DownloadCallback;

import filter2.OnFilterClickListener;

import frame.FrameFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

import org.wysaid.nativePort.CGENativeLibrary;

public class MirrorActivity extends BaseViewBindingActivity<ActivityMirrorBinding>
        implements MirrorFragment.OnMirrorSelectedListener, FrameFragment.FrameSelectionListener, OnFilterClickListener {

    /**
     * Method reference that passes whatever MirrorView hands it to disposables.add.
     */
    private final ResultConsumer subscription = disposables::add;
    private LoadingDialog loadingDialog;
    private MirrorPagerAdapter pagerAdapter;

    private TextView mirrorTab;
    private TextView frameTab;
    private TextView filterTab;

    /**
     * Filled in onSetup before any load starts, and used by loadBitmap as the decode size of the
     * source image.
     */
    private final Point screenSize = new Point();

    /**
     * The unfiltered source image, shared between the UI thread and the filter thread. loadBitmap
     * returns it directly while it is non-null and not recycled.
     */
    private Bitmap bitmap;
    /**
     * CGE effect string of the last chosen filter. It stays null until a filter is picked, and
     * while it is null runFilterTask does nothing.
     */
    private String filterConfig;
    private String sourcePath = "";

    /**
     * Receives the result of loadBitmap. The call can arrive off the UI thread (runFilterTask
     * calls loadBitmap from a worker thread), so implementations post view changes through
     * runOnUiThread.
     */
    public interface ImageCallback {
        void onFailure();
        void onSuccess(Bitmap bitmap);
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        // Must run before loadBitmap below, which uses screenSize as the Glide target size.
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        setupImageLoader();
        setupActionBar();
        binding.mirrorView.setSubscription(subscription);

        loadingDialog = new LoadingDialog(this);
        // The progress bar stays visible until the source image has been shown or has failed to
        // load.
        binding.progressBar.setVisibility(View.VISIBLE);

        // Without this extra, no source image is loaded here.
        Image image = getIntent().getParcelableExtra("uri_mirror");
        if (image != null) {
            sourcePath = image.path;
            loadBitmap(new ImageCallback() {
                @Override
                public void onFailure() {
                    runOnUiThread(this::hideProgress);
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    // Caching the decoded source lets later filter runs skip decoding it again.
                    MirrorActivity.this.bitmap = bitmap;
                    runOnUiThread(this::showBitmap);
                }

                private void hideProgress() {
                    binding.progressBar.setVisibility(View.GONE);
                }

                private void showBitmap() {
                    if (MirrorActivity.this.bitmap != null && !MirrorActivity.this.bitmap.isRecycled()) {
                        binding.mirrorView.setBitmapFlip(MirrorActivity.this.bitmap);
                    }
                    binding.progressBar.setVisibility(View.GONE);
                }
            });
        }

        // The MirrorView reports when drawing a mirror starts and ends, and the progress bar is
        // shown for that span.
        binding.mirrorView.setOnDrawMirrorListener(new MirrorView.OnDrawMirrorListener() {
            @Override
            public void onMirrorStarted() {
                binding.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMirrorApplied() {
                binding.progressBar.setVisibility(View.GONE);
            }
        });

        pagerAdapter = new MirrorPagerAdapter(getSupportFragmentManager());
        binding.viewPager.setAdapter(pagerAdapter);
        // Keeps pages up to three away attached, so the fragments of all three tabs stay alive
        // while switching.
        binding.viewPager.setOffscreenPageLimit(3);
        binding.tabLayout.setupWithViewPager(binding.viewPager);

        // Must come after setupWithViewPager, which creates the tabs. Before that, getTabAt
        // returns null and requireNonNull throws.
        setupTabs();
        if (binding.viewPager.getCurrentItem() == 0) {
            binding.titleText.setText(getResources().getString(R.string.mirror));
        }
        // Highlights the Mirror tab to match the starting page 0 checked just above.
        mirrorTab.setTextColor(Color.BLUE);

        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Page 0 is Mirror and page 1 is Frame. Any other position, in practice 2, is
                // treated as Filter.
                if (position == 0) {
                    binding.titleText.setText(getResources().getString(R.string.mirror));
                    mirrorTab.setTextColor(Color.BLUE);
                    frameTab.setTextColor(Color.BLACK);
                    filterTab.setTextColor(Color.BLACK);
                } else if (position == 1) {
                    binding.titleText.setText(getResources().getString(R.string.frame));
                    frameTab.setTextColor(Color.BLUE);
                    mirrorTab.setTextColor(Color.BLACK);
                    filterTab.setTextColor(Color.BLACK);
                } else {
                    binding.titleText.setText(getResources().getString(R.string.filter));
                    filterTab.setTextColor(Color.BLUE);
                    frameTab.setTextColor(Color.BLACK);
                    mirrorTab.setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }


    // Lets the filter library load its images from the app's files directory.
    private void setupImageLoader() {
        // The CGE library calls loadImage when an effect needs an image by name. The name is
        // resolved against getFilesDir, which is where downloaded assets are expected to be.
        CGENativeLibrary.setLoadImageCallback(new CGENativeLibrary.LoadImageCallback() {
            @Override
            public Bitmap loadImage(String name, Object arg) {
                Log.i("libCGE_java", "Loading file: " + name);
                InputStream is;
                File file = new File(getFilesDir(), name);
                // A missing file makes loadImage return null, and the library gets no image for
                // that name.
                if (file.exists()) {
                    try {
                        is = new FileInputStream(file);
                    } catch (IOException e) {
                        Log.e("libCGE_java", "Can not open file " + name);
                        return null;
                    }
                } else {
                    return null;
                }
                // try-with-resources closes the stream. If the data cannot be decoded,
                // decodeStream returns null and that null is passed on to the library.
                try (InputStream in = is) {
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    Log.e("libCGE_java", "Can not close file " + name);
                    return null;
                }
            }

            @Override
            public void loadImageOK(Bitmap bmp, Object arg) {
                // The library hands the image back here once it is done with it. Recycling frees
                // the pixels at once, so the bitmap must not be used after this.
                bmp.recycle();
            }
        }, null);
    }

    private void setupActionBar() {
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void setupTabs() {
        // Each tab gets its own inflated TextView, with the icon placed above the text by the top
        // drawable slot.
        mirrorTab = (TextView) LayoutInflater.from(this).inflate(R.layout.custum_tab, null);
        mirrorTab.setText(getString(R.string.mirror));
        mirrorTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mirror, 0, 0);
        Objects.requireNonNull(binding.tabLayout.getTabAt(0)).setCustomView(mirrorTab);

        frameTab = (TextView) LayoutInflater.from(this).inflate(R.layout.custum_tab, null);
        frameTab.setText(getString(R.string.frame));
        frameTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_frame_mirror, 0, 0);
        Objects.requireNonNull(binding.tabLayout.getTabAt(1)).setCustomView(frameTab);

        filterTab = (TextView) LayoutInflater.from(this).inflate(R.layout.custum_tab, null);
        filterTab.setText(getString(R.string.filter));
        filterTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_filter, 0, 0);
        Objects.requireNonNull(binding.tabLayout.getTabAt(2)).setCustomView(filterTab);
    }

    @Override
    public void onMirrorSelected(MirrorType type) {
        binding.mirrorView.setTypeMirror(type);
    }

    @Override
    public void onFrameSelected(Frame frame, int position) {
        // Marks the selection in the list at once. It is marked again in onComplete after a
        // download.
        pagerAdapter.selectFrame(position);
        // Position 0 means "no frame", so the current frame is cleared.
        if (position == 0) {
            binding.mirrorView.setTypeFrame(null);
        } else {
            // A frame without a thumbnail is loaded straight from its own path. One with a
            // thumbnail is a downloadable asset, fetched once and then read from FilterFrameFiles'
            // path.
            if (frame.getThumbFrame() == null) {
                loadFrameFromPath(frame);
            } else if (FilterFrameFiles.isFrameDownloaded(this, frame)) {
                applyFrameImage(frame);
            } else {
                FilterFrameFiles.downloadFrame(this, frame, new DownloadCallback() {
                    @Override
                    public void onProgress(int progress) {
                        loadingDialog.updateProgress(progress);
                    }

                    @Override
                    public void onComplete() {
                        loadingDialog.finishLoading();
                        applyFrameImage(frame);
                        pagerAdapter.selectFrame(position);
                    }

                    @Override
                    public void onStart() {
                        loadingDialog.show();
                        loadingDialog.setThumbnail(frame.getThumbFrame());
                        loadingDialog.startLoading();
                    }

                    @Override
                    public void onError(boolean error, String message) {
                        // error=true shows a connection toast, while false marks the loading
                        // dialog as failed. The frame is not applied in either case.
                        if (error) {
                            Toast.makeText(MirrorActivity.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
                        } else {
                            loadingDialog.showFailed();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onFilterSelected(Filter filter, int position) {
        loadFilter(filter, position);
        pagerAdapter.selectFilter(position);
    }

    private void loadFilter(Filter filter, int position) {
        // A filter with no bitmap name needs no asset, so it applies at once. The two first
        // branches do the same thing and differ only in why no download is needed.
        if (TextUtils.isEmpty(filter.getNameBitmap())) {
            applyFilterImage(filter);
        } else if (FilterFrameFiles.isFilterDownloaded(this, filter)) {
            applyFilterImage(filter);
        } else {
            FilterFrameFiles.downloadFilter(this, filter, new DownloadCallback() {
                @Override
                public void onProgress(int progress) {
                    loadingDialog.updateProgress(progress);
                }

                @Override
                public void onComplete() {
                    loadingDialog.finishLoading();
                    applyFilterImage(filter);
                    pagerAdapter.selectFilter(position);
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                    // The dialog shows the filter's thumbnail while its asset downloads.
                    loadingDialog.setThumbnail(filter.getThumbnail());
                    loadingDialog.startLoading();
                }

                @Override
                public void onError(boolean error, String message) {
                    if (error) {
                        Toast.makeText(MirrorActivity.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
                    } else {
                        loadingDialog.showFailed();
                    }
                }
            });
        }
    }

    private void applyFilterImage(Filter filter) {
        if (TextUtils.isEmpty(filter.getNameBitmap())) {
            // For example, a filter with an empty bitmap name uses its own config string. A named
            // one becomes LUT_PREFIX followed by that name.
            filterConfig = filter.getConfig();
        } else {
            filterConfig = FilterPresets.LUT_PREFIX + filter.getNameBitmap();
        }
        processImageAsync();
    }

    private void processImageAsync() {
        // The progress bar is shown on the UI thread before the work moves to a background thread.
        // FilterCallback hides it again on success or failure.
        binding.progressBar.setVisibility(View.VISIBLE);
        new Thread(this::runFilterTask).start();
    }

    private void runFilterTask() {
        // Stays null until applyFilterImage has run at least once.
        if (filterConfig != null) {
            try {
                // When the source bitmap is already cached, FilterCallback.onSuccess runs right
                // here on the worker thread, and so does the native filter call.
                loadBitmap(new FilterCallback(this));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    private void applyFrameImage(Frame frame) {
        loadFrameImage(FilterFrameFiles.getFramePath(this, frame));
    }

    private void loadFrameImage(String path) {
        binding.progressBar.setVisibility(View.VISIBLE);
        // The frame is decoded at the MirrorView's current width and height, given to submit
        // below.
        Glide.with(this).asBitmap()
                .load(path)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning true tells Glide the listener has handled the resource, so the
                        // frame bitmap reaches the view only through showFrame.
                        runOnUiThread(() -> showFrame(resource));
                        return true;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false leaves Glide's normal failure handling in place. The
                        // view only hides the progress bar, and the previous frame stays.
                        runOnUiThread(this::hideProgress);
                        return false;
                    }

                    private void showFrame(Bitmap bitmap) {
                        binding.mirrorView.setTypeFrame(bitmap);
                        binding.progressBar.setVisibility(View.GONE);
                    }

                    private void hideProgress() {
                        binding.progressBar.setVisibility(View.GONE);
                    }
                })
                .submit(binding.mirrorView.getWidth(), binding.mirrorView.getHeight());
    }


    private void loadFrameFromPath(Frame frame) {
        // Used for frames that have no thumbnail. Their image path is passed to Glide unchanged.
        loadFrameImage(frame.getPathFrame());
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the screen at once; it always asks for confirmation first.
        showExitDialog();
    }

    private void showExitDialog() {
        // The positive button is "no" and only dismisses. The negative button is "exit" and
        // finishes the activity through onExitConfirmed.
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.exit_neon_message))
                .setPositiveButton(getResources().getString(R.string.no), (dialog, which) -> dialog.dismiss())
                .setNegativeButton(getResources().getString(R.string.exit), this::onExitConfirmed).show();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears Glide's memory cache when the screen goes away, releasing the bitmaps loaded
        // here.
        Glide.get(getApplicationContext()).clearMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow goes through the same exit confirmation as the back key.
            onBackPressed();
            return true;
        }

        if (id == R.id.next) {
            binding.progressBar.setVisibility(View.VISIBLE);
            // The current MirrorView contents are saved to this new temp file and then passed on
            // to the editor.
            File file = FilterFrameFiles.createTempImageFile(getApplicationContext());

            // Saves at quality 100. The callbacks may run off the UI thread, so both of them post
            // their view work through runOnUiThread.
            ImageFileUtils.saveViewToFile(binding.mirrorView, file.getAbsolutePath(), 100, new SaveCallback() {
                @Override
                public void onFailure() {
                    runOnUiThread(this::showError);
                }

                @Override
                public void onSuccess() {
                    ArrayList<Image> list = new ArrayList<>();
                    // Wraps the saved file into a one-item Image list. PhotoEditorActivity reads
                    // it from the "list_image" extra.
                    list.add(new Image(101, file.getName(), file.getAbsolutePath(), false));
                    runOnUiThread(() -> openEditor(list));
                }

                private void showError() {
                    binding.progressBar.setVisibility(View.GONE);
                    Toast.makeText(MirrorActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }

                private void openEditor(ArrayList<Image> list) {
                    binding.progressBar.setVisibility(View.GONE);
                    Intent intent = new Intent(MirrorActivity.this, PhotoEditorActivity.class);
                    intent.putParcelableArrayListExtra("list_image", list);
                    startActivity(intent);
                }
            });

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public ActivityMirrorBinding createBinding() {
        return ActivityMirrorBinding.inflate(getLayoutInflater());
    }

    /**
     * Has three outcomes. A cached, non-recycled bitmap succeeds at once on the caller's thread. A
     * null path fails. Otherwise Glide decodes the path at screen size and reports through the
     * listener.
     */
    private void loadBitmap(ImageCallback callback) {
        if (bitmap != null && !bitmap.isRecycled()) {
            callback.onSuccess(bitmap);
        } else if (sourcePath == null) {
            callback.onFailure();
        } else {
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(sourcePath)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning true keeps Glide from also delivering the resource to the
                            // target. The callback receives Bitmap.createBitmap of the resource,
                            // not the resource itself.
                            callback.onSuccess(Bitmap.createBitmap(resource));
                            return true;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false lets Glide continue its usual failure handling after
                            // the callback is told.
                            callback.onFailure();
                            return false;
                        }
                    }).submit(screenSize.x, screenSize.y);
        }
    }

    /**
     * Stores the source bitmap, applies the current filterConfig at intensity 1.0, then posts the
     * result to the UI thread.
     */
    private class FilterCallback implements ImageCallback {
        /**
         * Holds the activity explicitly even though the class is inner, and all view access goes
         * through it.
         */
        final MirrorActivity activity;

        FilterCallback(MirrorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFailure() {
            activity.runOnUiThread(() -> activity.binding.progressBar.setVisibility(View.GONE));
        }

        @Override
        public void onSuccess(Bitmap source) {
            // Caches the source, so the next filter choice starts from this same unfiltered image.
            activity.bitmap = source;
            // filterConfig is read when this runs, so a newer selection made in the meantime is the
            // one applied.
            Bitmap filtered = CGENativeLibrary.filterImage_MultipleEffects(activity.bitmap, filterConfig, 1.f);
            activity.runOnUiThread(() -> this.showFilteredBitmap(filtered));
        }

        private void showFilteredBitmap(Bitmap bitmap) {
            // A null result from the native filter only hides the progress bar, and the view keeps
            // its previous image.
            if (bitmap != null && !bitmap.isRecycled()) {
                activity.binding.mirrorView.setBitmapFilter(bitmap);
                activity.binding.progressBar.setVisibility(View.GONE);
                bitmap.recycle();
            } else {
                activity.binding.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
