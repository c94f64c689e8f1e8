/*
 * Builds and edits a free-form collage of picked photos, then saves the whole canvas as one image
 * and opens a share screen with it. Each photo is a card in a CollageView over a background image,
 * with a sticker and text layer and an overlay image stacked above. Three lists (collagePaths,
 * sourcePaths, filterConfigs) hold one entry per card at the card's index, so every add, remove,
 * reorder and replace must touch them together. Tool taps set currentMode, swap a panel fragment
 * into one container and slide the bars with constraint changes; back press and the bottom bar
 * undo that. Filters run through an almost invisible GL view one card at a time, with currentIndex
 * and the progress bar keeping a single chain running.
 */
package com.solvenor.catcamera.freestyle;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.frame.BackgroundPanel;
import com.solvenor.catcamera.frame.EffectActivity;
import app.ui.OverlayFragment;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.photoeditor.TextInfo;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.FreeStyleToolsView;
import com.solvenor.catcamera.widget.ImageDetailToolsView;
import com.prineto.android.collageviews.CardView;
import com.prineto.android.collageviews.CollageView;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.StickerIconEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import io.reactivex.rxjava3.core.SingleEmitter;

import app.editor.StickerFragment;
import app.editor.ToolType;

import app.editor.ImageToolsFragment;
import app.collage.CardCallback;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

import app.ui.TextEditFragment;

import app.data2.AppHelper;
import app.data2.AssetLoader;
import app.data2.GridPositions;
import app.data2.ImageFileUtils;
import app.data2.LoadCallback;

import app.dialog.LoadingDialog;
import app.dialog.FontPickerDialog;

import app.base.BaseFragment;
import app.data2.FilterPresets;

import app.callback.DownloadCallback;

import com.solvenor.catcamera.adapter.filters.FilterAdapter;
import com.solvenor.catcamera.adapter.filters.FilterSelectListener;

/**
 * Implements every panel, bar and tool listener, so each panel reports its choices back here and
 * this activity owns all editing state.
 */
