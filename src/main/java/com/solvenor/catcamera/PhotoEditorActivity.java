/*
 * Hosts a single-image editor. Filters render through a GL surface into a zoomable PhotoView,
 * while stickers, text, brush strokes, an overlay and a blurred or coloured background sit in
 * layered views inside canvasContainer. selectTool opens one fragment panel and sets currentMode,
 * and resetTool closes it. Filter and overlay tools edit working fields that commitEdit copies
 * into buffered twins, and discardEdit restores them through applyFilterPreview. Transforms build
 * editedBitmap from cachedBitmap and reach baseBitmap only through saveTransformState. Downloads
 * for filters, overlays, stickers and backgrounds share loadingDialog.
 */
package com.solvenor.catcamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.github.chrisbanes.photoview.PhotoView;
import com.raed.drawingview.DrawingView;
import com.raed.drawingview.brushes.BrushSettings;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.frame.BackgroundPanel;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.freestyle.AspectRatioFragment;
import com.solvenor.catcamera.photoeditor.TextInfo;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.PhotoEditorToolsView;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import app.dialog.FontPickerDialog;
import app.dialog.LoadingDialog;

import app.callback.DownloadCallback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaopo.flying.sticker.FlipHorizontallyEvent;

import app.editor.ToolType;

import app.ui.AlphaFragment;
import app.ui.BrushFragment;
import app.ui.FilterFragment;
import app.ui.OverlayFragment;
import app.ui.StickerFragment;
import app.ui.TextEditFragment;
import app.ui.TransformFragment;

import app.display.DisplayHelper;
import app.data2.FilterPresets;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.Target;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

import app.editor.TransformType;

import app.data2.AssetLoader;
import app.data2.ImageFileUtils;
import app.data2.LoadCallback;

