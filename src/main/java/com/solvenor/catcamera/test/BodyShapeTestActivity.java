/*
 * Loads an image whose path arrives in the intent, shows it in a GL surface view and lets the user
 * reshape it with five deform tools sharing one native deform filter. Glide decodes on a worker
 * thread, the bitmap is shown on the UI thread, and the filter is created on the GL thread, after
 * which resetToFace selects the face tool. Each tool button releases the other four, binds its own
 * tool to storyView, imageView and deformFilter, and sets shapeMode. The seek bar and undo/redo
 * read shapeMode to route input. Saving renders the result and writes it through ImageFileUtils.
 */
package com.solvenor.catcamera.test;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.data2.ImageFileUtils;
import app.warp.ChestBloatEffect;
import app.warp.FaceBloatEffect;
import app.warp.HipSlimEffect;
import app.warp.WaistDeformEffect;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.R;
import com.solvenor.storyview.widget.StoryView;

import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.bumptech.glide.request.RequestOptions;

import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.nativePort.CGEImageHandler;
import org.wysaid.view.ImageGLSurfaceView;

public class BodyShapeTestActivity extends AppCompatActivity {

    /**
     * Intent extra key holding the file path that loadImage hands to Glide.
     */
    public static final String EXTRA_IMAGE_PATH = "image_path";

    /**
     * Mode values passed to faceSlimFilter.setMode. onShapeToggled switches between NONE when the
     * checkbox is checked and PRIMARY when it is unchecked.
     */
    public @interface ToolMode {
        int NONE = 0;
        int PRIMARY = 1;
        int SECONDARY = 2;
        int TERTIARY = 3;
    }

    /**
     * Values for shapeMode. FACE and FACE_ALT both route seek bar and undo/redo input to
     * faceSlimFilter. NONE, which holds until resetToFace runs, makes the seek bar do nothing.
     */
    public @interface ShapeMode {
        int NONE = 0;
        int FACE = 1;
        int FACE_ALT = 2;
        int WAIST = 3;
        int SHOULDER = 4;
        int LEG = 5;
        int HIP = 6;
    }

    /**
     * Bounding box for the Glide decode. With CENTER_INSIDE, a 4000x3000 photo comes back at
     * roughly 1024x768, keeping its aspect ratio.
     */
    public static final int MAX_DECODE_SIZE = 1024;

    public ImageGLSurfaceView imageView;
    /**
     * Shared by all five tools. Stays null until setupFilter has run on the GL thread, and stays
     * null if CGEDeformFilterWrapper.create returns null.
     */
    public CGEDeformFilterWrapper deformFilter;
    public SeekBar seekBar;
    public StoryView storyView;

    @ShapeMode
    public int shapeMode;

    public ChestBloatEffect waistFilter;
    public DeformFilterController faceSlimFilter;
    public HipSlimEffect shoulderFilter;
    public WaistDeformEffect legFilter;
    public FaceBloatEffect hipFilter;

    /**
     * Must run before initViews and loadImageAsync, because resetToFace and every tool button call
     * into these objects. shapeMode starts at NONE, so early seek bar moves are ignored.
     */
    private void initFilters() {
        waistFilter = new ChestBloatEffect();
        faceSlimFilter = new DeformFilterController();
        shoulderFilter = new HipSlimEffect();
        legFilter = new WaistDeformEffect();
        hipFilter = new FaceBloatEffect();
        shapeMode = ShapeMode.NONE;
    }

    /**
     * Hook invoked as the last step of initViews, once every listener is attached.
     */
    public final void afterViewsCreated() {
    }

    private void initViews() {
        imageView = findViewById(R.id.imgPhoto);
        imageView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);

        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // This is a programmatic change, so the listener sees fromUser false and returns before
        // touching any filter.
        seekBar.setProgress(50);