public class FreeStyleActivity extends BaseActivity implements FreeStyleToolsView.FreeStyleToolsListener, AspectRatioFragment.AspectRatioListener, BottomDetailBar.BottomDetailBarListener, OverlayFragment.OverlayListener, BackgroundPanel.BackgroundListener, StickerFragment.StickerSelectionListener, TextEditFragment.TextEditListener, ColorPickerFragment.ColorListener, ImageDetailToolsView.ImageDetailToolsListener, FilterSelectListener, FilterFragment.FilterStrengthListener {
    /**
     * Used as the startActivityForResult code on older systems and as the pendingRequest value for
     * the photo picker on Android 14 and later.
     */
    public static final int REQUEST_BACKGROUND_IMAGE = 1201;
    /**
     * Only ever stored in pendingRequest; on older systems the single-image replace goes through
     * pickImageLauncher instead.
     */
    public static final int REQUEST_REPLACE_IMAGE = 1202;
    /**
     * Event category passed to logItemEvent each time a tool is tapped.
     */
    public static final String FREE_STYLE_EVENT = "free_style_event";
    /**
     * Used both as a legacy request code and as a pendingRequest value, so onActivityResult and
     * handlePendingResult handle added images the same way.
     */
    public static final int REQUEST_ADD_IMAGES = 1200;
    public BackgroundPanel backgroundPanel;
    public FrameLayout collageContainer;
    public CollageView collageView;
    public FrameLayout containerLayout;
    public ConstraintLayout rootLayout;
    public Toolbar toolbar;
    public ImageView overlayImage;
    public FreeStyleToolsView toolsView;
    public LinearLayout bottomLayout;
    public BottomDetailBar bottomDetailBar;
    public OverlayFragment overlayPanel;
    public FilterFragment filterPanel;
    public LoadingDialog loadingDialog;
    public AspectRatioFragment ratioPanel;
    public StickerView stickerView;
    public StickerFragment stickerPanel;
    public TextEditFragment textPanel;
    public ColorPickerFragment borderPanel;
    public ImageToolsFragment toolsPanel;
    /**
     * Grid spots for the latest batch of images, filled by loadImagesAsync from the batch size;
     * addCellBitmap reads it by the image's index within that batch.
     */
    public List<Pair<Float, Float>> cellPositions;
    /**
     * Target width and height for every Glide load here. It is set again for each new batch, so
     * later loads use the size of the most recent batch.
     */
    public int cellSize;
    /**
     * Index of the card the filter chain is working on. It is written on worker threads and read
     * on the main thread when a filtered result comes back.
     */
    public int currentIndex;
    /**
     * Set when a filter or strength is chosen while the filter chain runs; see startFilterChain.
     */
    public boolean restartFilterChain;
    /**
     * Filter config the chain applies to every card; applyFilter sets it just before starting the
     * chain.
     */
    public String currentFilterConfig;
    public ImageGLSurfaceView glSurfaceView;
    public ProgressBar progressBar;
    public ImageView backgroundImage;
    /**
     * Result callback for single-card updates after a replace or crop; it stores the bitmap in
     * currentBitmap and puts it on the selected card.
     */
    public ImageGLSurfaceView.QueryResultBitmapCallback previewCallback;
    /**
     * Result callback used by the filter chain; it selects the card at currentIndex and moves the
     * chain on.
     */
    public ImageGLSurfaceView.QueryResultBitmapCallback selectionCallback;
    /**
     * Lets the native filter library load the image files a filter config names; registered
     * globally in setupContent.
     */
    public CGENativeLibrary.LoadImageCallback loadImageCallback;
    /**
     * One 300 ms bounds transition, shared by both constraint methods so the bars slide in the
     * same way each time.
     */
    public Transition changeBoundsTransition;
    /**
     * Scratch bitmap shared by the click handler, crop, replace and effect paths. Worker threads
     * write it and the main thread reads it, so these paths should not overlap.
     */
    public Bitmap currentBitmap;
    /**
     * Container size saved by the global layout listener; onRatioSelected fits the collage inside
     * it and onResetRatio restores it.
     */
    public float containerWidth;
    public float containerHeight;
    /**
     * Reused for every layout change; each use first clones the root layout's current constraints,
     * so earlier changes are not lost.
     */
    public final ConstraintSet constraintSet = new ConstraintSet();
    public final float overshootTension = 1.0f;
    /**
     * UNKNOWN means no tool panel is open. Back press, the bottom bar and sticker events read this
     * field to decide whether to close a panel first.
     */
    public ToolType currentMode = ToolType.UNKNOWN;
    /**
     * Parallel to fontNames: index i in both lists is the same font file. Both are filled once, on
     * the first font request.
     */
    public final ArrayList<Typeface> typefaces = new ArrayList<>();
    public final ArrayList<String> fontNames = new ArrayList<>();
    public boolean fontsLoaded = false;
    /**
     * collagePaths, sourcePaths and filterConfigs are indexed by collage cell position. Every add
     * path appends to all three in the same order, one entry per picked image, so the same index
     * means the same card in each list.
     */
    public final List<String> collagePaths = new ArrayList();
    public final List<String> sourcePaths = new ArrayList();
    public final List<String> filterConfigs = new ArrayList();
    /**
     * Starts true, so leaving straight away still asks about saving. A successful save, or
     * removing the last card, sets it to false.
     */
    public boolean hasUnsavedChanges = true;
    /**
     * -1 means no photo picker request is waiting. Set just before the Android 14 picker is
     * launched, then read and reset by handlePendingResult.
     */
    public int pendingRequest = -1;
    /**
     * Single-image picker for replacing the selected card's photo on older systems; results go to
     * onPickImagesResult.
     */
    public final ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onPickImagesResult(result));

    /**
     * Launches the crop screen for the selected card; results go to onCropResult.
     */
    public final ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onCropResult(result));

    /**
     * System photo picker used on Android 14 and later. Both multi and single picks arrive in
     * handlePendingResult, which uses pendingRequest to know why it was opened.
     */
    @RequiresApi(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public final MultiImagePicker photoPicker = new MultiImagePicker(this, list -> handlePendingResult(list));

    /**
     * Adds one empty entry per image so filterConfigs keeps the same length as the other two path
     * lists.
     */
    private void addEmptyFilterConfigs(List<Image> list) {
        for (int i = 0; i < list.size(); i++) {
            this.filterConfigs.add("");
        }
    }

    /**
     * Swaps the selected card's filter entry for config and keeps the list length. For example,
     * [a, b, c] with card 1 selected and config x becomes [a, x, c].
     */
    private void replaceFilterConfig(String config) {
        int selectedPosition = this.collageView.getSelectedPosition();
        this.filterConfigs.remove(selectedPosition);
        this.filterConfigs.add(selectedPosition, config);
    }

    /**
     * Applies one filter to every card. It builds the config string, writes a copy of it for each
     * card, then starts the chain that re-renders the cards one by one.
     */
    private void applyFilter(FilterItem filterItem) {
        // A filter with no bitmap name is defined by its config string alone; otherwise the config
        // is LUT_PREFIX plus that name, and the file is loaded through loadImageCallback.
        if (TextUtils.isEmpty(filterItem.getNameBitmap())) {
            this.currentFilterConfig = filterItem.getConfig();
        } else {
            this.currentFilterConfig = FilterPresets.LUT_PREFIX + filterItem.getNameBitmap();
        }
        // Clears the list and refills it with one identical entry per card, so three cards get
        // three copies of the new config and any per-card effect config is replaced.
        this.filterConfigs.clear();
        for (int i = 0; i < this.collagePaths.size(); i++) {
            this.filterConfigs.add(this.currentFilterConfig);
        }
        startFilterChain();
    }

    /**
     * Glide's blocking get() in loadImageForEffect needs a worker thread; an empty path only shows
     * a toast.
     */
    private void applyEffect(String effectFile) {
        if (TextUtils.isEmpty(effectFile)) {
            Toast.makeText(this, R.string.unable_to_apply_effect, Toast.LENGTH_SHORT).show();
        } else {
            new Thread(
                    () -> loadImageForEffect(effectFile)
            )
                    .start();
        }
    }

    /**
     * Default layout: toolbar pinned to the top, tool strip pinned to the bottom, and the detail
     * area's top tied to the parent's bottom so it sits just below the screen.
     */
    private void applyDefaultConstraints() {
        this.constraintSet.clone(this.rootLayout);
        this.constraintSet.clear(this.toolbar.getId(), ConstraintSet.BOTTOM);
        this.constraintSet.connect(this.toolbar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        this.constraintSet.clear(this.toolsView.getId(), ConstraintSet.TOP);
        this.constraintSet.connect(this.toolsView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        this.constraintSet.clear(this.bottomLayout.getId(), ConstraintSet.BOTTOM);
        this.constraintSet.connect(this.bottomLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // The delayed transition must start before applyTo, so the constraint change animates
        // instead of jumping.
        TransitionManager.beginDelayedTransition(this.rootLayout, this.changeBoundsTransition);
        this.constraintSet.applyTo(this.rootLayout);
    }

    /**
     * Panel layout, the reverse of applyDefaultConstraints: the toolbar's bottom goes to the
     * parent's top (pushing it above the screen), the tool strip drops below, and the detail area
     * rises to the bottom edge.
     */
    private void showToolsConstraints() {
        this.constraintSet.clone(this.rootLayout);
        this.constraintSet.clear(this.toolbar.getId(), ConstraintSet.TOP);
        this.constraintSet.connect(this.toolbar.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 10);
        this.constraintSet.clear(this.toolsView.getId(), ConstraintSet.BOTTOM);
        this.constraintSet.connect(this.toolsView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        this.constraintSet.clear(this.bottomLayout.getId(), ConstraintSet.TOP);
        this.constraintSet.connect(this.bottomLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        TransitionManager.beginDelayedTransition(this.rootLayout, this.changeBoundsTransition);
        this.constraintSet.applyTo(this.rootLayout);
    }

    /**
     * Removes any background image first, so the colour is not covered. The string must be a form
     * Color.parseColor accepts, such as the "#RRGGBB" values built in onBackgroundColorPicked.
     */
    private void setBackgroundColor(String color) {
        this.backgroundImage.setImageBitmap(null);
        this.backgroundImage.setBackgroundColor(Color.parseColor(color));
    }

    private void setBackgroundImage(Drawable drawable) {
        Glide.with(getApplicationContext()).load(drawable).into(this.backgroundImage);
    }

    /**
     * Fills fontNames and typefaces together from the font asset list. A null list returns and
     * leaves both lists empty, so the picker then shows no fonts.
     */
    private void loadFonts() {
        String[] fontFiles = AssetLoader.listFonts();
        if (fontFiles == null) {
            return;
        }
        for (String fontFile : fontFiles) {
            // The display name is the file name up to the last dot, so "Sans.ttf" becomes "Sans".
            this.fontNames.add(fontFile.substring(0, fontFile.lastIndexOf('.')));
            // Font files are read from the "fonts/" asset folder, which is the folder the listed
            // names are relative to.
            this.typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/" + fontFile));
        }
    }

    /**
     * Loads the overlay from its local file path; callers make sure it has been downloaded first.
     */
    private void showOverlay(Overlay overlay) {
        Glide.with(getApplicationContext()).load(ImageFileUtils.getOverlayPath(this, overlay)).into(this.overlayImage);
    }

    /**
     * Asset stickers are read from the asset stream at getFull(); others are decoded from their
     * downloaded file. If decoding fails, nothing is added and the user sees no error.
     */
    private void addStickerFromIcon(StickerIcon stickerIcon) {
        DrawableSticker drawableSticker = null;
        if (stickerIcon.isFromAssets()) {
            try {
                Drawable drawable = Drawable.createFromStream(getAssets().open(stickerIcon.getFull()), null);
                if (drawable != null) {
                    drawableSticker = new DrawableSticker(drawable);
                }
            } catch (IOException e) {
                // An unreadable asset only logs, and drawableSticker stays null, so the check
                // below skips the add.
                e.printStackTrace();
            }
        } else {
            Drawable drawable = Drawable.createFromPath(ImageFileUtils.getStickerPath(this, stickerIcon));
            if (drawable != null) {
                drawableSticker = new DrawableSticker(drawable);
            }
        }
        if (drawableSticker != null) {
            this.stickerView.addSticker(drawableSticker);
        }
    }

    /**
     * Takes the mode from the tools view's current type instead of a parameter, so the title and
     * currentMode both follow the tool the strip last reported.
     */
    private void updateTitle() {
        ToolType type = this.toolsView.getType();
        this.currentMode = type;
        this.bottomDetailBar.setTitle(type.getLocalizedLabel(this));
    }

    /**
     * Replaces whatever is in fragment_container, so only one panel shows at a time. commit() runs
     * the swap later on the main thread, not right away.
     */
    private void showPanel(BaseFragment baseFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, baseFragment);
        transaction.commit();
    }

    /**
     * Replaces the selected card's path. When no card is selected (position -1) or the index is
     * past the end, the list is left as it is.
     */
    public final void replaceCollagePath(String path) {
        int selectedPosition = this.collageView.getSelectedPosition();
        if (selectedPosition >= 0 && selectedPosition < this.collagePaths.size()) {
            this.collagePaths.remove(selectedPosition);
            this.collagePaths.add(selectedPosition, path);
        }
    }

    /**
     * Same bounds rule as replaceCollagePath. Crops and replacements write here, and the filter
     * chain and effect screen read their input from this list.
     */
    public final void replaceSourcePath(String path) {
        int selectedPosition = this.collageView.getSelectedPosition();
        if (selectedPosition >= 0 && selectedPosition < this.sourcePaths.size()) {
            this.sourcePaths.remove(selectedPosition);
            this.sourcePaths.add(selectedPosition, path);
        }
    }

    /**
     * Moves the selected card's entries in all three lists to the end, to match
     * bringSelectedToFront placing that card last. For example, paths [a, b, c] with card 0
     * selected become [b, c, a].
     */
    public final void moveSelectedToEnd() {
        int selectedPosition = this.collageView.getSelectedPosition();
        if (selectedPosition >= 0 && selectedPosition < this.collagePaths.size()) {
            String collagePath = this.collagePaths.get(selectedPosition);
            this.collagePaths.remove(selectedPosition);
            this.collagePaths.add(collagePath);
            String sourcePath = this.sourcePaths.get(selectedPosition);
            this.sourcePaths.remove(selectedPosition);
            this.sourcePaths.add(sourcePath);
            // The card's filter moves with it, so the lists keep one index per card.
            this.filterConfigs.add(this.filterConfigs.remove(selectedPosition));
        }
    }

    /**
     * Drops the removed card's entries, so the next cards keep their own paths and filters.
     */
    public final void removeCardPaths(int index) {
        if (index >= 0 && index < this.collagePaths.size()) {
            this.collagePaths.remove(index);
            this.sourcePaths.remove(index);
            this.filterConfigs.remove(index);
        }
    }

    /**
     * Clears the sticker selection first, so its frame and corner icons are not drawn into the
     * saved image. The whole collage container is saved at quality 100.
     */
    private void shareImage() {
        this.stickerView.unselectCurrentSticker();
        ImageFileUtils.saveViewToImage(this.collageContainer, 100, new LoadCallback() {
            @Override
            public void onSuccess(String path) {
                Toast.makeText(FreeStyleActivity.this, R.string.finish_save_image, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(FreeStyleActivity.this, ShareActivity.class);
                intent.putExtra("image_path", path);
                FreeStyleActivity.this.startActivity(intent);
                // After a successful save, back press leaves without the unsaved-changes prompt.
                FreeStyleActivity.this.hasUnsavedChanges = false;
            }

            @Override
            public void onFailure() {
                Toast.makeText(FreeStyleActivity.this, R.string.failed_save_image, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Handles results from the legacy album picker (add images, background image) and from the
     * effect screen. A result that is not OK or has no data is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // All three path lists are extended before the bitmaps load asynchronously, so each
        // loaded cell's index already has its entries.
        if (requestCode == REQUEST_ADD_IMAGES && resultCode == RESULT_OK && intent != null) {
            ArrayList<Image> images = intent.getParcelableArrayListExtra("images");
            collectCollagePaths(images);
            collectSourcePaths(images);
            addEmptyFilterConfigs(images);
            loadImagesAsync(images);
            this.collageView.requestLayout();
            this.currentMode = ToolType.UNKNOWN;
        } else if (requestCode == REQUEST_BACKGROUND_IMAGE && resultCode == RESULT_OK && intent != null) {
            // Only the first picked image is used as the background; it is loaded on a worker
            // thread because Glide's get() blocks.
            final List<Image> images = intent.getParcelableArrayListExtra("images");
            new Thread(
                    () -> loadDrawableAsync(images)
            )
                    .start();
            this.currentMode = ToolType.UNKNOWN;
        } else if (requestCode == 1001 && resultCode == RESULT_OK && intent != null) {
            String effectFile = intent.getStringExtra("effect_file");
            replaceFilterConfig(intent.getStringExtra("config_key"));
            applyEffect(effectFile);
        }
    }

    /**
     * Back press works in steps: first it closes an open tool panel, then it asks about unsaved
     * changes, and only then clears temp files and leaves.
     */
    @Override
    public void onBackPressed() {
        if (!this.currentMode.matches(ToolType.UNKNOWN)) {
            applyDefaultConstraints();
            // Sticker and text modes leave a sticker selected, so its frame is cleared along with
            // the panel.
            if (this.currentMode.matches(ToolType.STICKER_TYPE) || this.currentMode.matches(ToolType.TEXT_TYPE)) {
                this.stickerView.unselectCurrentSticker();
            }
            this.currentMode = ToolType.UNKNOWN;
        } else if (this.hasUnsavedChanges) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The positive button saves and shares, the negative one leaves and discards temp
            // files, and the neutral one only closes the dialog.
            builder.setTitle(R.string.warn_unsave_changes).setMessage(R.string.purchase_subscript_description)
                    .setPositiveButton(R.string.yes_confirm, (dialogInterface, which) -> confirmSave(dialogInterface, which))
                    .setNegativeButton(R.string.screen_title_back, (dialogInterface, which) -> exitWithoutSaving(dialogInterface, which))
                    .setNeutralButton(R.string.cancel, (dialogInterface, which) -> cancelDialog(dialogInterface, which));
            builder.create().show();
        } else {
            ImageFileUtils.clearTempFiles(this);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_style);
        // bindViews must run first, because setupToolbar and setupContent use the view fields it
        // fills. The transition and loading dialog must exist before any panel or download can use
        // them.
        bindViews();
        setupToolbar();
        this.changeBoundsTransition = createChangeBoundsTransition();
        this.loadingDialog = new LoadingDialog(this);
        setupContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_freestyle, menu);
        return true;
    }

    /**
     * Returns true for every item, including ones it does not handle, so no item is passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.action_share) {
            shareImage();
        }
        return true;
    }

    public void onFreeRatio() {
    }

    @Override
    public void onOverlayNone() {
        // Alpha 0 hides the overlay but keeps its image, so raising alpha later brings the same
        // overlay back.
        this.overlayImage.setImageAlpha(0);
    }

    @Override
    public void onOverlayAlphaChanged(int alpha) {
        this.overlayImage.setImageAlpha(alpha);
    }

    /**
     * A downloaded overlay shows at once. Otherwise it is fetched with a progress dialog, and only
     * on completion is it shown and marked in the panel; a network error shows a toast, while
     * other errors show the dialog's failed state.
     */
    @Override
    public void onOverlaySelected(Overlay overlay) {
        if (ImageFileUtils.isOverlayDownloaded(this, overlay)) {
            showOverlay(overlay);
        } else {
            ImageFileUtils.downloadOverlay(this, overlay, new DownloadCallback() {
                @Override
                public void onStart() {
                    FreeStyleActivity.this.loadingDialog.show();
                    FreeStyleActivity.this.loadingDialog.setThumbnail(overlay.getThumb());
                    FreeStyleActivity.this.loadingDialog.startLoading();
                }

                @Override
                public void onProgress(int percent) {
                    FreeStyleActivity.this.loadingDialog.updateProgress(percent);
                }

                @Override
                public void onComplete() {
                    FreeStyleActivity.this.loadingDialog.finishLoading();
                    FreeStyleActivity.this.showOverlay(overlay);
                    FreeStyleActivity.this.overlayPanel.setSelectedOverlay(overlay);
                }

                @Override
                public void onError(boolean networkError, String message) {
                    if (networkError) {
                        Toast.makeText(FreeStyleActivity.this, R.string.btn_failed_download, Toast.LENGTH_SHORT).show();
                    } else {
                        FreeStyleActivity.this.loadingDialog.showFailed();
                    }
                }
            });
        }
    }

    public void onFilterIntensityChanging(float intensity) {
    }

    /**
     * Border colour picker, always starting at white; the picked colour goes to
     * onBorderColorPicked.
     */
    @Override
    public void onConfirmed() {
        ColorPickerDialogBuilder.with(this).setTitle(R.string.dialog_title_chose_color).initialColor(Color.WHITE).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
                .setPositiveButton(R.string.ok, (dialogInterface, color, allColors) -> onBorderColorPicked(dialogInterface, color, allColors))
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> cancelBorderColorDialog(dialogInterface, which)).build().show();
    }

    @Override
    public void onColorSelected(String color) {
        this.collageView.setCardBorderColor(color);
    }

    @Override
    public void onStickerPicked(StickerIcon stickerIcon) {
        if (stickerIcon.isFromAssets() || ImageFileUtils.isStickerDownloaded(this, stickerIcon)) {
            addStickerFromIcon(stickerIcon);
        } else {
            ImageFileUtils.downloadSticker(this, stickerIcon, new DownloadCallback() {
                @Override
                public void onStart() {
                    FreeStyleActivity.this.loadingDialog.show();
                    FreeStyleActivity.this.loadingDialog.setThumbnail(stickerIcon.getThumb());
                    FreeStyleActivity.this.loadingDialog.startLoading();
                }

                @Override
                public void onProgress(int percent) {
                    FreeStyleActivity.this.loadingDialog.updateProgress(percent);
                }

                @Override
                public void onComplete() {
                    FreeStyleActivity.this.loadingDialog.finishLoading();
                    FreeStyleActivity.this.addStickerFromIcon(stickerIcon);
                }

                @Override
                public void onError(boolean networkError, String message) {
                    if (networkError) {
                        Toast.makeText(FreeStyleActivity.this, R.string.btn_failed_download, Toast.LENGTH_SHORT).show();
                    } else {
                        FreeStyleActivity.this.loadingDialog.showFailed();
                    }
                }
            });
        }
    }

    /**
     * Only works when the selected sticker is a TextSticker; any other sticker or none returns
     * early. The text is resized after the change so the sticker fits the new string.
     */
    @Override
    public void onTextChanged(String text) {
        TextSticker textSticker;

        Sticker currentSticker = this.stickerView.getCurrentSticker();
        if (!(currentSticker instanceof TextSticker)) {
            return;
        }
        textSticker = (TextSticker) currentSticker;
        textSticker.setText(text);
        this.stickerView.invalidate();
        textSticker.resizeText();
        this.stickerView.invalidate();
    }

    @Override
    public void onAlignmentChanged(Layout.Alignment alignment) {
        TextSticker textSticker;

        Sticker currentSticker = this.stickerView.getCurrentSticker();
        if (!(currentSticker instanceof TextSticker)) {
            return;
        }
        textSticker = (TextSticker) currentSticker;
        textSticker.setTextAlign(alignment);
        textSticker.resizeText();
        this.stickerView.invalidate();
    }

    @Override
    public void onTextBackgroundColorChange() {
        Sticker currentSticker = this.stickerView.getCurrentSticker();
        TextSticker textSticker;

        if (!(currentSticker instanceof TextSticker)) {
            return;
        }
        textSticker = (TextSticker) currentSticker;
        ColorPickerDialogBuilder.with(this).setTitle(R.string.dialog_title_chose_color).initialColor(textSticker.getTextBackgroundColor()).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
                .setPositiveButton(R.string.ok, (dialogInterface, color, allColors) -> onTextBackgroundColorPicked(textSticker, dialogInterface, color, allColors))
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> onTextBackgroundColorCancel(dialogInterface, which)).build().show();
    }

    /**
     * Adds a new text sticker with default settings, or a copy of the selected text sticker so it
     * keeps that sticker's style. The edit panel is built for the new sticker before it is added
     * to the view.
     */
    @Override
    public void onAddText() {
        TextSticker textSticker = createTextSticker();
        Sticker currentSticker = this.stickerView.getCurrentSticker();
        if (currentSticker instanceof TextSticker) {
            textSticker = TextSticker.copy(this, (TextSticker) currentSticker);
        }
        this.textPanel = TextEditFragment.newInstance(new TextInfo(textSticker));
        showPanel(this.textPanel);
        this.stickerView.addSticker(textSticker);
    }

    /**
     * Fonts load on the first request only; the flag stops later requests from appending the same
     * fonts again.
     */
    @Override
    public void onFontRequested() {
        TextSticker textSticker;

        Sticker currentSticker = this.stickerView.getCurrentSticker();
        if (!(currentSticker instanceof TextSticker)) {
            return;
        }
        textSticker = (TextSticker) currentSticker;
        if (!this.fontsLoaded) {
            loadFonts();
            this.fontsLoaded = true;
        }
        FontPickerDialog fontPickerDialog = new FontPickerDialog(this);
        fontPickerDialog.setTitle(R.string.text_font);
        // The sticker was picked when the dialog opened, so OK applies the font to that sticker
        // even if the selection changed meanwhile.
        fontPickerDialog.setFontList(this.fontNames, this.typefaces).setOnTypefaceSelectedListener(typeface -> onFontPreview(typeface))
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> onFontDialogCancel(dialogInterface, which))
                .setPositiveButton(R.string.ok,
                        (dialogInterface, which) -> onFontChosen(fontPickerDialog, textSticker, dialogInterface, which));
        fontPickerDialog.create().show();
    }

    @Override
    public void onItalicChanged() {
        TextSticker textSticker;

        Sticker currentSticker = this.stickerView.getCurrentSticker();
        if (!(currentSticker instanceof TextSticker)) {
            return;
        }
        textSticker = (TextSticker) currentSticker;
        // XOR flips only the italic bit, so a second click turns the style back off.
        textSticker.setTypefaceStyle(textSticker.getTypefaceStyle() ^ Typeface.ITALIC);
        textSticker.resizeText();
        this.stickerView.invalidate();
    }

    @Override
    public void onBoldChanged() {
        TextSticker textSticker;

        Sticker currentSticker = this.stickerView.getCurrentSticker();
        if (!(currentSticker instanceof TextSticker)) {
            return;
        }
        textSticker = (TextSticker) currentSticker;
        // XOR toggles the fake bold flag; clicking again removes it.
        textSticker.setPaintFlags(textSticker.getPaintFlags() ^ Paint.FAKE_BOLD_TEXT_FLAG);
        textSticker.resizeText();
        this.stickerView.invalidate();
    }

    @Override
    public void onUnderlineChanged() {
        TextSticker textSticker;

        Sticker currentSticker = this.stickerView.getCurrentSticker();
        if (!(currentSticker instanceof TextSticker)) {
            return;
        }
        textSticker = (TextSticker) currentSticker;
        // XOR toggles the underline flag, so repeated clicks alternate.
        textSticker.setPaintFlags(textSticker.getPaintFlags() ^ Paint.UNDERLINE_TEXT_FLAG);
        textSticker.resizeText();
        this.stickerView.invalidate();
    }

    @Override
    public void onStrikeChanged() {
        TextSticker textSticker;

        Sticker currentSticker = this.stickerView.getCurrentSticker();
        if (!(currentSticker instanceof TextSticker)) {
            return;
        }
        textSticker = (TextSticker) currentSticker;
        // XOR toggles the strike-through flag, so repeated clicks alternate.
        textSticker.setPaintFlags(textSticker.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
        textSticker.resizeText();
        this.stickerView.invalidate();
    }

    @Override
    public void onBackgroundColorPickerClick() {
        ColorPickerDialogBuilder.with(this).setTitle(R.string.dialog_title_chose_color).initialColor(Color.WHITE).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
                .setPositiveButton(R.string.ok, (dialogInterface, color, allColors) -> onBackgroundColorPicked(dialogInterface, color, allColors))
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> cancelBackgroundColorDialog(dialogInterface, which)).build().show();
    }

    /**
     * Tool handlers share one pattern: log the tap, then, only when not already in that mode, mark
     * changes, set the title, show that panel and slide the bars. Tapping the active tool again
     * only logs.
     */
    @Override
    public void onRatioSelected() {
        trackToolEvent("tool_ratio", "Tool Ratio");
        if (this.currentMode != ToolType.RATIO_TYPE) {
            this.hasUnsavedChanges = true;
            updateTitle();
            // The two flags set which bottom-bar buttons show; most panels show only the second,
            // while the sticker and tools panels show both.
            this.bottomDetailBar.setButtonsVisible(false, true);
            showPanel(this.ratioPanel);
            showToolsConstraints();
        }
    }

    @Override
    public void onBackgroundColorSelected(String color) {
        setBackgroundColor(color);
    }

    @Override
    public void onBackgroundSelected() {
        trackToolEvent("tool_background", "Tool Background");
        if (this.currentMode != ToolType.BACKGROUND_TYPE) {
            this.hasUnsavedChanges = true;
            updateTitle();
            this.bottomDetailBar.setButtonsVisible(false, true);
            showPanel(this.backgroundPanel);
            showToolsConstraints();
        }
    }

    /**
     * A downloaded background is decoded straight from its file. If that runs out of memory, the
     * error is only logged and the old background stays.
     */
    @Override
    public void onBackgroundSelected(Background background) {
        if (ImageFileUtils.isBackgroundDownloaded(this, background)) {
            try {
                setBackgroundImage(Drawable.createFromPath(ImageFileUtils.getBackgroundPath(this, background)));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } else {
            // On completion the background is decoded from the downloaded file and marked in the
            // panel; a network error shows a toast, while other errors show the dialog's failed
            // state.
            ImageFileUtils.downloadBackground(this, background, new DownloadCallback() {
                @Override
                public void onStart() {
                    FreeStyleActivity.this.loadingDialog.show();
                    FreeStyleActivity.this.loadingDialog.setThumbnail(background.getThumb());
                    FreeStyleActivity.this.loadingDialog.startLoading();
                }

                @Override
                public void onProgress(int percent) {
                    FreeStyleActivity.this.loadingDialog.updateProgress(percent);
                }

                @Override
                public void onComplete() {
                    FreeStyleActivity.this.loadingDialog.finishLoading();
                    FreeStyleActivity.this.setBackgroundImage(Drawable.createFromPath(ImageFileUtils.getBackgroundPath(FreeStyleActivity.this, background)));
                    FreeStyleActivity.this.backgroundPanel.setSelectedBackground(background);
                }

                @Override
                public void onError(boolean networkError, String message) {
                    if (networkError) {
                        Toast.makeText(FreeStyleActivity.this, R.string.btn_failed_download, Toast.LENGTH_SHORT).show();
                    } else {
                        FreeStyleActivity.this.loadingDialog.showFailed();
                    }
                }
            });
        }
    }

    /**
     * On Android 14 and later, pendingRequest marks the pick as a replacement before the system
     * picker opens. Older systems use the single album picker through pickImageLauncher.
     */
    @Override
    public void onChangePhotoSelected() {
        if (AppHelper.isAndroid14OrLater()) {
            this.pendingRequest = REQUEST_REPLACE_IMAGE;
            this.photoPicker.launchSingle();
            return;
        }
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", AlbumSelectActivity.TYPE_SINGLE);
        this.pickImageLauncher.launch(intent);
    }

    /**
     * On older systems the result comes back to onActivityResult with REQUEST_BACKGROUND_IMAGE; on
     * newer ones it comes to handlePendingResult.
     */
    @Override
    public void onBackgroundGalleryClick() {
        if (AppHelper.isAndroid14OrLater()) {
            this.pendingRequest = REQUEST_BACKGROUND_IMAGE;
            this.photoPicker.launchSingle();
            return;
        }
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", AlbumSelectActivity.TYPE_SINGLE);
        startActivityForResult(intent, REQUEST_BACKGROUND_IMAGE);
    }

    /**
     * Closes whatever is open: the text keyboard if in text mode, then the mode, bar layout, card
     * selection and sticker selection all go back to idle.
     */
    @Override
    public void onLeftClicked() {
        if (this.currentMode == ToolType.TEXT_TYPE) {
            if (this.textPanel != null) {
                this.textPanel.dismissKeyboardDelayed();
            }
        }
        this.currentMode = ToolType.UNKNOWN;
        applyDefaultConstraints();
        this.collageView.clearSelection();
        this.stickerView.unselectCurrentSticker();
    }

    /**
     * The right button does the same as the left one, since changes are applied as they are made
     * and there is nothing to confirm.
     */
    @Override
    public void onRightClicked() {
        onLeftClicked();
    }

    /**
     * Sends the selected card's source path, which is the crop output if the card was cropped. The
     * result comes back to onActivityResult under request 1001.
     */
    @Override
    public void onEffectSelected() {
        int selectedPosition = this.collageView.getSelectedPosition();
        if (selectedPosition < 0 || selectedPosition >= this.sourcePaths.size()) {
            Toast.makeText(this, R.string.unable_to_apply_effect, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, EffectActivity.class);
        intent.putExtra("image_path", this.sourcePaths.get(selectedPosition));
        startActivityForResult(intent, 1001);
    }

    /**
     * Crops from the card's collage path, the photo as first picked, while onCropResult only
     * changes sourcePaths. So each new crop starts again from the original photo.
     */
    @Override
    public void onCropSelected() {
        int selectedPosition = this.collageView.getSelectedPosition();
        if (selectedPosition >= 0 && selectedPosition < this.collagePaths.size()) {
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("image_path", this.collagePaths.get(selectedPosition));
            this.cropLauncher.launch(intent);
        } else {
            Toast.makeText(this, R.string.unable_to_load_this_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Entering text mode adds a fresh default text sticker each time and opens the edit panel on
     * it.
     */
    @Override
    public void onTextSelected() {
        trackToolEvent("tool_text", "Tool Text");
        if (this.currentMode != ToolType.TEXT_TYPE) {
            this.hasUnsavedChanges = true;
            updateTitle();
            this.bottomDetailBar.setButtonsVisible(false, true);
            TextSticker textSticker = createTextSticker();
            this.textPanel = TextEditFragment.newInstance(new TextInfo(textSticker));
            showPanel(this.textPanel);
            showToolsConstraints();
            this.stickerView.addSticker(textSticker);
        }
    }

    @Override
    public void onStickerSelected() {
        trackToolEvent("tool_sticker", "Tool Sticker");
        if (this.currentMode != ToolType.STICKER_TYPE) {
            this.hasUnsavedChanges = true;
            updateTitle();
            this.bottomDetailBar.setButtonsVisible(true, true);
            showPanel(this.stickerPanel);
            showToolsConstraints();
        }
    }

    @Override
    public void onOverlaySelected() {
        trackToolEvent("tool_overlay", "Tool Overlay");
        if (this.currentMode != ToolType.OVERLAY_TYPE) {
            this.hasUnsavedChanges = true;
            updateTitle();
            this.bottomDetailBar.setButtonsVisible(false, true);
            showPanel(this.overlayPanel);
            showToolsConstraints();
        }
    }

    @Override
    public void onFlipHorSelected() {
        this.collageView.flipSelectedHorizontally();
    }

    @Override
    public void onFlipVerSelected() {
        this.collageView.flipSelectedVertically();
    }

    @Override
    public void onRotateSelected() {
        this.collageView.rotateSelected();
    }

    /**
     * The lists are reordered before the view, so list order keeps matching card order once the
     * card is brought to the front.
     */
    @Override
    public void onToTopSelected() {
        moveSelectedToEnd();
        this.collageView.bringSelectedToFront();
        this.collageView.requestLayout();
    }

    @Override
    public void onBorderSelected() {
        trackToolEvent("tool_border", "Tool Border");
        if (this.currentMode != ToolType.BORDER_TYPE) {
            this.hasUnsavedChanges = true;
            updateTitle();
            this.bottomDetailBar.setButtonsVisible(false, true);
            showPanel(this.borderPanel);
            showToolsConstraints();
        }
    }

    /**
     * The change flag is set before the limit check. With nine cards the tool only shows a toast;
     * with, say, six cards the picker is asked for at most three more.
     */
    @Override
    public void onAddMoreSelected() {
        trackToolEvent("tool_add_more", "Tool Add More");
        if (this.currentMode != ToolType.ADD_MORE_TYPE) {
            this.hasUnsavedChanges = true;
            if (this.collageView.getCount() == 9) {
                Toast.makeText(this, R.string.limit_item, Toast.LENGTH_SHORT).show();
                return;
            }
            // The mode stays set while the picker is open; the add-image result handlers set it
            // back to UNKNOWN.
            this.currentMode = this.toolsView.getType();
            pickImages();
        }
    }

    public void onExtraTool() {
    }

    @Override
    public void onColorStrengthChanged(int width) {
        this.collageView.setCardBorderWidth(width);
    }

    @Override
    public void onFilterSelected() {
        trackToolEvent("tool_filter", "Tool Filter All");
        if (this.currentMode != ToolType.FILTER_TYPE) {
            this.hasUnsavedChanges = true;
            updateTitle();
            this.bottomDetailBar.setButtonsVisible(false, true);
            showPanel(this.filterPanel);
            showToolsConstraints();
        }
    }

    @Override
    public void onFilterClick(FilterAdapter filterAdapter, FilterItem filterItem, int position, View view) {
        selectFilter(filterItem, position);
    }

    /**
     * A filter with no bitmap name needs no download and is applied at once. Otherwise it is
     * applied right away if already downloaded, or after a download that also selects it in the
     * panel.
     */
    public void selectFilter(FilterItem filterItem, int position) {
        if (TextUtils.isEmpty(filterItem.getNameBitmap())) {
            applyFilter(filterItem);
            return;
        }
        if (ImageFileUtils.isFilterDownloaded(this, filterItem)) {
            applyFilter(filterItem);
        } else {
            ImageFileUtils.downloadFilter(this, filterItem, new DownloadCallback() {
                @Override
                public void onProgress(int percent) {
                    FreeStyleActivity.this.loadingDialog.updateProgress(percent);
                }

                @Override
                public void onStart() {
                    FreeStyleActivity.this.loadingDialog.show();
                    FreeStyleActivity.this.loadingDialog.setThumbnail(filterItem.getThumbnail());
                    FreeStyleActivity.this.loadingDialog.startLoading();
                }

                @Override
                public void onComplete() {
                    FreeStyleActivity.this.loadingDialog.finishLoading();
                    FreeStyleActivity.this.filterPanel.setSelectedFilter(position);
                    FreeStyleActivity.this.applyFilter(filterItem);
                }

                @Override
                public void onError(boolean networkError, String message) {
                    if (networkError) {
                        Toast.makeText(FreeStyleActivity.this, R.string.btn_failed_download, Toast.LENGTH_SHORT).show();
                    } else {
                        FreeStyleActivity.this.loadingDialog.showFailed();
                    }
                }
            });
        }
    }

    /**
     * Re-runs the filter chain with the current config. If a chain is already running,
     * startFilterChain only marks it to restart.
     */
    @Override
    public void onStrengthChanged(float strength) {
        startFilterChain();
    }

    /**
     * Starts the filter chain at index 0. While a chain runs (its progress bar shows), that chain
     * starts again from index 0 once its current cell is done, so one chain at a time uses
     * currentIndex and the GL view.
     */
    private void startFilterChain() {
        if (this.progressBar.getVisibility() == View.VISIBLE) {
            this.restartFilterChain = true;
            return;
        }
        // The progress bar's visibility is the running flag that startFilterChain checks, so it
        // must be shown before the first cell is loaded.
        this.progressBar.setVisibility(View.VISIBLE);
        loadFilterAsync(0);
    }

    @Override
    public void onTextColorChange() {
        TextSticker textSticker;

        Sticker currentSticker = this.stickerView.getCurrentSticker();
        if (!(currentSticker instanceof TextSticker)) {
            return;
        }
        textSticker = (TextSticker) currentSticker;
        // Reached only with a TextSticker, after the instanceof check above.
        if (textSticker == null) {
            return;
        }
        ColorPickerDialogBuilder.with(this).setTitle(R.string.dialog_title_chose_color).initialColor(textSticker.getTextColor()).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
                .setPositiveButton(R.string.ok, (dialogInterface, color, allColors) -> onTextColorPicked(textSticker, dialogInterface, color, allColors))
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> onTextColorCancel(dialogInterface, which)).build().show();
    }

    /**
     * Restores the size the layout listener last recorded, undoing any ratio.
     */
    @Override
    public void onResetRatio() {
        ViewGroup.LayoutParams layoutParams = this.collageContainer.getLayoutParams();
        layoutParams.width = (int) this.containerWidth;
        layoutParams.height = (int) this.containerHeight;
        this.collageContainer.setLayoutParams(layoutParams);
    }

    /**
     * Fits the ratio inside the saved container. For a 1080x1440 container (0.75), 16:9 (1.78 >=
     * 0.75) gives 1080 wide by 607 high, and 1:2 (0.5 < 0.75) gives 1440 high by 720 wide.
     */
    @Override
    public void onRatioSelected(int numerator, int denominator) {
        ViewGroup.LayoutParams layoutParams = this.collageContainer.getLayoutParams();
        float ratioWidth = numerator;
        float ratioHeight = denominator;
        float width = this.containerWidth;
        float height = this.containerHeight;
        if (ratioWidth / ratioHeight >= width / height) {
            layoutParams.width = (int) width;
            layoutParams.height = (int) (width * ratioHeight / ratioWidth);
        } else {
            layoutParams.height = (int) height;
            layoutParams.width = (int) (height * ratioWidth / ratioHeight);
        }
        this.collageContainer.setLayoutParams(layoutParams);
    }

    public void onToolsIdle() {
    }

    /**
     * Zooming is not one of this screen's card tools.
     */
    @Override
    public void onZoomInSelected() {
    }

    @Override
    public void onZoomOutSelected() {
    }

    /**
     * Opened by a card click. Unlike the tool handlers it does not log an event or mark unsaved
     * changes.
     */
    public void showToolsPanel() {
        ToolType toolType = ToolType.TOOLS_TYPE;
        if (!this.currentMode.matches(toolType)) {
            this.currentMode = toolType;
            this.bottomDetailBar.setTitle(toolType.getLocalizedLabel(this));
            this.bottomDetailBar.setButtonsVisible(true, true);
            showPanel(this.toolsPanel);
            showToolsConstraints();
        }
    }

    private void trackToolEvent(String key, String label) {
        logItemEvent(key, label, FREE_STYLE_EVENT);
    }

    /**
     * Cancels the unsaved-changes dialog and leaves the editor as it is.
     */
    public static void cancelDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }

    public static void cancelBorderColorDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }

    public static void cancelBackgroundColorDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }

    /**
     * The font picker's preview callback; choosing a font does nothing here until OK is pressed.
     */
    public static void onFontPreview(Typeface typeface) {
    }

    public static void onFontDialogCancel(DialogInterface dialogInterface, int which) {
    }

    public static void onTextBackgroundColorCancel(DialogInterface dialogInterface, int which) {
    }

    public static void onTextColorCancel(DialogInterface dialogInterface, int which) {
    }

    /**
     * Temp files are deleted before finish(), matching the plain exit path in onBackPressed.
     */
    public final void exitWithoutSaving(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        ImageFileUtils.clearTempFiles(this);
        finish();
    }

    /**
     * Saving goes through shareImage, so a confirmed save also opens the share screen when it
     * succeeds.
     */
    public final void confirmSave(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        shareImage();
    }

    /**
     * Masking with 0xffffff drops the alpha byte, and %06X pads to six hex digits, so 0xFF00FF00
     * becomes "#00FF00".
     */
    public final void onBorderColorPicked(DialogInterface dialogInterface, int color, Integer[] allColors) {
        this.collageView.setCardBorderColor(String.format("#%06X", 0xffffff & color));
    }

    public final void onBackgroundColorPicked(DialogInterface dialogInterface, int color, Integer[] allColors) {
        setBackgroundColor(String.format("#%06X", 0xffffff & color));
    }

    /**
     * If no font was selected in the dialog, the sticker keeps its current typeface.
     */
    public final void onFontChosen(FontPickerDialog fontPickerDialog, TextSticker textSticker, DialogInterface dialogInterface, int which) {
        Typeface typeface = fontPickerDialog.getSelectedTypeface();
        if (typeface == null) {
            return;
        }
        textSticker.setTypeface(typeface);
        this.stickerView.invalidate();
    }

    /**
     * Updates the sticker and the open text panel, so the panel's colour control shows the same
     * colour as the sticker.
     */
    public final void onTextBackgroundColorPicked(TextSticker textSticker, DialogInterface dialogInterface, int color, Integer[] allColors) {
        textSticker.setTextBackgroundColor(color);
        this.stickerView.invalidate();
        this.textPanel.setBackgroundColor(color);
    }

    public final void onTextColorPicked(TextSticker textSticker, DialogInterface dialogInterface, int color, Integer[] allColors) {
        textSticker.setTextColor(color);
        this.stickerView.invalidate();
        this.textPanel.setTextColor(color);
    }

    /**
     * Registers this activity as the tool strip's listener, so every tool tap comes to the
     * handlers above.
     */
    private void setupToolbar() {
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.toolsView.setOnFreeStyleToolsClickListener(this);
    }

    private void bindViews() {
        this.rootLayout = findViewById(R.id.root_layout);
        this.toolbar = findViewById(R.id.toolbar);
        this.containerLayout = findViewById(R.id.container_layout);
        this.collageContainer = findViewById(R.id.collage_container);
        this.backgroundImage = findViewById(R.id.image_background);
        this.collageView = findViewById(R.id.collage_view);
        this.toolsView = findViewById(R.id.free_style_tools);
        this.bottomLayout = findViewById(R.id.layout_bottom);
        this.bottomDetailBar = findViewById(R.id.bottom_detail_bar);
        this.overlayImage = findViewById(R.id.image_overlay);
        this.stickerView = findViewById(R.id.sticker_view);
        this.glSurfaceView = findViewById(R.id.gl_surface_view);
        this.progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * The starting photos come from the "list_image" extra. Their paths are recorded in all three
     * lists before the bitmaps load in the background. Each panel is created once here and reused
     * each time showPanel shows it.
     */
    private void setupContent() {
        ArrayList<Image> images = getIntent().getParcelableArrayListExtra("list_image");
        collectCollagePaths(images);
        collectSourcePaths(images);
        addEmptyFilterConfigs(images);
        loadImagesAsync(images);
        this.filterPanel = FilterFragment.newInstance();
        this.ratioPanel = AspectRatioFragment.newInstance();
        this.overlayPanel = OverlayFragment.newInstance();
        this.backgroundPanel = BackgroundPanel.newInstance();
        this.stickerPanel = StickerFragment.newInstance();
        this.borderPanel = ColorPickerFragment.newInstance();
        this.toolsPanel = ImageToolsFragment.newInstance(true);
        // The listener is never removed, so the saved container size follows every layout pass.
        this.containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateContainerSize());
        this.bottomDetailBar.setOnBottomDetailBarClickListener(this);
        this.overlayImage.setImageAlpha(0);
        // Starting border width of 8; the border panel's strength later overrides it.
        this.collageView.setCardBorderWidth(8);
        this.collageView.setCallback(new CardCallback() {
            @Override
            public void onCardClicked(CardView cardView) {
                // Stores the card's bitmap before selecting the card, so the tools panel opens
                // with this card's picture in currentBitmap.
                FreeStyleActivity.this.currentBitmap = cardView.getBitmap();
                FreeStyleActivity.this.collageView.setCardSelected(cardView);
                FreeStyleActivity.this.showToolsPanel();
            }

            @Override
            public void onCardRemoveRequested(CardView cardView) {
                // The card's index is read before removeCard, while the card is still in the list,
                // so the matching entries in the three lists are dropped at the right spot.
                FreeStyleActivity.this.removeCardPaths(FreeStyleActivity.this.collageView.cards.indexOf(cardView));
                FreeStyleActivity.this.collageView.removeCard(cardView);
                // When the last card goes, the layout and mode reset and the change flag clears,
                // so back press leaves without asking.
                if (FreeStyleActivity.this.collageView.getCount() == 0) {
                    FreeStyleActivity.this.applyDefaultConstraints();
                    FreeStyleActivity.this.currentMode = ToolType.UNKNOWN;
                    FreeStyleActivity.this.hasUnsavedChanges = false;
                }
            }
        });
        this.loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
            @Override
            public void loadImageOK(Bitmap bitmap, Object arg) {
                // Recycles the bitmap passed back once the library reports it has loaded it.
                bitmap.recycle();
            }

            @Override
            public Bitmap loadImage(String name, Object arg) {
                Log.i("libCGE_java", "Loading file: " + name);
                // Names from filter configs are resolved relative to the app's files directory; a
                // missing file or a read error returns null.
                File file = new File(FreeStyleActivity.this.getFilesDir(), name);
                if (file.exists()) {
                    try (FileInputStream in = new FileInputStream(file)) {
                        return BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        Log.e("libCGE_java", "Can not open file " + name);
                    }
                }
                return null;
            }
        };
        // The same callback goes to the filter panel and the native library, so both resolve
        // filter images from the same folder.
        this.filterPanel.setImageCallback(this.loadImageCallback);
        CGENativeLibrary.setLoadImageCallback(this.loadImageCallback, null);
        setupStickerView();
        setupGlView();
    }

    /**
     * Wraps loadFilterBitmap so processImageAsync can run it on the io scheduler and get the card
     * position back on the main thread.
     */
    public final Single<Integer> createImageObservable(final String path) {
        return Single.create(
                emitter ->
                        loadFilterBitmap(path, emitter)
        );
    }

    /**
     * Glide's get() blocks, so this must run off the main thread. Success is emitted only when a
     * cell is selected within filterConfigs and the bitmap has a positive size; otherwise neither
     * success nor error reaches the emitter.
     */
    public final void loadFilterBitmap(String path, SingleEmitter<Integer> emitter) throws Throwable {
        try {
            this.currentBitmap = Glide.with(this).asBitmap().load(path).submit(this.cellSize, this.cellSize).get();
            final int selectedPosition = this.collageView.getSelectedPosition();
            if (selectedPosition >= 0 && selectedPosition < this.filterConfigs.size()) {
                if (this.currentBitmap != null && this.currentBitmap.getWidth() > 0 && this.currentBitmap.getHeight() > 0) {
                    // The GL input must be set on the main thread before success is emitted, so
                    // applyFilterAt filters the newly loaded image.
                    runOnUiThread(
                            () -> deliverLoadedBitmap(emitter, selectedPosition)
                    );
                }
            }
        } catch (InterruptedException | ExecutionException | OutOfMemoryError | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
            // Load errors are wrapped in IllegalStateException; processImageAsync passes them to
            // ignoreError, which drops them.
            emitter.onError(new IllegalStateException(e.getMessage()));
        }
    }

    /**
     * Sets the GL view's input, then emits the position, so the subscriber filters the right image
     * with the right card's config.
     */
    public final void deliverLoadedBitmap(SingleEmitter<Integer> emitter, int position) {
        this.glSurfaceView.setImageBitmap(this.currentBitmap);
        emitter.onSuccess(position);
    }

    /**
     * Gives each sticker four corner icons: delete at top-left, zoom at bottom-right, horizontal
     * flip at top-right, and an edit icon at bottom-left that reopens its panel.
     */
    private void setupStickerView() {
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_close_white_18dp), BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_scale_white_18dp), BitmapStickerIcon.RIGHT_BOTTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_flip_white_18dp), BitmapStickerIcon.RIGHT_TOP);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        BitmapStickerIcon textIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.ics_text), BitmapStickerIcon.LEFT_BOTTOM);
        textIcon.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionUp(StickerView stickerView, MotionEvent motionEvent) {
                Sticker currentSticker = stickerView.getCurrentSticker();
                if (currentSticker instanceof TextSticker) {
                    FreeStyleActivity.this.currentMode = ToolType.TEXT_TYPE;
                    FreeStyleActivity.this.bottomDetailBar.setTitle(FreeStyleActivity.this.currentMode.getLocalizedLabel(FreeStyleActivity.this));
                    FreeStyleActivity.this.textPanel = TextEditFragment.newInstance(new TextInfo((TextSticker) currentSticker));
                    FreeStyleActivity.this.showPanel(FreeStyleActivity.this.textPanel);
                    FreeStyleActivity.this.showToolsConstraints();
                    stickerView.setSelected(true);
                } else if (stickerView.getCurrentSticker() instanceof DrawableSticker) {
                    FreeStyleActivity.this.currentMode = ToolType.STICKER_TYPE;
                    FreeStyleActivity.this.bottomDetailBar.setTitle(FreeStyleActivity.this.currentMode.getLocalizedLabel(FreeStyleActivity.this));
                    FreeStyleActivity.this.showPanel(FreeStyleActivity.this.stickerPanel);
                    FreeStyleActivity.this.showToolsConstraints();
                    stickerView.setSelected(true);
                }
            }

            @Override
            public void onActionDown(StickerView stickerView, MotionEvent motionEvent) {
            }

            @Override
            public void onActionMove(StickerView stickerView, MotionEvent motionEvent) {
            }
        });
        this.stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, textIcon));
        this.stickerView.setBackgroundColor(Color.TRANSPARENT);
        this.stickerView.setLocked(false);
        this.stickerView.setConstrained(true);
        this.stickerView.setDispatchToChild(false);
        this.stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onBackgroundTouched() {
                if (FreeStyleActivity.this.currentMode == ToolType.STICKER_TYPE) {
                    FreeStyleActivity.this.onBackPressed();
                }
            }

            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                if (FreeStyleActivity.this.currentMode == ToolType.STICKER_TYPE || FreeStyleActivity.this.currentMode == ToolType.TEXT_TYPE) {
                    FreeStyleActivity.this.onBackPressed();
                }
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                if (sticker instanceof DrawableSticker) {
                    FreeStyleActivity.this.currentMode = ToolType.STICKER_TYPE;
                } else if (sticker instanceof TextSticker) {
                    FreeStyleActivity.this.currentMode = ToolType.TEXT_TYPE;
                    FreeStyleActivity.this.bottomDetailBar.setTitle(FreeStyleActivity.this.currentMode.getLocalizedLabel(FreeStyleActivity.this));
                    FreeStyleActivity.this.textPanel = TextEditFragment.newInstance(new TextInfo((TextSticker) sticker));
                    FreeStyleActivity.this.showPanel(FreeStyleActivity.this.textPanel);
                    FreeStyleActivity.this.collageView.clearSelection();
                    FreeStyleActivity.this.showToolsConstraints();
                }
            }
        });
    }

    /**
     * Alpha 0 keeps the GL view on the layout but not visible, so it works only as the filter
     * renderer. Aspect-fit display keeps the full image in its view.
     */
    private void setupGlView() {
        this.glSurfaceView.setAlpha(0.0f);
        this.glSurfaceView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        this.selectionCallback = bitmap -> onFilteredCellReady(bitmap);
        this.previewCallback = bitmap -> onPreviewBitmapReady(bitmap);
    }

    /**
     * Runs when the GL view returns a filtered cell. The selection is set to currentIndex before
     * the bitmap is posted, so the main-thread step works on the cell that was just filtered. A
     * null result selects no cell, so that cell keeps its picture and the chain goes on.
     */
    public final void onFilteredCellReady(Bitmap bitmap) {
        // Runs before the main-thread post, so setSelectedBitmap in onCellBitmapLoaded targets the
        // card that was just filtered.
        this.collageView.setSelectedPosition(bitmap == null ? -1 : this.currentIndex);
        runOnUiThread(
                () -> onCellBitmapLoaded(bitmap)
        );
    }

    /**
     * A null result is ignored, so the card keeps its old picture.
     */
    public final void onPreviewBitmapReady(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        this.currentBitmap = bitmap;
        runOnUiThread(
                () -> refreshCollageWithCurrent()
        );
    }

    /**
     * The crop screen may return an empty path; that only shows a toast. Otherwise the crop is
     * loaded on a worker thread because Glide's get() blocks.
     */
    private void loadCroppedImage(String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, R.string.unable_to_load_this_image, Toast.LENGTH_SHORT).show();
        } else {
            new Thread(
                    () -> loadPreviewImage(path)
            )
                    .start();
        }
    }

    /**
     * Loads the new photo on the io scheduler, then runs applyFilterAt on the main thread with the
     * selected card's position. The subscription goes to addDisposables, and errors go to
     * ignoreError.
     */
    public final void processImageAsync(final String path) {
        addDisposables(createImageObservable(path).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                position -> applyFilterAt(position),
                throwable -> ignoreError(throwable)
        ));
    }

    /**
     * Re-filters only the replaced cell, using its own filterConfigs entry at full intensity. The
     * output goes to previewCallback, which stores it in currentBitmap.
     */
    public final void applyFilterAt(Integer position) throws Throwable {
        this.glSurfaceView.setFilterWithConfig(this.filterConfigs.get(position));
        this.glSurfaceView.setFilterIntensity(1.0f);
        this.glSurfaceView.getResultBitmap(this.previewCallback);
    }

    /**
     * Each card gets its own worker thread, because loadFilterImage blocks on Glide's get().
     */
    private void loadFilterAsync(final int index) {
        new Thread(
                () -> loadFilterImage(index)
        )
                .start();
    }

    /**
     * Filters one cell per call. It loads sourcePaths[index] at cellSize on a worker thread and
     * records index in currentIndex, because the shared selectionCallback has only that field to tell
     * which cell the result belongs to. Calls must therefore run one at a time; starting a second
     * chain before the first ends would overwrite currentIndex.
     */
    public final void loadFilterImage(int index) {
        try {
            // An index past the end (cards removed during the chain) throws
            // IndexOutOfBoundsException, which the catch below turns into a skipped cell.
            Bitmap bitmap = Glide.with(this).asBitmap().load(this.sourcePaths.get(index)).submit(this.cellSize, this.cellSize).get();
            this.currentIndex = index;
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                this.glSurfaceView.setImageBitmap(bitmap);
            }
            this.glSurfaceView.setFilterWithConfig(this.currentFilterConfig);
            this.glSurfaceView.setFilterIntensity(1.0f);
            this.glSurfaceView.getResultBitmap(this.selectionCallback);
        } catch (InterruptedException | ExecutionException | OutOfMemoryError | IllegalArgumentException | NullPointerException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            // A cell that can't be loaded (or is gone) is passed over, and the chain goes on.
            this.currentIndex = index;
            onFilteredCellReady(null);
        }
    }

    /**
     * Loads a cropped image and, on the main thread, filters it with the selected card's own
     * config. Errors show a toast on the main thread; no selection or an empty bitmap does
     * nothing.
     */
    public final void loadPreviewImage(String path) {
        try {
            this.currentBitmap = Glide.with(this).asBitmap().load(path).submit(this.cellSize, this.cellSize).get();
            final int selectedPosition = this.collageView.getSelectedPosition();
            if (selectedPosition > -1 && this.currentBitmap != null && this.currentBitmap.getWidth() > 0 && this.currentBitmap.getHeight() > 0) {
                runOnUiThread(
                        () -> showPreviewAt(selectedPosition)
                );
            }
        } catch (InterruptedException | ExecutionException | OutOfMemoryError | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
            // Toasts must be shown from the main thread
            runOnUiThread(
                    () -> Toast.makeText(this, R.string.unable_to_load_this_image, Toast.LENGTH_SHORT).show()
            );
        }
    }

    /**
     * Runs on the main thread; the result goes to previewCallback, which puts it on the selected
     * card.
     */
    public final void showPreviewAt(int position) {
        this.glSurfaceView.setImageBitmap(this.currentBitmap);
        this.glSurfaceView.setFilterWithConfig(this.filterConfigs.get(position));
        this.glSurfaceView.setFilterIntensity(1.0f);
        this.glSurfaceView.getResultBitmap(this.previewCallback);
    }

    /**
     * Puts currentBitmap on the selected card; used after an effect image loads.
     */
    public final void refreshCollage() {
        this.collageView.setSelectedBitmap(this.currentBitmap);
    }

    /**
     * One step of the chain: put the result on the selected card, then restart, stop or go on.
     * With three cards, index 0 and 1 move on to the next card, and index 2 (>= 3 - 1) ends the
     * chain, clears the selection and hides the progress bar.
     */
    public final void onCellBitmapLoaded(Bitmap bitmap) {
        this.collageView.setSelectedBitmap(bitmap);
        // A restart asked for while this cell was running starts over at card 0 with the newest
        // config, so every card ends with the last chosen filter.
        if (this.restartFilterChain) {
            this.restartFilterChain = false;
            loadFilterAsync(0);
            return;
        }
        // At or past the last index (cards removed meanwhile, or none left) the chain ends.
        if (this.currentIndex >= this.sourcePaths.size() - 1) {
            this.collageView.clearSelection();
            this.progressBar.setVisibility(View.GONE);
            return;
        }
        loadFilterAsync(this.currentIndex + 1);
    }

    public final void refreshCollageWithCurrent() {
        this.collageView.setSelectedBitmap(this.currentBitmap);
    }

    /**
     * Loads the effect screen's output and puts it on the selected card as it is, without running
     * it through the GL filter.
     */
    public final void loadImageForEffect(String path) {
        try {
            this.currentBitmap = Glide.with(this).asBitmap().load(path).submit(this.cellSize, this.cellSize).get();
            runOnUiThread(
                    () -> refreshCollage()
            );
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            // Toasts must be shown from the main thread
            runOnUiThread(
                    () -> Toast.makeText(this, R.string.unable_to_load_this_image, Toast.LENGTH_SHORT).show()
            );
        }
    }

    /**
     * An empty list does nothing. Positions and cell size come from this batch's count only, so
     * adding two photos to three lays out the two as a two-photo grid.
     */
    public final void loadImagesAsync(List<Image> list) {
        if (list.size() > 0) {
            this.cellPositions = GridPositions.getPositions(list.size());
            this.cellSize = GridPositions.getItemWidth(this, list.size());
            new Thread(
                    () -> loadCellBitmaps(list)
            )
                    .start();
        }
    }

    /**
     * Posts one card per image in list order, even when a load failed, in which case a null bitmap
     * is posted. All posts come from one thread, so the cards are added in order.
     */
    public final void loadCellBitmaps(List<Image> list) {
        for (int i = 0; i < list.size(); i++) {
            Bitmap bitmap = null;
            try {
                bitmap = Glide.with(this).asBitmap().load(list.get(i).path).submit(this.cellSize, this.cellSize).get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            final int index = i;
            final Bitmap loaded = bitmap;
            runOnUiThread(
                    () -> addCellBitmap(index, loaded, list)
            );
        }
    }

    /**
     * An index with no grid position adds no card. The layout is requested once, after the batch's
     * last image.
     */
    public final void addCellBitmap(int index, Bitmap bitmap, List<Image> list) {
        if (index < this.cellPositions.size()) {
            this.collageView.addCard(bitmap, this.cellPositions.get(index).first, this.cellPositions.get(index).second);
        }
        if (index == list.size() - 1) {
            this.collageView.requestLayout();
        }
    }

    /**
     * Asks for at most nine minus the current card count. If no picker activity exists, the error
     * is only logged and pendingRequest stays set.
     */
    @RequiresApi(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public final void launchPhotoPicker() {
        try {
            this.pendingRequest = REQUEST_ADD_IMAGES;
            this.photoPicker.launch(9 - this.collageView.getCount());
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Android 14 and later use the system photo picker; older systems use the album picker in
     * multi-select mode with the same nine-card limit.
     */
    public final void pickImages() {
        if (AppHelper.isAndroid14OrLater()) {
            launchPhotoPicker();
            return;
        }
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", AlbumSelectActivity.TYPE_MULTIPLE);
        intent.putExtra("limit", 9 - this.collageView.getCount());
        startActivityForResult(intent, REQUEST_ADD_IMAGES);
    }

    /**
     * Appends one path per image in list order; it must run with collectSourcePaths and
     * addEmptyFilterConfigs so the three lists keep the same length.
     */
    public final void collectCollagePaths(List<Image> list) {
        for (int i = 0; i < list.size(); i++) {
            this.collagePaths.add(list.get(i).path);
        }
    }

    /**
     * Starts as the picked path; crops and replacements later overwrite the entry at the card's
     * index.
     */
    public final void collectSourcePaths(List<Image> list) {
        for (int i = 0; i < list.size(); i++) {
            this.sourcePaths.add(list.get(i).path);
        }
    }

    /**
     * Runs on a worker thread for the photo picker path and uses only the first image, loaded at
     * cellSize, as the background.
     */
    public final void loadDrawableList(ArrayList<Image> images) {
        try {
            final Drawable drawable = Glide.with(this).asDrawable().load(images.get(0).path).submit(this.cellSize, this.cellSize).get();
            runOnUiThread(
                    () -> this.setBackgroundFromDrawable(drawable)
            );
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same load as loadDrawableList, for the legacy background result in onActivityResult.
     */
    public final void loadDrawableAsync(List<Image> list) {
        try {
            final Drawable drawable = Glide.with(this).asDrawable().load(list.get(0).path).submit(this.cellSize, this.cellSize).get();
            runOnUiThread(
                    () -> applyBackgroundDrawable(drawable)
            );
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every global layout pass, so the saved size follows the container's latest
     * measured width and height.
     */
    public final void updateContainerSize() {
        this.containerWidth = this.containerLayout.getWidth();
        this.containerHeight = this.containerLayout.getHeight();
    }

    /**
     * A 300 ms bounds change. overshootTension (1.0) is used as the anticipate/overshoot tension.
     */
    private Transition createChangeBoundsTransition() {
        Transition transition = new ChangeBounds();
        transition.setDuration(300L);
        transition.setInterpolator(new AnticipateOvershootInterpolator(this.overshootTension));
        return transition;
    }

    /**
     * Defaults for a new text sticker: localized default text, centred, default text colour, and
     * normal style.
     */
    @NonNull
    private TextSticker createTextSticker() {
        TextSticker textSticker = new TextSticker(this);
        textSticker.setText(getString(R.string.default_text));
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.setTextColor(ContextCompat.getColor(this, R.color.default_text));
        textSticker.setTypefaceStyle(Typeface.NORMAL);
        textSticker.resizeText();
        return textSticker;
    }

    /**
     * Legacy single replace: both paths for the selected card are set to the new photo, then it is
     * loaded and filtered with that card's own config.
     */
    public final void onPickImagesResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK && activityResult.getData() != null) {
            List<Image> images = activityResult.getData().getParcelableArrayListExtra("images");
            if (images != null) {
                String path = images.get(0).path;
                replaceCollagePath(path);
                replaceSourcePath(path);
                processImageAsync(path);
            }
        }
    }

    /**
     * Only the source path changes, so the card's collage path still points at the original photo
     * for later crops.
     */
    public final void onCropResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK && activityResult.getData() != null) {
            String cropFilePath = activityResult.getData().getStringExtra("crop_file_path");
            replaceSourcePath(cropFilePath);
            loadCroppedImage(cropFilePath);
        }
    }

    /**
     * Routes a photo picker result by the request that opened it. An empty pick or no pending
     * request is ignored. The finally block clears pendingRequest even if a branch throws, so a
     * later pick is not routed to the old request.
     */
    public final void handlePendingResult(ArrayList<Image> images) {
        if (images.isEmpty() || this.pendingRequest == -1) {
            return;
        }
        try {
            switch (this.pendingRequest) {
                // Same steps as the legacy add in onActivityResult: extend all three lists, then
                // load the bitmaps.
                case REQUEST_ADD_IMAGES:
                    collectCollagePaths(images);
                    collectSourcePaths(images);
                    addEmptyFilterConfigs(images);
                    loadImagesAsync(images);
                    this.collageView.requestLayout();
                    this.currentMode = ToolType.UNKNOWN;
                    break;
                case REQUEST_BACKGROUND_IMAGE:
                    new Thread(
                            () -> loadDrawableList(images)
                    )
                            .start();
                    this.currentMode = ToolType.UNKNOWN;
                    break;
                case REQUEST_REPLACE_IMAGE:
                    String path = images.get(0).path;
                    replaceCollagePath(path);
                    replaceSourcePath(path);
                    processImageAsync(path);
                    break;
            }
        } finally {
            this.pendingRequest = -1;
        }
    }

    public final void applyBackgroundDrawable(Drawable drawable) {
        setBackgroundImage(drawable);
    }

    /**
     * Drop-in error handler for processImageAsync; a failed replace leaves the card's old bitmap
     * in place.
     */
    public static void ignoreError(Throwable throwable) throws Throwable {
    }

    public final void setBackgroundFromDrawable(Drawable drawable) {
        setBackgroundImage(drawable);
    }
}