public class PhotoEditorActivity extends BaseActivity implements PhotoEditorToolsView.PhotoEditorToolsListener,
        BrushFragment.BrushListener, TextEditFragment.TextEditListener, OverlayFragment.OverlayListener,
        FilterFragment.FilterListener, TransformFragment.TransformListener, StickerFragment.StickerListener,
        BackgroundPanel.BackgroundListener, AspectRatioFragment.AspectRatioListener, AlphaFragment.AlphaListener {
    /**
     * Event key that trackToolEvent forwards with each tool event.
     */
    public static final String EVENT_KEY = "photo_editor_event";
    /**
     * Request code for the album picker opened by onAlbumClick; onActivityResult matches it to
     * read the chosen images, while the crop screen uses the literal 1000 instead.
     */
    public static final int REQUEST_ALBUM = 1010;

    // UI references
    public ImageGLSurfaceView glSurfaceView; // filters
    public ImageView imageView; // background image
    public StickerView stickerView; // stickers / text
    public DrawingView drawingView; // brush strokes
    public ImageView overlayImageView; // overlay images
    public FrameLayout canvasContainer; // holds gl/sticker/brush/overlay views

    public PhotoEditorToolsView toolsView;
    public PhotoView photoView;
    public BottomDetailBar bottomBar;
    public ProgressBar progressBar;
    public ConstraintLayout optionsLayout;
    public LinearLayout bottomLayout;
    public Toolbar toolbar;
    public ConstraintLayout toolsContainer;
    public FrameLayout containerLayout;
    public ConstraintLayout topLayout;

    // tool fragments
    public StickerFragment stickerPanel;
    public BrushFragment brushPanel;
    public FilterFragment filterPanel;
    public TextEditFragment textPanel;
    public TransformFragment transformPanel;
    public OverlayFragment overlayPanel;
    public StickerFragment manStickerPanel;
    public StickerFragment womenStickerPanel;
    public BackgroundPanel backgroundPanel;
    public AlphaFragment alphaPanel;
    public AspectRatioFragment ratioPanel;

    /**
     * Reused by showToolsPanel, which clones toolsContainer's current constraints into it before
     * each change, so edits from an earlier call never carry over.
     */
    public final ConstraintSet constraintSet = new ConstraintSet();

    // editing state
    public List<Image> imageList;

    /**
     * The open tool, or null when none is open; onBackPressed, discardEdit, commitEdit and
     * resetTool all branch on it.
     */
    public ToolType currentMode;

    /**
     * Shared progress dialog for every resource download: onStart shows it, onProgress updates it,
     * and onComplete or an onError with error false closes it.
     */
    public LoadingDialog loadingDialog;
    // base bitmap the filters are applied to
    public Bitmap baseBitmap;

    // source of the blurred background
    public Bitmap originalBitmap;

    // bitmap shown while editing
    public Bitmap editedBitmap;
    // source for transform operations
    public Bitmap cachedBitmap;

    /**
     * Size of containerLayout captured once by onLayoutReady; layoutContainer and
     * fitContainerToImage fit the canvas inside these bounds, so both are 0 until the first layout
     * pass.
     */
    public int containerWidth;
    public int containerHeight;

    public Bitmap thumbnailBitmap; // thumbnail used for filter previews
    public CircularProgressDrawable loadingIndicator;

    // overlay configuration and state
    public Overlay overlay;
    /**
     * Opacity of the shown overlay, from 0 to 1. onOverlayAlphaChanged maps slider 51 to 0.2.
     */
    public float overlayAlpha;
    /**
     * Whether an overlay is currently shown. showOverlay sets it, onOverlayAlphaReset clears it
     * and applyFilterPreview puts back the committed state.
     */
    public boolean overlayEnabled;

    /**
     * Committed overlay state that applyFilterPreview restores. Only initFromIntent and
     * saveOverlayState write these three fields.
     */
    public Overlay bufferedOverlay;
    public float bufferedOverlayAlpha;
    public boolean bufferedOverlayEnabled;

    /**
     * Working filter config and intensity that the filter tool edits; the buffered pair holds the
     * committed values that applyFilterPreview restores and filterChanged compares against.
     */
    public String filterConfig;
    public float filterIntensity;

    public float bufferedFilterIntensity;
    public String bufferedFilterConfig;

    /**
     * Blur amount appended to the blur config for every background render; onEffectIntensityChange
     * updates it, and the default of 1 is used until then.
     */
    public float blendAmount = 1.0f;

    /**
     * Whether the open tool has edits to confirm on back. selectTool clears it, checkToolChanged
     * recomputes it for filter, overlay and transform, markBrushChanged sets it for the brush, and
     * commitEdit clears it.
     */
    public boolean hasPendingChanges;
    /**
     * Fonts are listed from assets on first use only; see onFontRequested.
     */
    public boolean fontLoaded;

    /**
     * Parallel lists filled by loadFonts: entry i of fontNames is the display name for the
     * typeface at index i of fontList.
     */
    public final ArrayList<Typeface> fontList = new ArrayList<>();
    public final ArrayList<String> fontNames = new ArrayList<>();

    /**
     * Created fresh by onTransformSelected and passed to the flip and rotate helpers;
     * transformChanged reports a change when matrix no longer equals originMatrix.
     */
    public Matrix matrix;
    public Matrix originMatrix;
    /**
     * Set when a crop result loads, so transformChanged reports a change even while the matrix is
     * untouched; onTransformSelected clears it.
     */
    public boolean imageCroppedInTransform;

    /**
     * Registered with CGENativeLibrary in initFromIntent. The library calls loadImage with a name,
     * which is resolved against the app's files directory; a missing or unreadable file gives
     * null.
     */
    public CGENativeLibrary.LoadImageCallback imageLoadCallback = new CGENativeLibrary.LoadImageCallback() {

        @Override
        public Bitmap loadImage(String name, Object arg) {
            Log.i("libCGE_java", "Loading file: " + name);
            File file = new File(getFilesDir(), name);
            if (file.exists()) {
                try (FileInputStream is = new FileInputStream(file)) {
                    return BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    Log.e("libCGE_java", "Can not open file " + name);
                    return null;
                }
            } else {
                return null;
            }

        }

        @Override
        public void loadImageOK(Bitmap bmp, Object arg) {
            Log.i("libCGE_java", "Loading bitmap over, you can choose to recycle or cache");
            // The bitmap handed over here is recycled rather than cached, so each later request
            // for a named image decodes the file again.
            bmp.recycle();
        }
    };
    /**
     * Thumbnail previews in the same order as the FilterItem list that renderBitmaps last rendered
     * in full.
     */
    public List<Bitmap> filterThumbnails = new ArrayList<>();
    /**
     * Set only after renderBitmaps has rendered a whole list; later calls then return
     * filterThumbnails without rendering again.
     */
    public boolean filterThumbnailsRendered;

    public boolean isFirst = true; //flag for first time layout
    /**
     * Aspect ratio last chosen in the ratio panel, starting at 1:1; onLayoutReady uses it for the
     * first layout, and onFitToggled restores it when fit mode is switched off.
     */
    public int ratioWidth = 1;
    public int ratioHeight = 1;

    /**
     * Registers the image callback, reads the picked images, shows the first path in photoView at
     * once, then resets the editing state to its defaults. A null list shows a message and
     * finishes the activity; only index 0 of the list is ever used.
     */
    private void initFromIntent() {
        CGENativeLibrary.setLoadImageCallback(imageLoadCallback, null);
        String filePath;
        imageList = getIntent().getParcelableArrayListExtra("list_image");
        if (imageList == null) {
            Toast.makeText(this, getString(R.string.msg_no_image), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        filePath = imageList.get(0).path;

        Glide.with(getApplicationContext())
                .load(filePath)
                .into(photoView);

        // Pinch zoom is limited to between half and four times the fitted size.
        photoView.setMaximumScale(4f);
        photoView.setMinimumScale(0.5f);

        hasPendingChanges = false;
        bufferedOverlayEnabled = false;
        bufferedOverlay = null;
        // Buffered overlay alpha starts at 0.5 and both filter intensities at 0.5; initEditor,
        // which onCreate runs next, then sets bufferedFilterIntensity to 1.
        bufferedOverlayAlpha = .5f;
        overlayEnabled = false;
        bufferedFilterConfig = "";
        filterConfig = "";
        fontLoaded = false;
        filterIntensity = .5f;
        bufferedFilterIntensity = .5f;
        filterThumbnailsRendered = false;

    }

    /**
     * Uses the layout's toolbar as the action bar and shows the up arrow, which
     * onOptionsItemSelected routes to onBackPressed.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Must run before anything in onCreate touches a view field, since those references stay null
     * until this assigns them.
     */
    private void findViews() {
        glSurfaceView = findViewById(R.id.gl_surface_view);
        imageView = findViewById(R.id.image_background);
        stickerView = findViewById(R.id.sticker_view);
        drawingView = findViewById(R.id.drawing_view);
        overlayImageView = findViewById(R.id.image_overlay);
        canvasContainer = findViewById(R.id.canvas_container);
        containerLayout = findViewById(R.id.frame_container);
        progressBar = findViewById(R.id.progress_bar);
        topLayout = findViewById(R.id.editor_layout);
        toolsContainer = findViewById(R.id.tools_container);
        bottomLayout = findViewById(R.id.bottom_layout);
        toolsView = findViewById(R.id.photo_editor_tools);
        photoView = findViewById(R.id.photo_view);
        toolbar = findViewById(R.id.toolbar);
        bottomBar = findViewById(R.id.bottom_detail_bar);
        optionsLayout = findViewById(R.id.options_layout);
    }

    /**
     * Wires the editor widgets and creates the tool panels that last for the whole session. The GL
     * surface's creation callback triggers loadSourceImage, so the image enters the GL pipeline
     * only once the surface exists. The text and alpha panels are built each time they open, and
     * backgroundPanel only after ImageLoadListener has the image.
     */
    private void initEditor() {
        filterConfig = "";
        bufferedFilterConfig = "";
        bufferedFilterIntensity = 1f;
        glSurfaceView.setSurfaceCreatedCallback(this::loadSourceImage);
        setupStickers();
        // Undo and redo stay off until brush mode turns them on; resetTool turns them off again.
        drawingView.setUndoAndRedoEnable(false);
        bottomBar.setActionVisible(true);
        bottomBar.setOnBottomDetailBarClickListener(bottomBarListener);
        toolsView.setOnPhotoEditorToolsClickListener(this);

        brushPanel = BrushFragment.newInstance();
        overlayPanel = OverlayFragment.newInstance();
        filterPanel = FilterFragment.newInstance();
        transformPanel = TransformFragment.newInstance();
        // one sticker panel per category
        stickerPanel = StickerFragment.newInstance(StickerFragment.MODE_BUILTIN);
        manStickerPanel = StickerFragment.newInstance(StickerFragment.MODE_MAN);
        womenStickerPanel = StickerFragment.newInstance(StickerFragment.MODE_WOMEN);
        ratioPanel = AspectRatioFragment.newInstance(false);
        ratioPanel.setSelectedIndex(1);

    }

    /**
     * Sets up the sticker icons and the sticker operation listener.
     */
    public final void setupStickers() {
        // Four corner icons: top left deletes, bottom right scales, top right flips horizontally,
        // and bottom left runs the edit handler below.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_close_white_18dp), BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_scale_white_18dp), BitmapStickerIcon.RIGHT_BOTTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, com.xiaopo.flying.sticker.R.drawable.sticker_ic_flip_white_18dp), BitmapStickerIcon.RIGHT_TOP);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        BitmapStickerIcon editIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_edit_sticker), BitmapStickerIcon.LEFT_BOTTOM);
        editIcon.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionDown(StickerView view, MotionEvent event) {
            }

            @Override
            public void onActionUp(StickerView view, MotionEvent event) {
                // Opens an editor only when no tool is active, so the edit icon does nothing
                // inside a running tool. Text stickers open the text panel. Picture stickers open
                // the alpha panel, seeded from the sticker's getDrawable().getAlpha().
                Sticker currentSticker = view.getCurrentSticker();
                if (currentMode == null) {
                    if (currentSticker instanceof TextSticker) {
                        currentMode = ToolType.TEXT_TYPE;
                        bottomBar.setTitle(R.string.tool_text);
                        bottomBar.setButtonsVisible(false, true);
                        hasPendingChanges = false;
                        textPanel = TextEditFragment.newInstance(new TextInfo((TextSticker) currentSticker));
                        showFragment(textPanel);
                        optionsLayout.setVisibility(View.GONE);
                        showToolsPanel(true);
                    } else if (currentSticker instanceof DrawableSticker) {
                        currentMode = ToolType.TRANSPARENT_STICKER_TYPE;
                        bottomBar.setTitle(currentMode.getLocalizedLabel(PhotoEditorActivity.this));
                        bottomBar.setButtonsVisible(false, true);
                        hasPendingChanges = false;
                        alphaPanel = AlphaFragment.newInstance(currentSticker.getDrawable().getAlpha());
                        showFragment(alphaPanel);
                        optionsLayout.setVisibility(View.GONE);
                        showToolsPanel(true);
                    }
                }
            }

            @Override
            public void onActionMove(StickerView view, MotionEvent event) {
            }
        });
        stickerView.setIcons(Arrays.asList(new BitmapStickerIcon[]{deleteIcon, zoomIcon, flipIcon, editIcon}));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        // This is the non-brush state: selectTool turns child dispatch on for the brush, and
        // resetTool turns it off again.
        stickerView.setDispatchToChild(false);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onBackgroundTouched() {
                // A tap on empty canvas closes the open tool, but brush mode stays open.
                if (currentMode != ToolType.BRUSH_TYPE) {
                    resetTool();
                }
                if (currentMode == ToolType.TEXT_TYPE) {
                    PhotoEditorActivity.this.onBackPressed();
                } else if (currentMode == ToolType.STICKER_TYPE) {
                    PhotoEditorActivity.this.onBackPressed();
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
                // Deleting any sticker closes whatever tool is open.
                resetTool();
                if (currentMode == ToolType.TEXT_TYPE) {
                    PhotoEditorActivity.this.onBackPressed();
                } else if (currentMode == ToolType.STICKER_TYPE) {
                    PhotoEditorActivity.this.onBackPressed();
                }
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // Unlike the edit icon, a click switches panels even while another tool is open,
                // replacing its fragment without running commitEdit or discardEdit.
                if (sticker instanceof TextSticker) {
                    currentMode = ToolType.TEXT_TYPE;
                    bottomBar.setTitle(R.string.tool_text);
                    bottomBar.setButtonsVisible(false, true);
                    hasPendingChanges = false;
                    textPanel = TextEditFragment.newInstance(new TextInfo((TextSticker) sticker));
                    showFragment(textPanel);
                    optionsLayout.setVisibility(View.GONE);
                    showToolsPanel(true);
                } else if (sticker instanceof DrawableSticker) {
                    currentMode = ToolType.TRANSPARENT_STICKER_TYPE;
                    bottomBar.setTitle(currentMode.getLocalizedLabel(PhotoEditorActivity.this));
                    bottomBar.setButtonsVisible(false, true);
                    hasPendingChanges = false;
                    // The alpha panel starts from the drawable's current alpha, so its control
                    // matches the sticker.
                    alphaPanel = AlphaFragment.newInstance(sticker.getDrawable().getAlpha());
                    showFragment(alphaPanel);
                    optionsLayout.setVisibility(View.GONE);
                    showToolsPanel(true);
                }
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
            }
        });
    }

    /**
     * Binds the ratio and background buttons, which open their tools through onRatioToolClick and
     * onBackgroundToolClick.
     */
    private void bindClickListeners() {
        findViewById(R.id.btn_ratio).setOnClickListener(this::onRatioButtonClick);
        findViewById(R.id.btn_background).setOnClickListener(this::onBackgroundButtonClick);
    }

    /**
     * Each on...Selected method and tool click handler calls this with an action and a display
     * name, which go to logItemEvent together with EVENT_KEY.
     */
    private void trackToolEvent(String toolAction, String contentName) {
        logItemEvent(toolAction, contentName, EVENT_KEY);
    }

    private void onRatioButtonClick(View v) {
        onRatioToolClick();
    }

    private void onBackgroundButtonClick(View v) {
        onBackgroundToolClick();
    }

    /**
     * Bound to the dialog's save button. It runs commitEdit, which commits the open tool's current
     * state into the buffered fields.
     */
    public final void onSaveConfirm(DialogInterface dialogInterface, int whichButton) {
        commitEdit();
    }

    /**
     * Bound to the dialog's discard button. It runs discardEdit, which re-renders from the buffered
     * filter and overlay state and, for transforms, from baseBitmap.
     */
    public final void onDiscardConfirm(DialogInterface dialogInterface, int whichButton) {
        discardEdit();
    }

    /**
     * Marks the editor as having changes when something is drawn.
     */
    public final void markBrushChanged() {
        // Runs on every stroke through the drawing view's listener. Only this turns the flag on
        // for the brush; commitEdit, discardEdit or the next selectTool turns it off.
        if (!hasPendingChanges) {
            hasPendingChanges = true;
        }
    }

    /**
     * Create and return a default text sticker instance.
     */
    @NonNull
    public final TextSticker createTextSticker() {
        // resizeText runs after the setters, so the sticker is measured with its final text,
        // alignment and style.
        TextSticker textSticker = new TextSticker(this);
        textSticker.setText(getString(R.string.default_text));
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.setTextBackgroundColor(ContextCompat.getColor(this, R.color.color_accent));
        textSticker.setTypefaceStyle(Typeface.NORMAL);
        textSticker.resizeText();
        return textSticker;
    }

    private void startCropActivity() {
        // Request code 1000 is matched in onActivityResult, which then loads the file named by the
        // crop_file_path extra. The crop always starts from the first picked file's path, not from
        // editedBitmap.
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("image_path", imageList.get(0).path);
        startActivityForResult(intent, 1000);
    }

    /**
     * Centralized tools panel state: switch tools, update bottom bar label/buttons and reveal the panel
     */
    public void selectTool(ToolType toolType) {
        // Hides the options row and clears any sticker selection before switching, so the new tool
        // starts with no sticker selected.
        optionsLayout.setVisibility(View.GONE);
        stickerView.unselectCurrentSticker();
        switch (toolType) {
            case TEXT_TYPE:
                currentMode = ToolType.TEXT_TYPE;
                bottomBar.setTitle(R.string.tool_text);
                bottomBar.setButtonsVisible(false, true);
                // Each case clears hasPendingChanges, so a later back press asks only about edits
                // made inside this tool. The text case adds a default sticker at once and opens
                // the text panel bound to it.
                hasPendingChanges = false;
                TextSticker textSticker = createTextSticker();
                stickerView.addSticker(textSticker);
                textPanel = TextEditFragment.newInstance(new TextInfo(textSticker));
                showFragment(textPanel);
                showToolsPanel(true);
                break;
            case TRANSFORM_TYPE:
                currentMode = ToolType.TRANSFORM_TYPE;
                bottomBar.setTitle(R.string.tool_transform);
                bottomBar.setButtonsVisible(true, true);
                hasPendingChanges = false;
                showFragment(transformPanel);
                showToolsPanel(true);
                break;
            case RATIO_TYPE:
                currentMode = ToolType.RATIO_TYPE;
                bottomBar.setTitle(R.string.tool_ratio);
                bottomBar.setButtonsVisible(false, true);
                hasPendingChanges = false;
                showFragment(ratioPanel);
                showToolsPanel(true);
                break;
            case BACKGROUND_TYPE:
                currentMode = ToolType.BACKGROUND_TYPE;
                bottomBar.setTitle(R.string.tool_background);
                bottomBar.setButtonsVisible(false, true);
                hasPendingChanges = false;
                // backgroundPanel is null until ImageLoadListener builds it, and showFragment
                // skips null, so before the image loads this mode opens with no panel.
                showFragment(backgroundPanel);
                showToolsPanel(true);
                break;
            case FILTER_TYPE:
                currentMode = ToolType.FILTER_TYPE;
                bottomBar.setTitle(R.string.tool_filter);
                bottomBar.setButtonsVisible(true, true);
                hasPendingChanges = false;
                showFragment(filterPanel);
                showToolsPanel(true);
                break;
            case OVERLAY_TYPE:
                currentMode = ToolType.OVERLAY_TYPE;
                bottomBar.setTitle(R.string.tool_overlay);
                bottomBar.setButtonsVisible(true, true);
                hasPendingChanges = false;
                showFragment(overlayPanel);
                showToolsPanel(true);
                break;
            case STICKER_TYPE:
                currentMode = ToolType.STICKER_TYPE;
                bottomBar.setTitle(R.string.tool_sticker);
                bottomBar.setButtonsVisible(true, false);
                hasPendingChanges = false;
                showFragment(stickerPanel);
                showToolsPanel(true);
                break;
            case MAN_STICKER_TYPE:
                currentMode = ToolType.MAN_STICKER_TYPE;
                bottomBar.setTitle(R.string.tool_man_sticker);
                bottomBar.setButtonsVisible(true, false);
                hasPendingChanges = false;
                showFragment(manStickerPanel);
                showToolsPanel(true);
                break;
            case WOMEN_STICKER_TYPE:
                currentMode = ToolType.WOMEN_STICKER_TYPE;
                bottomBar.setTitle(R.string.tool_women_sticker);
                bottomBar.setButtonsVisible(true, false);
                hasPendingChanges = false;
                showFragment(womenStickerPanel);
                showToolsPanel(true);
                break;
            case BRUSH_TYPE:
                currentMode = ToolType.BRUSH_TYPE;
                // Brush mode turns on the drawing view's dispatch, child dispatch on the sticker
                // view, and undo and redo; resetTool's BRUSH case reverses these settings.
                drawingView.setDispatch(true);
                drawingView.invalidate();
                bottomBar.setTitle(R.string.tool_brush);
                bottomBar.setButtonsVisible(true, true);
                stickerView.setDispatchToChild(true);
                drawingView.setUndoAndRedoEnable(true);
                hasPendingChanges = false;
                showFragment(brushPanel);
                showToolsPanel(true);
                // mark changes when drawing happens
                drawingView.setOnDrawListener(this::markBrushChanged);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces whatever panel is in fragment_container and ignores a null fragment. commit is
     * asynchronous, so the new fragment is not yet attached when this returns.
     */
    public final void showFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }

    /**
     * Closes the open tool. The mode-specific cleanup reads currentMode, so currentMode is cleared
     * only at the end. hasPendingChanges is left as it is, and callers clear it where needed.
     */
    public final void resetTool() {
        // In fit mode the options row stays hidden, as onFitToggled set it.
        if (!fitMode) {
            optionsLayout.setVisibility(View.VISIBLE);
        }
        // reset state based on currently active tool
        if (currentMode != null) {
            switch (currentMode) {
                case TEXT_TYPE:
                    stickerView.unselectCurrentSticker();
                    break;
                case STICKER_TYPE:
                    stickerPanel.resetSelection();
                    break;
                case BRUSH_TYPE:
                    drawingView.setDispatch(false);
                    drawingView.invalidate();
                    stickerView.setDispatchToChild(false);
                    drawingView.setUndoAndRedoEnable(false);
                    break;
                default:
                    break;
            }
        }
        showToolsPanel(false);
        currentMode = null;
    }

    /**
     * Transform panel actions. Flips and rotation replace editedBitmap and refresh the preview;
     * crop leaves for CropImageActivity and comes back through onActivityResult.
     */
    @Override
    public void onToolApplied(TransformType transformType) {
        switch (transformType) {
            case FLIP_HORIZONTAL:
                flipImage(false);
                break;
            case FLIP_VERTICAL:
                flipImage(true);
                break;
            case CROP:
                startCropActivity();
                break;
            case ROTATE:
                rotateImage();
                break;
            default:
                break;
        }

    }

    /**
     * Order matters. Views are found first, initFromIntent reads the images before initEditor
     * wires the callbacks that load them, and the global layout listener sizes the canvas once the
     * container has its size.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        findViews();
        setupToolbar();
        bindClickListeners();
        loadingDialog = new LoadingDialog(this);
        // read the passed images and show the first one
        initFromIntent();
        initEditor();

        // size the canvas once the container is laid out
        containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(this::onLayoutReady);
        // The drawing view starts with dispatch off until brush mode is selected.
        drawingView.setDispatch(false);
        drawingView.invalidate();
        photoView.setOnScaleChangeListener(this::onScaleChanged);
    }

    /**
     * Global layout callbacks fire on every layout pass; isFirst limits this to the first, so
     * later passes never reset the canvas size. Example: a 1080x1600 container with the default
     * 1:1 ratio gives a 1080x1080 canvas.
     */
    public final void onLayoutReady() {
        if (isFirst) {
            isFirst = false;
            containerWidth = containerLayout.getWidth();
            containerHeight = containerLayout.getHeight();
            layoutContainer(ratioWidth, ratioHeight);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_editor, menu);
        return true;
    }

    /**
     * Every item is reported as handled. The up arrow goes through onBackPressed, so it closes an
     * open tool before leaving the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_save) {
            shareImage();
        }
        return true;
    }

    /**
     * Saves the canvas and opens the share screen on success.
     */
    public final void shareImage() {
        // Clears the sticker selection before the container is captured, so the saved picture
        // shows no selected sticker.
        stickerView.unselectCurrentSticker();
        // On failure a dialog reports it; on success the saved path goes to ShareActivity as the
        // image_path extra.
        ImageFileUtils.saveViewToImage(canvasContainer, 100, new LoadCallback() {
            @Override
            public void onFailure() {
                AlertDialog.Builder builder = new AlertDialog.Builder(PhotoEditorActivity.this);
                builder.setTitle(R.string.title_save_failed);
                builder.setMessage(R.string.msg_save_failed);
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                });
                builder.create().show();
            }

            @Override
            public void onSuccess(String path) {
                Toast.makeText(PhotoEditorActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(PhotoEditorActivity.this, ShareActivity.class);
                intent.putExtra("image_path", path);
                PhotoEditorActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Return whether the overlay configuration changed compared to the buffered/applied state.
     */
    public final boolean overlayChanged() {
        // Switching the overlay on or off always counts as a change. When both states are off, the
        // chosen overlay and alpha are ignored. When both are on, the overlay is compared by
        // reference and the alpha exactly, so the same Overlay object at the same alpha counts as
        // unchanged.
        if (overlayEnabled != bufferedOverlayEnabled) {
            return true;
        }
        if (!overlayEnabled) {
            return false;
        }
        return overlay != bufferedOverlay || overlayAlpha != bufferedOverlayAlpha;
    }

    /**
     * Handler invoked when the user changes the filter intensity slider.
     * The filter is re-applied with the new intensity and the rendered
     * result is shown in the preview.
     */
    @Override
    public void onProgress(int progress) {
        // Convert progress to float intensity (0-1)
        filterIntensity = progress / 100.0f;

        // Example: a progress of 75 gives 0.75. Only the working intensity changes; the buffered
        // value moves only when commitEdit runs saveFilterState.
        progressBar.setVisibility(View.VISIBLE);
        // Set the source bitmap into the GL view (required before rendering filters)
        if (baseBitmap != null && baseBitmap.getWidth() > 0 && baseBitmap.getHeight() > 0) {
            glSurfaceView.setImageBitmap(baseBitmap);
        }
        // Load the filter config into the surface
        glSurfaceView.setFilterWithConfig(filterConfig);
        // Set filter intensity (0-1 mapped to float)
        glSurfaceView.setFilterIntensity(filterIntensity);
        // Ask GL view to render and give us result bitmap to handle
        try {
            // The render finishes in a callback, so the spinner shown above is hidden later by
            // showIntensityPreview on the UI thread.
            glSurfaceView.getResultBitmap(bitmap -> showIntensityPreviewAsync(bitmap));
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Display the result of the filter preview render (runs on UI thread)
     */
    public final void showPreview(Bitmap bitmap) {
        // A null result keeps the previous image but still hides the spinner.
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows the blurred picture from the album flow in the background view.
     */
    public final void showPreviewImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * GL render callbacks post through this to the UI thread before any view is touched.
     */
    public final void showPreviewAsync(Bitmap bitmap) {
        runOnUiThread(() -> showPreview(bitmap));
    }

    /**
     * Same display path as showPreview, used for intensity slider renders.
     */
    public final void showIntensityPreview(Bitmap bitmap) {
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
        }
        progressBar.setVisibility(View.GONE);
    }

    public final void showIntensityPreviewAsync(Bitmap bitmap) {
        runOnUiThread(() -> showIntensityPreview(bitmap));
    }

    /**
     * Load the selected crop result into GL surface after crop activity completes.
     * Uses Glide to decode a scaled bitmap.
     */
    public final void loadCroppedImage(String filePath) {
        // An empty or null path from the crop screen shows the load-failed message and changes
        // nothing.
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(this, getString(R.string.msg_load_image_failed),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Decodes at screen size rather than full resolution.
        Point point = DisplayHelper.getInstance(this).getScreenSize();

        Glide.with(this)
                .asBitmap()
                .load(filePath)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        Toast.makeText(PhotoEditorActivity.this, getString(R.string.msg_load_image_failed),
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                             com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {

                        new StringBuilder().append("onResourceReady: ").append(resource.getConfig().name());

                        // The old editedBitmap and cachedBitmap are recycled and replaced by
                        // ARGB_8888 copies of the crop, so later flips and rotations start from
                        // the cropped picture. baseBitmap keeps the uncropped image until
                        // commitEdit runs saveTransformState.
                        if (editedBitmap != null) {
                            editedBitmap.recycle();
                        }
                        editedBitmap = resource.copy(Bitmap.Config.ARGB_8888, true);

                        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                            cachedBitmap.recycle();
                        }

                        cachedBitmap = resource.copy(Bitmap.Config.ARGB_8888, true);

                        // Flags the crop for transformChanged, since cropping does not touch
                        // matrix.
                        imageCroppedInTransform = true;

                        // The GL view receives the crop, and applyFilterPreview(false) renders it
                        // with the committed filter without putting baseBitmap back.
                        if (null != editedBitmap && editedBitmap.getWidth() > 0 && editedBitmap.getHeight() > 0) {
                            runOnUiThread(() -> {
                                glSurfaceView.setImageBitmap(editedBitmap);
                                applyFilterPreview(false);
                            });
                        }

                        // Returning true tells Glide the resource has been handled, so the
                        // submitted target does not receive it.
                        return true;
                    }

                }).submit(point.x, point.y);
    }

    /**
     * A 350 ms bounds change with an anticipate-overshoot curve of tension 0.5, used for the tools
     * panel slide.
     */
    public static Transition createChangeBoundsTransition() {
        Transition transition = new ChangeBounds();
        transition.setDuration(350L);
        transition.setInterpolator(new AnticipateOvershootInterpolator(0.5f));
        return transition;
    }

    /**
     * Toggle the tools panel with transition animation.
     *
     * @param show when true, expand the panel; otherwise hide it.
     */
    public final void showToolsPanel(boolean show) {
        // Cloning first keeps every other constraint of the container; only the vertical anchors
        // of the tools view and the bottom layout are swapped.
        constraintSet.clone(toolsContainer);
        if (show) {
            // Opening pins the tools view's top to the parent's bottom, pushing it past the edge,
            // and pins the bottom layout's bottom to the parent's bottom so it comes into view.
            // Closing does the reverse.
            constraintSet.clear(toolsView.getId(), ConstraintSet.BOTTOM);
            constraintSet.connect(toolsView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.clear(bottomLayout.getId(), ConstraintSet.TOP);
            constraintSet.connect(bottomLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        } else {
            constraintSet.clear(toolsView.getId(), ConstraintSet.TOP);
            constraintSet.connect(toolsView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.clear(bottomLayout.getId(), ConstraintSet.BOTTOM);
            constraintSet.connect(bottomLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        }
        // The transition starts before applyTo, so the constraint change animates instead of
        // jumping.
        TransitionManager.beginDelayedTransition(toolsContainer, createChangeBoundsTransition());
        constraintSet.applyTo(toolsContainer);
    }

    @Override
    public void onFilterSelected() {
        selectTool(ToolType.FILTER_TYPE);
        trackToolEvent("tool_filter", "Tool Filter");
    }

    @Override
    public void onTransformSelected() {
        // Fresh matrices let transformChanged compare against an untouched start for this
        // transform session.
        matrix = new Matrix();
        originMatrix = new Matrix();
        imageCroppedInTransform = false;
        selectTool(ToolType.TRANSFORM_TYPE);
        trackToolEvent("tool_transform", "Tool Transform");
    }

    @Override
    public void onOverlaySelected() {
        selectTool(ToolType.OVERLAY_TYPE);
        trackToolEvent("tool_overlay", "Tool Overlay");
    }

    @Override
    public void onStickerSelected() {
        selectTool(ToolType.STICKER_TYPE);
        trackToolEvent("tool_sticker", "Tool Sticker");
    }

    @Override
    public void onManStickerSelected() {
        selectTool(ToolType.MAN_STICKER_TYPE);
        trackToolEvent("tool_sticker", "Tool Man Sticker");
    }

    @Override
    public void onWomenStickerSelected() {
        selectTool(ToolType.WOMEN_STICKER_TYPE);
        trackToolEvent("tool_sticker", "Tool WomenSticker");
    }

    @Override
    public void onBrushSelected() {
        selectTool(ToolType.BRUSH_TYPE);
        trackToolEvent("tool_brush", "Tool Brush");
    }

    @Override
    public void onTextSelected() {
        selectTool(ToolType.TEXT_TYPE);
        trackToolEvent("tool_text", "Tool Text");
    }

    public void onRatioToolClick() {
        selectTool(ToolType.RATIO_TYPE);
        trackToolEvent("tool_ratio", "Tool Ratio");
    }

    public void onBackgroundToolClick() {
        selectTool(ToolType.BACKGROUND_TYPE);
        trackToolEvent("tool_background", "Tool Background");
    }

    /**
     * Asks the user whether to keep the pending changes, discard them, or stay in the tool.
     */
    public final void confirmDiscard() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Save runs commitEdit, which commits, and Discard runs discardEdit, which restores. Cancel
        // only closes the dialog and leaves the tool open.
        alertDialogBuilder.setTitle(R.string.title_unsaved_changes)
                .setMessage(R.string.msg_unsaved_changes)
                .setPositiveButton(R.string.save, this::onSaveConfirm)
                .setNegativeButton(R.string.discard, this::onDiscardConfirm)
                .setNeutralButton(R.string.cancel, PhotoEditorActivity::onDialogNeutral);
        alertDialogBuilder.create().show();
    }

    /**
     * Restores the buffered state for the open tool, then closes it. Filter and overlay go back to
     * their buffered values through applyFilterPreview. Sticker and brush modes call
     * drawingView.clear() and clear the flag. Does nothing when no tool is open.
     */
    public final void discardEdit() {
        if (currentMode == null) {
            return;
        }
        switch (currentMode) {
            case TEXT_TYPE:
                // runOnUiThread runs at once when already on the UI thread, so these normally
                // finish before resetTool below.
                runOnUiThread(this::cancelTextEdit);
                break;
            case TRANSFORM_TYPE:
                runOnUiThread(this::discardTransformEdit);
                break;
            case FILTER_TYPE:
                runOnUiThread(this::cancelFilterEdit);
                break;
            case STICKER_TYPE:
            case BRUSH_TYPE:
                applyFilterPreview(false);
                drawingView.clear();
                hasPendingChanges = false;
                break;
            case OVERLAY_TYPE:
                applyFilterPreview(false);
                break;
            // Other modes, such as ratio, background and sticker opacity, only close the tool.
            default:
                break;
        }
        resetTool();
    }

    /**
     * Re-renders the committed filter and overlay and clears the flag.
     */
    public final void cancelTextEdit() {
        applyFilterPreview(false);
        hasPendingChanges = false;
    }

    /**
     * Throws away the session's flips, rotations and crop by rebuilding editedBitmap and
     * cachedBitmap from baseBitmap, the last committed image, then has applyFilterPreview put
     * baseBitmap back into the GL view.
     */
    public final void discardTransformEdit() {
        if (baseBitmap == null) {
            return;
        }
        if (editedBitmap != null) {
            editedBitmap.recycle();
        }
        editedBitmap = baseBitmap.copy(baseBitmap.getConfig(), true);
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
        cachedBitmap = editedBitmap.copy(editedBitmap.getConfig(), true);
        applyFilterPreview(true);
        hasPendingChanges = false;
    }

    /**
     * applyFilterPreview copies the buffered config and intensity back into the working fields and
     * renders them.
     */
    public final void cancelFilterEdit() {
        applyFilterPreview(false);
        hasPendingChanges = false;
    }

    /**
     * Commits the open tool and then closes it. Brush, ratio and background changes already sit in
     * their views, so those modes need no step here.
     */
    public final void commitEdit() {
        if (currentMode == null) {
            return;
        }
        switch (currentMode) {
            case TEXT_TYPE:
                commitTextEdit();
                break;
            case TRANSFORM_TYPE:
                saveTransformState();
                break;
            case FILTER_TYPE:
                saveFilterState();
                break;
            case STICKER_TYPE:
                stickerView.unselectCurrentSticker();
                break;
            case OVERLAY_TYPE:
                saveOverlayState();
                break;
            default:
                break;
        }
        hasPendingChanges = false;
        resetTool();
    }

    /**
     * Text edits already live on the sticker; this only drops the selection and asks the panel to
     * hide the keyboard.
     */
    public final void commitTextEdit() {
        stickerView.unselectCurrentSticker();
        if (textPanel != null) {
            textPanel.dismissKeyboardDelayed();
        }
    }

    /**
     * Copies the working overlay into the buffered fields. When the overlay is off, only the
     * enabled flag is buffered and the view is hidden; the last buffered overlay and alpha keep
     * their values.
     */
    public final void saveOverlayState() {
        if (!overlayEnabled) {
            bufferedOverlayEnabled = false;
            overlayImageView.setVisibility(View.INVISIBLE);
            return;
        }
        bufferedOverlayEnabled = true;
        bufferedOverlayAlpha = overlayAlpha;
        bufferedOverlay = overlay;
        overlayImageView.setVisibility(View.VISIBLE);
        overlayImageView.setAlpha(bufferedOverlayAlpha);
        loadOverlayImage(bufferedOverlay);
    }

    /**
     * Makes the working filter the committed one that applyFilterPreview restores and
     * filterChanged compares against.
     */
    public final void saveFilterState() {
        bufferedFilterConfig = filterConfig;
        bufferedFilterIntensity = filterIntensity;
    }

    /**
     * Makes the transform permanent. baseBitmap becomes a copy of editedBitmap, so later filter
     * renders and discardTransformEdit start from the transformed image, and cachedBitmap is
     * refreshed so the next transform session builds on it. Nothing happens when editedBitmap is
     * null.
     */
    public final void saveTransformState() {
        if (editedBitmap == null) {
            return;
        }
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        baseBitmap = editedBitmap.copy(editedBitmap.getConfig(), true);
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
        cachedBitmap = editedBitmap.copy(editedBitmap.getConfig(), true);
    }

    /**
     * Return whether the filter config/intensity changed compared to buffered values.
     */
    public boolean filterChanged() {
        // Example: a working and a committed config that are both empty give false whatever the
        // intensities; the same non-empty config at 0.5 against 1.0 gives true.
        if (!filterConfig.equals(bufferedFilterConfig)) {
            return true;
        }

        // With no committed filter the intensity is not compared at all.
        if (bufferedFilterConfig.equals("")) {
            return false;
        }

        if (filterIntensity != bufferedFilterIntensity) {
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // With no tool open, back deletes the temporary files and leaves the editor.
        if (currentMode == null) {
            ImageFileUtils.clearTempFiles(this);
            super.onBackPressed();
            return;
        }

        // Filter, overlay and transform recompute the flag from their state; other tools keep
        // whatever selectTool or markBrushChanged left.
        checkToolChanged(currentMode);

        if (hasPendingChanges) {
            confirmDiscard();
        } else {
            resetTool();
        }
    }

    public final void checkToolChanged(ToolType mode) {
        switch (mode) {
            case FILTER_TYPE:
                hasPendingChanges = filterChanged();
                break;
            case OVERLAY_TYPE:
                hasPendingChanges = overlayChanged();
                break;
            case TRANSFORM_TYPE:
                hasPendingChanges = transformChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1000:
                // The crop screen returns its output path in crop_file_path.
                if (resultCode == RESULT_OK && data != null) {
                    loadCroppedImage(data.getStringExtra("crop_file_path"));
                }
                break;

            case REQUEST_ALBUM:
                if (resultCode == RESULT_OK && data != null) {
                    // Only the first picked image is used. The blur runs on a new thread because
                    // applyEffectToImages blocks on Glide's get().
                    List<Image> imageList = data.getParcelableArrayListExtra("images");
                    if (imageList.size() > 0) {
                        new Thread(() -> applyEffectToImages(imageList)).start();

                        // The background panel is notified at once, before the thread has shown
                        // the picture.
                        if (backgroundPanel != null) {
                            backgroundPanel.onBackgroundImageSet();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onFilterSelected(FilterItem filterItem, int position) {
        // Empty bitmap name means the filter only uses its config string
        if (TextUtils.isEmpty(filterItem.getNameBitmap())) {
            applyFilter(filterItem);
        } else {
            // Ensure resources exist before applying (they may need downloading)
            if (ImageFileUtils.isFilterDownloaded(this, filterItem)) {
                applyFilter(filterItem);
            } else {
                // Show loading dialog while downloading resource
                ImageFileUtils.downloadFilter(this, filterItem, new DownloadCallback() {
                    @Override
                    public void onProgress(int progress) {
                        loadingDialog.setProgress(progress);
                    }

                    @Override
                    public void onStart() {
                        loadingDialog.show();
                        loadingDialog.setThumbnail(filterItem.getThumbnail());
                        loadingDialog.startLoading();
                    }

                    @Override
                    public void onComplete() {
                        // After a download, the panel reselects the tapped position and the filter
                        // is applied as if the file had been present.
                        loadingDialog.finishLoading();
                        filterPanel.setSelectedPosition(position);
                        applyFilter(filterItem);
                    }

                    @Override
                    public void onError(boolean error, String message) {
                        // error true shows a failure message; false is handled as a cancel and
                        // closes the dialog.
                        if (error) {
                            Toast.makeText(PhotoEditorActivity.this, getString(R.string.msg_download_failed),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            loadingDialog.cancelLoading();
                        }
                    }
                });
            }
        }
    }

    public final void applyFilter(FilterItem filterItem) {
        // Changes only the working filter; nothing is committed until saveFilterState. The
        // intensity is set to 1 with the preview, replacing any earlier value.
        progressBar.setVisibility(View.VISIBLE);
        // Compose the filter config string; if nameBitmap exists add bitmap-prefixed token
        filterConfig = TextUtils.isEmpty(filterItem
                .getNameBitmap())
                ? filterItem
                .getConfig()
                : FilterPresets.LUT_PREFIX
                + filterItem
                .getNameBitmap();

        // Ensure GL surface has a source bitmap before applying filters
        if (baseBitmap != null && baseBitmap.getWidth() > 0 && baseBitmap.getHeight() > 0) {
            glSurfaceView.setImageBitmap(baseBitmap);
        }
        // Load and set the chosen filter, then force intensity to full for preview
        glSurfaceView.setFilterWithConfig(filterConfig);
        filterIntensity = 1f;
        glSurfaceView.setFilterIntensity(1f);
        try {
            glSurfaceView.getResultBitmap(bitmap -> showPreviewAsync(bitmap));
        } catch (OutOfMemoryError | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBrushSizeChanged(int size) {
        // Divides by 100 and doubles: 50 gives a brush size of 1.0. onBrushChanged does the
        // inverse.
        drawingView.getBrushSettings().setSelectedBrushSize(size / 100f * 2f);
    }

    @Override
    public void onColorRequested() {
        BrushSettings brushSettings = drawingView.getBrushSettings();
        // The settings object is captured now, and the colour is written only on OK; cancel
        // changes nothing.
        ColorPickerDialogBuilder.with(this).setTitle(R.string.title_choose_color)
                .initialColor(brushSettings.getColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialog, selectedColor, allColors) -> applyBrushColor(brushSettings, dialog, selectedColor, allColors))
                .setNegativeButton(R.string.cancel, (dialog, which) -> ignoreBrushColorCancel(dialog, which))
                .build()
                .show();
    }

    @Override
    public void onBrushChanged(int brush) {
        final BrushSettings brushSettings = drawingView.getBrushSettings();
        brushSettings.setSelectedBrush(brush);
        try {
            // Inverse of onBrushSizeChanged, so the control follows the new brush's own size: a
            // size of 0.6 gives 30.
            int value = (int) (brushSettings.getSelectedBrushSize() / 2f * 100f);
            brushPanel.setSeekBarProgress(value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the text panel and adds a sticker to the view. The sticker is built by
     * TextSticker.copy from the selected text sticker, or is a default one when none is selected.
     */
    @Override
    public void onAddText() {
        TextSticker textSticker = createTextSticker();
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker instanceof TextSticker) {
            textSticker = TextSticker.copy(this, ((TextSticker) currentSticker));
        }
        textPanel = TextEditFragment.newInstance(new TextInfo(textSticker));
        showFragment(textPanel);
        stickerView.addSticker(textSticker);
    }

    @Override
    public void onTextChanged(String text) {
        // Text typed in the panel goes to whichever sticker is selected; with none selected, or a
        // non-text sticker, the text is ignored.
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker == null) {
            return;
        }
        if (!(sticker instanceof TextSticker)) return;
        final TextSticker textSticker = ((TextSticker) sticker);
        textSticker.setText(text);
        textSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onFontRequested() {
        // The sticker is captured when the dialog opens, so OK applies the font to that sticker
        // even if the selection changes meanwhile.
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;

        final TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        // Fonts are read once; fontLoaded is set even when the asset list is null, so a null list
        // is not retried.
        if (!fontLoaded) {
            loadFonts();
            fontLoaded = true;
        }

        FontPickerDialog fontPickerDialog = new FontPickerDialog(this);
        fontPickerDialog.setTitle(R.string.title_choose_font);
        fontPickerDialog.setFonts(fontNames, fontList).setOnTypefaceSelectedListener(typeface -> onFontSelected(typeface))
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> ignoreFontCancel(dialogInterface, which))
                .setPositiveButton(R.string.ok,
                        (dialogInterface, which) -> applyTypeface(fontPickerDialog, textSticker, dialogInterface, which));

        fontPickerDialog.create().show();
    }

    public final void loadFonts() {
        String[] assets = AssetLoader.listFonts();
        if (assets == null) return;
        for (String asset : assets) {
            // The file name without its extension becomes the display name, so Serif.ttf gives
            // Serif; the typeface is loaded from the fonts folder of the assets.
            String fontName = asset.substring(0, asset.lastIndexOf('.'));
            fontNames.add(fontName);
            fontList.add(Typeface.createFromAsset(getAssets(), "fonts/" + asset));
        }
    }

    public static void onFontSelected(Typeface typeface) {
    }

    @Override
    public void onBoldChanged() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();

        // XOR toggles FAKE_BOLD_TEXT_FLAG, so a second tap restores the previous state.
        // onUnderlineChanged uses UNDERLINE_TEXT_FLAG and onStrikeChanged STRIKE_THRU_TEXT_FLAG of
        // the same value, so the three toggle independently.
        textSticker.setPaintFlags((textSticker.getPaintFlags() ^ Paint.FAKE_BOLD_TEXT_FLAG));
        textSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onItalicChanged() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();

        // Toggles the ITALIC bit of the typeface style; a second tap restores it.
        textSticker.setTypefaceStyle((textSticker.getTypefaceStyle() ^ Typeface.ITALIC));
        textSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onUnderlineChanged() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();

        textSticker.setPaintFlags((textSticker.getPaintFlags() ^ Paint.UNDERLINE_TEXT_FLAG));
        textSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onStrikeChanged() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) return;
        TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();

        textSticker.setPaintFlags((textSticker.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG));
        textSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onTextColorChange() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }

        // As with the font picker, the sticker is captured up front; OK also passes the colour to
        // the text panel.
        final TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        ColorPickerDialogBuilder.with(this).setTitle(R.string.title_choose_color)
                .initialColor(textSticker.getTextColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialog, selectedColor, allColors) -> applyTextColor(textSticker, dialog, selectedColor, allColors))
                .setNegativeButton(R.string.cancel, (dialog, which) -> ignoreTextColorCancel(dialog, which))
                .build()
                .show();
    }

    @Override
    public void onTextBackgroundColorChange() {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }

        final TextSticker textSticker = (TextSticker) stickerView.getCurrentSticker();
        if (textSticker == null) {
            return;
        }

        ColorPickerDialogBuilder.with(this).setTitle(R.string.title_choose_color)
                .initialColor(textSticker.getTextBackgroundColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok,
                        (dialog, selectedColor, allColors) -> applyTextBackgroundColor(textSticker, dialog, selectedColor, allColors))
                .setNegativeButton(R.string.cancel, (dialog, which) -> ignoreTextBackgroundColorCancel(dialog, which))
                .build()
                .show();
    }

    @Override
    public void onAlignmentChanged(Layout.Alignment alignment) {
        if (!(stickerView.getCurrentSticker() instanceof TextSticker)) {
            return;
        }
        final TextSticker textSticker = ((TextSticker) stickerView.getCurrentSticker());
        // Alignment changes the text layout, so the sticker is measured again before the redraw.
        textSticker.setTextAlign(alignment);

        textSticker.resizeText();
        stickerView.invalidate();
    }

    /**
     * Only DrawableSticker stickers take this value; other stickers are ignored.
     */
    @Override
    public void onOpacityChanged(int alpha) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker == null) {
            return;
        }
        if (sticker instanceof DrawableSticker) {
            DrawableSticker drawableSticker = (DrawableSticker) sticker;
            drawableSticker.setAlpha(alpha);
            stickerView.invalidate();
        }
    }

    @Override
    public void onOverlayAlphaReset() {
        // Turns the overlay off in the working state only; the buffered overlay is untouched, so
        // discarding brings it back.
        if (overlayImageView.getVisibility() == View.VISIBLE) {
            overlayImageView.setVisibility(View.GONE);
        }
        overlayEnabled = false;
    }

    @Override
    public void onOverlayAlphaChanged(int progress) {
        // The overlay panel's slider 0 to 255 maps to opacity 0 to 1: 51 gives 0.2.
        overlayAlpha = progress * 1.0f / 255;
        overlayImageView.setAlpha(overlayAlpha);
    }

    @Override
    public void applyOverlay(Overlay overlay, float alpha) {
        // Ensure overlay resources exist before displaying
        if (ImageFileUtils.isOverlayDownloaded(this, overlay)) {
            // A downloaded overlay is shown at once. Otherwise the download runs first, and
            // onComplete shows the overlay and marks it selected in the panel.
            showOverlay(overlay, alpha);
        } else {
            ImageFileUtils.downloadOverlay(this, overlay, new DownloadCallback() {
                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                    loadingDialog.setThumbnail(overlay.getThumb());
                    loadingDialog.startLoading();
                }

                @Override
                public void onComplete() {
                    loadingDialog.finishLoading();
                    showOverlay(overlay, alpha);
                    overlayPanel.setSelectedOverlay(overlay);
                }

                @Override
                public void onError(boolean error, String message) {
                    if (error) {
                        Toast.makeText(PhotoEditorActivity.this, getString(R.string.msg_download_failed),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        loadingDialog.cancelLoading();
                    }
                }
            });


        }
    }

    /**
     * Shows the overlay image with the given alpha.
     */
    public final void showOverlay(Overlay overlay, float alpha) {
        if (overlayImageView.getVisibility() != View.VISIBLE) {
            overlayImageView.setVisibility(View.VISIBLE);
        }
        loadOverlayImage(overlay);
        // Only the current state changes here. commitEdit commits it through saveOverlayState.
        this.overlay = overlay;
        overlayAlpha = alpha;
        overlayImageView.setAlpha(alpha);
        overlayEnabled = true;
    }

    public final void loadOverlayImage(Overlay overlay) {
        // One spinning placeholder is built on first use and shared by every later overlay load.
        if (loadingIndicator == null) {
            loadingIndicator = new CircularProgressDrawable(this);
            loadingIndicator.setColorSchemeColors(getResources().getColor(R.color.color_accent));
            loadingIndicator.setStrokeWidth(10f);
            loadingIndicator.setCenterRadius(30f);
            loadingIndicator.start();
        }
        String path = ImageFileUtils.getOverlayPath(this, overlay);
        // Glide will not start a load for a destroyed activity, so a late download callback skips
        // the load.
        if (!isDestroyed()) {
            Glide.with(this)
                    .load(path)
                    .apply(new RequestOptions()
                            .placeholder(loadingIndicator))
                    .into(overlayImageView);
        }
    }

    @Override
    public void onAlphaChanged(int progress) {
        // Same effect as onOpacityChanged: only picture stickers take the value, and with no
        // sticker selected nothing happens.
        Sticker sticker = stickerView.getCurrentSticker();

        if (sticker instanceof DrawableSticker) {
            sticker.setAlpha(progress);
            stickerView.invalidate();
        }
    }

    @Override
    public void onStickerSelected(StickerIcon stickerIcon) {
        if (stickerIcon == null) {
            return;
        }
        // Asset stickers and downloaded ones are added at once; the others are downloaded first.
        if (stickerIcon.isFromAssets() || ImageFileUtils.isStickerDownloaded(this, stickerIcon)) {
            addStickerIcon(stickerIcon);
        } else {
            ImageFileUtils.downloadSticker(this, stickerIcon, new DownloadCallback() {

                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                    loadingDialog.setThumbnail(stickerIcon.getThumb());
                    loadingDialog.startLoading();
                }

                @Override
                public void onComplete() {
                    loadingDialog.finishLoading();
                    addStickerIcon(stickerIcon);
                }

                @Override
                public void onError(boolean error, String message) {
                    if (error) {
                        Toast.makeText(PhotoEditorActivity.this, getString(R.string.msg_download_failed),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        loadingDialog.cancelLoading();
                    }
                }
            });
        }

        // The tool closes right away. When a download is needed, onComplete adds the sticker
        // later.
        resetTool();
    }

    public final void addStickerIcon(StickerIcon stickerIcon) {
        DrawableSticker sticker = null;
        // Asset stickers are opened from the assets by their full path, the others from the
        // downloaded file. Any read or decode failure leaves sticker null, and nothing is added.
        if (stickerIcon.isFromAssets()) {
            try (InputStream stream = getAssets().open(stickerIcon.getFull())) {
                Drawable drawable = Drawable.createFromStream(stream, null);
                if (drawable != null) sticker = new DrawableSticker(drawable);
            } catch (IOException | OutOfMemoryError e) {
                e.printStackTrace();
            }
        } else {
            try {
                Drawable drawable = Drawable.createFromPath(ImageFileUtils.getStickerPath(this, stickerIcon));
                if (drawable != null) sticker = new DrawableSticker(drawable);
            } catch (RuntimeException | OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        if (sticker != null) {
            stickerView.addSticker(sticker);
        }
    }

    /**
     * Shows the base bitmap, blurred by the current blur amount, as background.
     */
    public final void applyEffectToImage() {
        // Blurs the photo itself, unlike loadBackgroundImage, which blurs a chosen background
        // picture.
        Bitmap result = CGENativeLibrary.filterImage_MultipleEffects(baseBitmap, "#unpack @blur lerp " + blendAmount, 1.0f);
        imageView.setImageBitmap(result);
    }

    @Override
    public void onBlurredPhotoClick() {
        try {
            // originalBitmap becomes a copy of the photo, so later onEffectIntensityChange calls
            // re-blur the photo for the background. If the copy runs out of memory, the previous
            // originalBitmap stays.
            originalBitmap = baseBitmap.copy(baseBitmap.getConfig(), true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        applyEffectToImage();
        backgroundPanel.onBackgroundImageSet();
    }

    /**
     * Load the first selected image from the picker, store as source and apply effect to it.
     */
    public final void applyEffectToImages(List<Image> imageList) {
        // Blocks on Glide's get(), so it must run off the UI thread; onActivityResult starts it on
        // a new thread. The picture becomes originalBitmap, the source that
        // onEffectIntensityChange blurs later.
        try {
            originalBitmap = Glide.with(this)
                    .asBitmap()
                    .load(imageList.get(0).path)
                    .submit()
                    .get();
            Bitmap bitmap = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap,
                    "#unpack @blur lerp " + blendAmount, 1.0f);
            runOnUiThread(() -> showPreviewImage(bitmap));
        } catch (InterruptedException | ExecutionException | OutOfMemoryError | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Thumbnail preview for one bitmap-based filter. bitmapName comes without LUT_PREFIX, which is
     * added here.
     */
    @Override
    public Bitmap loadBitmap(String bitmapName) {
        String configString = FilterPresets.LUT_PREFIX + bitmapName;
        return CGENativeLibrary.filterImage_MultipleEffects(thumbnailBitmap,
                configString, 1);
    }

    @Override
    public void noopBackgroundAction() {
    }

    /**
     * Renders each item against thumbnailBitmap using the same config rule as applyFilter.
     * filterThumbnailsRendered is set only after the whole list renders; later calls return
     * filterThumbnails as it is, whatever list is passed.
     */
    @Override
    public List<Bitmap> renderBitmaps(List<FilterItem> items) {
        if (!filterThumbnailsRendered) {
            try {
                for (int i = 0; i < items.size(); i++) {
                    String configString = TextUtils.isEmpty(items.get(i)
                            .getNameBitmap())
                            ? items.get(i)
                            .getConfig()
                            : FilterPresets.LUT_PREFIX
                            + items.get(i)
                            .getNameBitmap();
                    Bitmap result = CGENativeLibrary.filterImage_MultipleEffects(thumbnailBitmap, configString,
                            1);
                    filterThumbnails.add(result);
                }
                filterThumbnailsRendered = true;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return filterThumbnails;
    }

    @Override
    public void selectBackground(Background background) {
        // Check cache/file presence and download resources if needed
        if (ImageFileUtils.isBackgroundDownloaded(this, background)) {
            applyBackground(background);
        } else {
            ImageFileUtils.downloadBackground(this, background, new DownloadCallback() {
                @Override
                public void onProgress(int progress) {
                    loadingDialog.setProgress(progress);
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                    loadingDialog.setThumbnail(background.getThumb());
                    loadingDialog.startLoading();
                }

                @Override
                public void onComplete() {
                    loadingDialog.finishLoading();
                    applyBackground(background);
                    backgroundPanel.setSelectedBackground(background);
                }

                @Override
                public void onError(boolean error, String message) {
                    if (error) {
                        Toast.makeText(PhotoEditorActivity.this, getString(R.string.msg_download_failed),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        loadingDialog.cancelLoading();
                    }
                }
            });
        }
    }

    public final void applyBackground(Background background) {
        // Decoding blocks, so it runs on a new thread; the panel is notified at once, before the
        // picture is shown.
        new Thread(() -> loadBackgroundImage(background)).start();
        backgroundPanel.onBackgroundImageSet();
    }

    /**
     * Load a background resource into the image view in a background thread.
     */
    public final void loadBackgroundImage(Background background) {
        try {
            // The background picture replaces originalBitmap, so later blur changes re-blur it
            // rather than the photo.
            originalBitmap = Glide.with(this)
                    .asBitmap()
                    .load(ImageFileUtils.getBackgroundPath(this, background))
                    .submit()
                    .get();
            Bitmap bitmap = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap,
                    "#unpack @blur lerp " + blendAmount, 1.0f);
            runOnUiThread(() -> showBitmap(bitmap));
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    public final void showBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public static void onDialogNeutral(DialogInterface dialogInterface, int whichButton) {
    }

    public static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    @Override
    public DrawingView getDrawingView() {
        return drawingView;
    }

    public boolean transformChanged() {
        // Needs the matrices made by onTransformSelected, which runs before transform mode opens.
        // A crop alone counts as a change through imageCroppedInTransform.
        return imageCroppedInTransform || !matrix.equals(originMatrix);
    }

    /**
     * Runs once the GL surface exists. It sets the working filter at full intensity in aspect-fit
     * mode, then decodes the first image at screen size; ImageLoadListener receives it and fills
     * the editor's bitmaps.
     */
    public final void loadSourceImage() {

        flipStickerHorizontal = true;

        glSurfaceView.setFilterWithConfig(filterConfig);
        glSurfaceView.setFilterIntensity(1.0f);
        glSurfaceView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);

        // load a screen-sized copy of the first image
        Point point = DisplayHelper.getInstance(this).getScreenSize();
        Glide.with(this)
                .asBitmap()
                .load(imageList.get(0).path)
                .listener(new ImageLoadListener(this))
                .submit(point.x, point.y);
    }

    public boolean flipStickerHorizontal = false;

    /**
     * Set by onFitToggled. When on, the canvas follows the edited image's aspect ratio and the
     * options row stays hidden; when off, the canvas follows the chosen ratio and refreshEditor
     * restores the saved zoom.
     */
    public boolean fitMode = false;

    /**
     * Sizes the canvas to the edited image's aspect ratio within the available space.
     */
    public final void fitContainerToImage() {
        if (editedBitmap == null) {
            return;
        }

        //This is to reset Scale value
        photoView.setScale(1f);

        float w = editedBitmap.getWidth();
        float h = editedBitmap.getHeight();
        float bitmapRatio = w / h;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) canvasContainer.getLayoutParams();

        // Example: a 4000x3000 image in a 1080x1600 container has a ratio of 1.33 against 0.675,
        // so it fills the width: 1080 wide and 1080*3000/4000 = 810 high.
        float containerRatio = 1f * containerWidth / containerHeight;

        if (bitmapRatio >= containerRatio) {
            params.width = containerWidth;
            params.height = (int) (containerWidth * h / w);
        } else {
            params.height = containerHeight;
            params.width = (int) (containerHeight * w / h);
        }

        canvasContainer.setLayoutParams(params);
    }

    /**
     * Flip the image horizontally or vertically.
     **/
    public final void flipImage(boolean vertical) {
        // Works from cachedBitmap, which only a load, crop, commit or discard replaces, together
        // with the shared matrix, and replaces editedBitmap with a copy of the result.
        if (cachedBitmap == null) {
            return;
        }

        Bitmap flippedBitmap;
        try {
            flippedBitmap = DisplayHelper.getInstance(this).flipBitmap(cachedBitmap, vertical, matrix);
            if (editedBitmap != null) {
                editedBitmap.recycle();
            }
            if (flippedBitmap != null) {
                editedBitmap = flippedBitmap.copy(flippedBitmap.getConfig(), true);
                // refresh GL surface for preview
                if (flippedBitmap.getWidth() > 0 && flippedBitmap.getHeight() > 0) {
                    // The GL view shows the flipped bitmap, and applyFilterPreview(false) renders
                    // it with the committed filter without putting baseBitmap back.
                    glSurfaceView.setImageBitmap(flippedBitmap);
                }
                // preview applied with current filter to show changes
                applyFilterPreview(false);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public final void rotateImage() {
        if (cachedBitmap == null) {
            return;
        }
        Bitmap rotatedBitmap;

        try {
            // Same flow as flipImage for a rotation, again starting from cachedBitmap with the
            // shared matrix.
            rotatedBitmap = DisplayHelper.getInstance(this).rotateBitmap(cachedBitmap, matrix);
            if (editedBitmap != null) {
                editedBitmap.recycle();
            }
            editedBitmap = rotatedBitmap.copy(rotatedBitmap.getConfig(), true);

            // refresh GL surface for preview
            if (rotatedBitmap.getWidth() > 0 && rotatedBitmap.getHeight() > 0) {
                glSurfaceView.setImageBitmap(rotatedBitmap);
            }
            applyFilterPreview(false);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    /**
     * Apply the saved filter configuration and intensity and re-render the preview
     * into `photoView`; also restores the saved overlay state.
     */
    public final void applyFilterPreview(boolean isTransform) {

        // Only transform discards put baseBitmap back; other callers keep whatever the GL view
        // holds, such as a just-flipped or cropped image.
        if (isTransform) {
            if (baseBitmap != null && baseBitmap.getWidth() > 0 && baseBitmap.getHeight() > 0) {
                glSurfaceView.setImageBitmap(baseBitmap);
            }
        }

        // Re-apply saved filter config and intensity so preview matches saved state
        glSurfaceView.setFilterWithConfig(bufferedFilterConfig);
        glSurfaceView.setFilterIntensity(bufferedFilterIntensity);
        // Request a bitmap result (result image will be restored asynchronously)
        try {
            glSurfaceView.getResultBitmap(bitmap -> refreshEditorAsync(bitmap));
        } catch (OutOfMemoryError | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }

        // The working fields are reset right after the render is requested; the result arrives
        // later through refreshEditorAsync.
        filterConfig = bufferedFilterConfig;
        filterIntensity = bufferedFilterIntensity;

        if (bufferedOverlayEnabled) {
            // Show overlay and restore saved overlay image and alpha
            overlayImageView.setVisibility(View.VISIBLE);
            overlayImageView.setAlpha(bufferedOverlayAlpha);
            loadOverlayImage(bufferedOverlay);
        } else {
            overlayImageView.setVisibility(View.INVISIBLE);
        }
        // The overlay and alpha are copied back even when the overlay is off, so the working state
        // matches the buffered one exactly and overlayChanged then reports no change.
        overlay = bufferedOverlay;
        overlayAlpha = bufferedOverlayAlpha;
        overlayEnabled = bufferedOverlayEnabled;
        stickerView.unselectCurrentSticker();
    }

    /**
     * Last PhotoView zoom, kept by onScaleChanged and reapplied by refreshEditor after each new
     * render while fit mode is off.
     */
    public float scaleValue = 1f;

    public final void refreshEditor(Bitmap bitmap) {
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
        }
        // In fit mode the canvas is resized to the new image instead of restoring the zoom.
        if (fitMode) {
            fitContainerToImage();
        } else {
            photoView.setScale(scaleValue);
        }
    }

    public final void refreshEditorAsync(Bitmap bitmap) {
        runOnUiThread(() -> refreshEditor(bitmap));
    }

    /**
     * Layout the container frame to match selected aspect ratio while fitting the screen.
     * ratioX and ratioY used to compute width/height lock.
     */
    public final void layoutContainer(int ratioX, int ratioY) {
        // Example: 9:16 in a 1080x1600 container gives 0.5625, below 0.675, so the height is used:
        // width 9*1600/16 = 900 and height 1600. Integer division rounds down, and multiplying
        // first keeps precision.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) canvasContainer.getLayoutParams();

        float ratio = 1f * ratioX / ratioY;

        if (ratio >= 1f * containerWidth / containerHeight) {
            layoutParams.width = containerWidth;
            layoutParams.height = (containerWidth * ratioY / ratioX);
        } else {
            layoutParams.width = (ratioX * containerHeight / ratioY);
            layoutParams.height = containerHeight;
        }

        canvasContainer.setLayoutParams(layoutParams);
    }

    @Override
    public void onRatioSelected(int ratioX, int ratioY) {
        // Stored so the same ratio comes back when fit mode is switched off.
        ratioWidth = ratioX;
        ratioHeight = ratioY;
        layoutContainer(ratioX, ratioY);
    }

    /**
     * The ratio panel here hides "Original" (newInstance(false)), so nothing calls this.
     */
    @Override
    public void onResetRatio() {
    }

    @Override
    public void onFitToggled(boolean isFit) {
        // Fit mode hides the options row, sizes the canvas to the image and calls
        // setDispatch(false) on PhotoView. The other branch restores the row and the chosen ratio
        // and turns dispatch back on.
        fitMode = isFit;
        if (isFit) {
            optionsLayout.setVisibility(View.GONE);
            fitContainerToImage();
            photoView.setDispatch(false);
        } else {
            optionsLayout.setVisibility(View.VISIBLE);
            layoutContainer(ratioWidth, ratioHeight);
            photoView.setDispatch(true);
        }

    }

    @Override
    public void onEffectIntensityChange(float intensity) {
        // Stored first, so later blurs in onBlurredPhotoClick and background loads use the same amount.
        blendAmount = intensity;

        try {
            // Blur the base image for the panel preview and the background source for display
            Bitmap result = CGENativeLibrary.filterImage_MultipleEffects(baseBitmap,
                    "#unpack @blur lerp " + blendAmount, 1);
            backgroundPanel.setBlurPreview(result);

            result = CGENativeLibrary.filterImage_MultipleEffects(originalBitmap,
                    "#unpack @blur lerp " + blendAmount, 1);
            imageView.setImageBitmap(result);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public static void ignoreBrushColorCancel(DialogInterface dialog, int which) {
        //no-op
    }

    public static void ignoreFontCancel(DialogInterface dialog, int which) {
        //no-op
    }

    public static void ignoreTextColorCancel(DialogInterface dialog, int which) {
        //no-op
    }

    public static void ignoreTextBackgroundColorCancel(DialogInterface dialog, int which) {
        //no-op
    }

    /**
     * Writes the chosen colour into the brush settings captured when the dialog opened.
     */
    public static void applyBrushColor(BrushSettings brushSettings, DialogInterface dialog, int selectedColor, Integer[] allColors) {
        brushSettings.setColor(selectedColor);
    }

    /**
     * Closing the dialog with no font picked leaves the sticker unchanged.
     */
    public final void applyTypeface(FontPickerDialog fontPickerDialog, TextSticker textSticker, DialogInterface dialogInterface, int which) {
        Typeface typeface = fontPickerDialog.getSelectedTypeface();
        if (typeface == null) return;
        textSticker.setTypeface(typeface);
        stickerView.invalidate();
    }

    public final void applyTextColor(TextSticker textSticker, DialogInterface dialog, int selectedColor, Integer[] allColors) {
        textSticker.setTextColor(selectedColor);
        stickerView.invalidate();
        textPanel.setTextColor(selectedColor);
    }

    public final void applyTextBackgroundColor(TextSticker textSticker, DialogInterface dialog, int selectedColor,
                                               Integer[] allColors) {
        textSticker.setTextBackgroundColor(selectedColor);
        stickerView.invalidate();
        textPanel.setBackgroundColor(selectedColor);
    }

    public final void applyBackgroundColor(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        // Alpha is masked off before formatting, so the background is always opaque: 0x80FF0000
        // becomes #FF0000.
        String color = String.format("#%06X", (0xFFFFFF & selectedColor));
        // Clear previous drawable and apply solid color background
        imageView.setImageBitmap(null);
        imageView.setBackgroundColor(Color.parseColor(color));
        backgroundPanel.onBackgroundColorSet();
    }

    /**
     * The right button commits through commitEdit. The left button restores through discardEdit
     * and brings back the options row unless fit mode is on.
     */
    public BottomDetailBar.BottomDetailBarListener bottomBarListener = new BottomDetailBar.BottomDetailBarListener() {
        @Override
        public void onRightClicked() {
            commitEdit();
        }

        @Override
        public void onLeftClicked() {
            discardEdit();
            if (!fitMode) {
                optionsLayout.setVisibility(View.VISIBLE);
            }
            stickerView.unselectCurrentSticker();
        }
    };

    public final void onScaleChanged(float scaleFactor, float x, float y) {
        // Reads the absolute scale from PhotoView; the callback's factor is the change for one
        // step, not the total.
        this.scaleValue = photoView.getScale();
    }

    @Override
    public void onBackgroundColorChange(String color) {
        imageView.setImageBitmap(null);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. The
        // bitmap is cleared so the solid colour shows.
        imageView.setBackgroundColor(Color.parseColor(color));
        backgroundPanel.onBackgroundColorSet();
    }

    @Override
    public void onColorChange() {
        // Starts from white each time; OK goes through applyBackgroundColor, and cancel only
        // closes the dialog.
        ColorPickerDialogBuilder.with(this).setTitle(R.string.title_choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialog, selectedColor, allColors) -> applyBackgroundColor(dialog, selectedColor, allColors))
                .setNegativeButton(R.string.cancel, (dialog, which) -> cancelDialog(dialog, which))
                .build()
                .show();
    }

    @Override
    public void onAlbumClick() {
        // The picked images come back to onActivityResult under REQUEST_ALBUM.
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, REQUEST_ALBUM);
    }
}