        findViewById(R.id.btnFace).setOnClickListener(this::onFaceClick);
        ((CheckBox) findViewById(R.id.checkBoxFaceMode)).setOnCheckedChangeListener(this::onShapeToggled);
        findViewById(R.id.btnDoUndo).setOnClickListener(this::onUndoClick);
        findViewById(R.id.btnDoRedo).setOnClickListener(this::onRedoClick);
        findViewById(R.id.btnWaist).setOnClickListener(this::onWaistClick);
        findViewById(R.id.btnProfile).setOnClickListener(this::onShoulderClick);
        findViewById(R.id.btnLegs).setOnClickListener(this::onLegClick);
        findViewById(R.id.btnHips).setOnClickListener(this::onHipClick);

        storyView = findViewById(R.id.storyView);
        afterViewsCreated();
    }

    /**
     * Callback for refreshPreview. Restores deformFilter before replacing the shown image with the
     * rendered result. The null check covers the time before setupFilter, and restore still runs
     * when a null or zero-sized bitmap is rejected.
     */
    public final void showBitmap(Bitmap bitmap) {
        if (deformFilter != null) deformFilter.restore();
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Callback for saveImage. A new ShareSaveListener receives the write result and either shows
     * an error dialog or opens the share screen.
     */
    public final void saveBitmap(Bitmap bitmap) {
        ImageFileUtils.writeBitmap(this, bitmap, 100, new ShareSaveListener(this));
    }

    /**
     * Releasing the other four tools before binding keeps just one tool attached to deformFilter.
     * setChecked(false) fires onShapeToggled only if the box was checked, and that handler sets
     * the same PRIMARY mode and FACE value, so the state ends up consistent either way. Only the
     * face tool shows the two option rows.
     */
    public final void onFaceClick(View v) {
        waistFilter.release();
        shoulderFilter.release();
        legFilter.release();
        hipFilter.release();

        faceSlimFilter.bind(storyView, imageView, deformFilter);
        faceSlimFilter.setMode(ToolMode.PRIMARY);
        storyView.setShapeMode(StoryView.ShapeMode.SHAPE_NONE);

        shapeMode = ShapeMode.FACE;
        findViewById(R.id.optionSecondary).setVisibility(View.VISIBLE);
        findViewById(R.id.optionTertiary).setVisibility(View.VISIBLE);

        ((CheckBox) findViewById(R.id.checkBoxFaceMode)).setChecked(false);
        highlightTool(R.id.icBodyShapeFace, R.id.txtFace);

        ((TextView) findViewById(R.id.txtFaceInfo)).setText(String.format(Locale.US, "%.2f", faceSlimFilter.getStrength()));
        refreshPreview();
    }

    /**
     * Checked selects FACE_ALT with ToolMode.NONE; unchecked selects FACE with ToolMode.PRIMARY.
     * The storyView shape overlay is cleared in both cases.
     */
    public final void onShapeToggled(CompoundButton buttonView, boolean isVShape) {
        faceSlimFilter.setMode(isVShape ? ToolMode.NONE : ToolMode.PRIMARY);
        storyView.setShapeMode(StoryView.ShapeMode.SHAPE_NONE);
        shapeMode = isVShape ? ShapeMode.FACE_ALT : ShapeMode.FACE;
    }

    public final void onUndoClick(View v) {
        // Like redo, undo only acts in the two face modes, one step per tap.
        if (shapeMode == ShapeMode.FACE || shapeMode == ShapeMode.FACE_ALT) {
            faceSlimFilter.queueUndo();
        }
    }

    public final void onRedoClick(View v) {
        if (shapeMode == ShapeMode.FACE || shapeMode == ShapeMode.FACE_ALT) {
            faceSlimFilter.queueRedo();
        }
    }

    /**
     * The seek bar is synced from the tool's stored progress: 0.35 becomes 35, and the int cast
     * truncates 0.999 to 99. Because the change is programmatic, the listener ignores it, so
     * syncing does not reapply the deform through applyProgress.
     */
    public final void onWaistClick(View v) {
        storyView.setShapeMode(StoryView.ShapeMode.SHAPE_CHEST);
        faceSlimFilter.release();
        shoulderFilter.release();
        legFilter.release();
        hipFilter.release();

        waistFilter.bind(storyView, imageView, deformFilter);
        seekBar.setProgress((int) (waistFilter.getProgress() * 100));
        shapeMode = ShapeMode.WAIST;
        waistFilter.applyDeform();

        findViewById(R.id.optionSecondary).setVisibility(View.INVISIBLE);
        findViewById(R.id.optionTertiary).setVisibility(View.INVISIBLE);

        highlightTool(R.id.icBodyShapeWaist, R.id.txtWaist);
        ((TextView) findViewById(R.id.txtFaceInfo)).setText(String.format(Locale.US, "%.2f", waistFilter.getStrength()));
        refreshPreview();
    }


    /**
     * Same sequence as onWaistClick, using shoulderFilter, except that applyDeform runs before the
     * seek bar is synced. The option rows are hidden for every tool except the face tool.
     */
    public final void onShoulderClick(View v) {
        storyView.setShapeMode(StoryView.ShapeMode.SHAPE_HIP);
        faceSlimFilter.release();
        legFilter.release();
        waistFilter.release();
        hipFilter.release();

        shoulderFilter.bind(storyView, imageView, deformFilter);
        shoulderFilter.applyDeform();
        seekBar.setProgress((int) (shoulderFilter.getProgress() * 100));
        shapeMode = ShapeMode.SHOULDER;

        findViewById(R.id.optionSecondary).setVisibility(View.INVISIBLE);
        findViewById(R.id.optionTertiary).setVisibility(View.INVISIBLE);

        highlightTool(R.id.icBodyShapeProfile, R.id.txtProfile);
        ((TextView) findViewById(R.id.txtFaceInfo)).setText(String.format(Locale.US, "%.2f", shoulderFilter.getStrength()));
        refreshPreview();
    }

    /**
     * Same sequence as onShoulderClick, with legFilter as the bound tool.
     */
    public final void onLegClick(View v) {
        storyView.setShapeMode(StoryView.ShapeMode.SHAPE_WAIST);
        faceSlimFilter.release();
        waistFilter.release();
        shoulderFilter.release();
        hipFilter.release();

        legFilter.bind(storyView, imageView, deformFilter);
        legFilter.applyDeform();
        seekBar.setProgress((int) (legFilter.getProgress() * 100));
        shapeMode = ShapeMode.LEG;

        findViewById(R.id.optionSecondary).setVisibility(View.INVISIBLE);
        findViewById(R.id.optionTertiary).setVisibility(View.INVISIBLE);

        highlightTool(R.id.icBodyShapeLegs, R.id.txtLegs);
        ((TextView) findViewById(R.id.txtFaceInfo)).setText(String.format(Locale.US, "%.2f", legFilter.getStrength()));
        refreshPreview();
    }

    /**
     * Same sequence again with hipFilter. Afterwards, shapeMode HIP routes seek bar moves to
     * hipFilter.
     */
    public final void onHipClick(View v) {
        storyView.setShapeMode(StoryView.ShapeMode.SHAPE_FACE);
        faceSlimFilter.release();
        waistFilter.release();
        shoulderFilter.release();
        legFilter.release();

        hipFilter.bind(storyView, imageView, deformFilter);
        hipFilter.applyDeform();
        seekBar.setProgress((int) (hipFilter.getProgress() * 100));
        shapeMode = ShapeMode.HIP;

        findViewById(R.id.optionSecondary).setVisibility(View.INVISIBLE);
        findViewById(R.id.optionTertiary).setVisibility(View.INVISIBLE);

        highlightTool(R.id.icBodyShapeHips, R.id.txtHips);
        ((TextView) findViewById(R.id.txtFaceInfo)).setText(String.format(Locale.US, "%.2f", hipFilter.getStrength()));
        refreshPreview();
    }

    /**
     * Runs on the UI thread via imageView.post. queueEvent then runs setupFilter on the view's GL
     * render thread, where the native filter is created and attached to the image handler.
     */
    public final void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            imageView.setImageBitmap(bitmap);
        }
        imageView.queueEvent(()->setupFilter(bitmap));
    }

    /**
     * Glide's submit().get() blocks until decoding finishes, so this runs on the executor thread
     * started by loadImageAsync, and the result is posted back to the UI thread. On failure the
     * stack trace is printed and no image or filter is set up.
     */
    public final void loadImage() {
        String filePath = getIntent().getStringExtra(BodyShapeTestActivity.EXTRA_IMAGE_PATH);
        try {
            Bitmap bitmap =
                    Glide.with(this).asBitmap().load(filePath)
                            .apply(RequestOptions.overrideOf(MAX_DECODE_SIZE, MAX_DECODE_SIZE).downsample(DownsampleStrategy.CENTER_INSIDE))
                            .submit().get();
            if (bitmap != null) {
                imageView.post(() -> {
                    onBitmapLoaded(bitmap);
                });
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the filter size inside a 1280 box but never enlarges. For example, 2560x1440 gives
     * scale 0.5 and a 1280x720 filter, while 1024x768 gives 1.25 and stays as it is. The compound
     * multiply truncates to int.
     */
    public final void setupFilter(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.min(1280f / width, 1280f / height);
        if (scale < 1f) {
            width *= scale;
            height *= scale;
        }

        deformFilter = CGEDeformFilterWrapper.create(width, height, 10f);
        if (deformFilter != null) {
            deformFilter.setUndoSteps(200);
            CGEImageHandler imageHandler = imageView.getImageHandler();
            // Attaches the native filter to the view's image handler and processes it once, so the
            // displayed image goes through the filter.
            imageHandler.setFilterWithAddres(deformFilter.getNativeAddress());
            imageHandler.processFilters();
        }
        // Runs even when create returned null, in which case the face tool is bound with a null
        // deformFilter. runOnUiThread is needed because resetToFace touches views.
        runOnUiThread(this::resetToFace);
    }

    /**
     * A fresh single-thread executor is created on each call. shutdown lets the submitted load
     * finish and then lets the thread end, rejecting any further tasks.
     */
    public final void loadImageAsync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            loadImage();
        });
        executor.shutdown();
    }

    /**
     * Text labels tinted by highlightTool. They are iterated separately from iconIds, so the two
     * orders need not match.
     */
    public final int[] textIds = new int[]{
            R.id.txtFace,
            R.id.txtWaist,
            R.id.txtLegs,
            R.id.txtProfile,
            R.id.txtHips
    };

    public final int[] iconIds = new int[]{
            R.id.icBodyShapeFace,
            R.id.icBodyShapeWaist,
            R.id.icBodyShapeLegs,
            R.id.icBodyShapeProfile,
            R.id.icBodyShapeHips
    };

    /**
     * Tints the chosen icon and label with colorPrimary and resets every other icon to white and
     * every other label to gray. As a result, exactly one tool looks selected when both ids belong
     * to the arrays.
     */
    public final void highlightTool(int iconId, int textId) {
        for (int icon : iconIds) {
            ((ImageView) findViewById(icon))
                    .setColorFilter(icon == iconId ? ContextCompat.getColor(this, R.color.colorPrimary) : Color.WHITE);
        }
        for (int id : textIds) {
            ((TextView) findViewById(id))
                    .setTextColor(id == textId ? ContextCompat.getColor(this, R.color.colorPrimary) : ContextCompat.getColor(this, R.color.gray));
        }
    }

    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic setProgress calls from the tool buttons and initViews are skipped here,
            // so only user drags change the deformation.
            if (!fromUser) {
                return;
            }
            // Progress maps to 0..1 for the active tool (35 becomes 0.35), and the label shows
            // that tool's strength to two decimals; Locale.US keeps the decimal separator a dot.
            // NONE has no case, so moves are ignored until a tool is chosen.
            switch (shapeMode) {
                case ShapeMode.FACE:
                case ShapeMode.FACE_ALT:
                    faceSlimFilter.applyProgress(progress / 100.f);
                    ((TextView) findViewById(R.id.txtFaceInfo)).setText(String.format(Locale.US, "%.2f", faceSlimFilter.getStrength()));
                    break;
                case ShapeMode.WAIST:
                    waistFilter.applyProgress(progress / 100.f);
                    ((TextView) findViewById(R.id.txtFaceInfo)).setText(String.format(Locale.US, "%.2f", waistFilter.getStrength()));
                    break;
                case ShapeMode.SHOULDER:
                    shoulderFilter.applyProgress(progress / 100.f);
                    ((TextView) findViewById(R.id.txtFaceInfo)).setText(String.format(Locale.US, "%.2f", shoulderFilter.getStrength()));
                    break;
                case ShapeMode.LEG:
                    legFilter.applyProgress(progress / 100.f);
                    ((TextView) findViewById(R.id.txtFaceInfo)).setText(String.format(Locale.US, "%.2f", legFilter.getStrength()));
                    break;
                case ShapeMode.HIP:
                    hipFilter.applyProgress(progress / 100.f);
                    ((TextView) findViewById(R.id.txtFaceInfo)).setText(String.format(Locale.US, "%.2f", hipFilter.getStrength()));
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Hides the storyView overlay while the user drags, and onStopTrackingTouch shows it
            // again. invalidate forces the redraw in both cases.
            storyView.setDrawEnabled(false);
            storyView.invalidate();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            storyView.setDrawEnabled(true);
            storyView.invalidate();
        }
    };

    /**
     * Same binding as onFaceClick, but without refreshPreview. Called from setupFilter, so the
     * face tool is bound to the newly created deformFilter.
     */
    public final void resetToFace() {
        waistFilter.release();
        shoulderFilter.release();
        legFilter.release();
        hipFilter.release();

        faceSlimFilter.bind(storyView, imageView, deformFilter);
        faceSlimFilter.setMode(ToolMode.PRIMARY);
        storyView.setShapeMode(StoryView.ShapeMode.SHAPE_NONE);

        shapeMode = ShapeMode.FACE;
        findViewById(R.id.optionSecondary).setVisibility(View.VISIBLE);
        findViewById(R.id.optionTertiary).setVisibility(View.VISIBLE);

        ((CheckBox) findViewById(R.id.checkBoxFaceMode)).setChecked(false);
        highlightTool(R.id.icBodyShapeFace, R.id.txtFace);
        ((TextView) findViewById(R.id.txtFaceInfo)).setText(String.format(Locale.US, "%.2f", faceSlimFilter.getStrength()));
    }

    /**
     * Asks before leaving. Discard sets RESULT_CANCELED and calls the superclass back handling,
     * which finishes the activity; Cancel just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.txt_want_to_discard)
                .setPositiveButton(R.string.txt_btn_discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        setResult(RESULT_CANCELED);
                        BodyShapeTestActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton(R.string.txt_btn_cancel, null)
                .create().show();
    }

    /**
     * Order matters here: the filters must exist before the views wire listeners to them, and the
     * image loads last because its callbacks use both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_shape_test);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initFilters();
        initViews();
        loadImageAsync();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_save, menu);
        return true;
    }

    /**
     * The home arrow goes through the discard dialog, and the save errors listed on saveImage are
     * only printed. Every item, known or not, is reported as handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.menu_item_save_image) {
            try {
                saveImage();
            } catch (OutOfMemoryError | IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * getResultBitmap hands the rendered image to showBitmap, which makes it the displayed image.
     * The listed errors are printed and leave the preview as it was.
     */
    public final void refreshPreview() {
        try {
            imageView.getResultBitmap(this::showBitmap);
        } catch (OutOfMemoryError | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rendering path as refreshPreview, but it feeds saveBitmap. Its errors are left for
     * onOptionsItemSelected to catch.
     */
    public final void saveImage() throws OutOfMemoryError, IllegalArgumentException, NullPointerException {
        imageView.getResultBitmap(this::saveBitmap);
    }
}
