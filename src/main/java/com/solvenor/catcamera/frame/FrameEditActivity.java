/*
 * Builds a single-photo framed picture: once the collage container is laid out, it loads the frame
 * passed in the intent (downloading it first if needed) and sizes the frame, overlay, collage,
 * background and share views to the frame's aspect ratio. A photo from the system picker, the
 * album activity, or a crop or effect result is decoded off the UI thread with Glide and shown as
 * the collage's one card on the UI thread. Tool panels swap a fragment into the bottom container
 * and slide the bars with ConstraintSet, and currentEditMode records the open panel. Edits clear
 * pendingSave and a successful save sets it, which decides whether back asks to save.
 */
package com.solvenor.catcamera.frame;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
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
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.solvenor.catcamera.CropImageActivity;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.freestyle.MultiImagePicker;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.frame.models.Frame;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.FrameToolsView;
import com.solvenor.catcamera.widget.ImageDetailToolsView;
import com.prineto.android.collageviews.CardView;
import com.prineto.android.collageviews.CollageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import app.base.BaseFragment;
import app.ui.OverlayFragment;

import app.collage.CardCallback;

import app.editor.FrameEditPermissions;
import app.editor.ImageToolsFragment;
import app.editor.ToolType;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import app.data2.AppHelper;
import app.bitmap.BitmapUtils;
import app.data2.ImageFileUtils;
import app.data2.LoadCallback;
import app.data2.SaveCallback;

import app.callback.DownloadCallback;

import app.dialog.LoadingDialog;

/**
 * Works with the NeedsPermission methods below: permission requests go out through
 * FrameEditPermissions, and onRequestPermissionsResult hands the results back to it so the granted
 * method runs.
 */
@RuntimePermissions
public class FrameEditActivity extends BaseActivity implements
         BottomDetailBar.BottomDetailBarListener,
         FrameToolsView.FrameToolsListener,
         ImageDetailToolsView.ImageDetailToolsListener,
         FrameAdapter.OnFrameClickListener,
         TransparencyFragment.OnTransparencyChangeListener,
         OverlayFragment.OverlayListener,
         BackgroundPanel.BackgroundListener{

    /**
     * Passed as the event category to logItemEvent by trackToolEvent for every tool tap that is
     * tracked.
     */
    public static final String FRAME_EVENT = "frame_event";
    /**
     * Tested with contains() on a picked background path: a match means the path is a content URI
     * and must be opened through the ContentResolver instead of read as a file.
     */
    public static final String CONTENT_EXTERNAL_IMAGES_PREFIX = "content://media/external/images/media/";
    public static final String CONTENT_PICKER_URI_PREFIX = "content://media/picker/";

    // ── Views ─────────────────────────────────────────────────────────────────
    public ConstraintLayout rootLayout;
    public Toolbar toolbar;
    public CollageView collageView;
    public ImageView frameImage;
    public FrameToolsView frameToolsView;
    public LinearLayout llBottom;
    /**
     * Target container for replaceFragment, so only one tool panel is attached at a time.
     */
    public FrameLayout fragmentContainer;
    public BottomDetailBar bottomDetailBar;
    public FrameLayout collageContainer;
    /**
     * This is the view rendered into the saved and shared image, and it is sized to the frame so
     * the output keeps the frame's aspect ratio.
     */
    public FrameLayout shareContainer;
    /**
     * Starts at image alpha 0 in setupViews, so a loaded overlay stays invisible until the opacity
     * slider raises it.
     */
    public ImageView overlayImage;
    public ImageView backgroundImage;
    /**
     * Visible only while the frame bitmap is decoding, from startFrameThumbLoad until
     * applyLoadedFrame or the load error handler.
     */
    public ProgressBar loadingProgress;
    public Button addPhotoButton;

    // ── Fragments ─────────────────────────────────────────────────────────────
    public TransparencyFragment photoFrameFragment;
    /**
     * Created once in initFragments and reused; it is also told which overlay finished downloading
     * so its list can reflect it.
     */
    public OverlayFragment overlayFragment;
    public BackgroundPanel backgroundFragment;

    // ── Bitmaps ───────────────────────────────────────────────────────────────
    /**
     * Photo shown inside the collage frame, before crop/effects.
     */
    public Bitmap originalBitmap;
    /**
     * Current photo after crop/effects (or equal to originalBitmap).
     */
    public Bitmap editBitmap;
    /**
     * The decorative frame drawn over the collage.
     */
    public Bitmap frameBitmap;

    // ── Gallery / selection ───────────────────────────────────────────────────
    public ArrayList<Image> selectedImages;
    /**
     * Source path for the effect tool; crop and effect results overwrite it in onActivityResult,
     * so a later effect starts from the latest result file, while crop reads selectedImages
     * instead and so always starts from the picked photo.
     */
    public String selectedImagePath;
    /**
     * Pixel size of collageContainer, refreshed on every global layout pass; fitViewToBitmap
     * compares its ratio with the frame's.
     */
    public float containerWidth;
    public float containerHeight;
    /**
     * Becomes true only in showCollage or showCollageResult, and never goes back to false; it
     * picks addCard versus resetCard and gates crop, effect, flip and the other image tools.
     */
    public boolean hasImage = false;
    /**
     * Set true only after openShareScreen saves successfully; every edit sets it back to false,
     * and onBackPressed skips the save dialog while it is true.
     */
    public boolean pendingSave = false;
    /**
     * Lets the frame load only once, because the global layout listener fires on every layout pass
     * and is never removed.
     */
    public boolean firstLayout = true;


    // ── Tab system ────────────────────────────────────────────────────────────
    public ToolType currentEditMode = ToolType.UNKNOWN;

    // Background saved state — committed when the tab is confirmed,
    // restored if the user cancels the tab.
    public String savedBackgroundColor = "#FFFFFF";
    /**
     * Only read when savedBackgroundIsColor is false; onRightClicked updates just the field
     * matching the committed kind, so the other one keeps its older value.
     */
    public Drawable savedBackgroundDrawable;
    public boolean savedBackgroundIsColor = true;

    // Background currently shown
    public String selectedColor;
    /**
     * Working background choice, copied into the saved fields when the background tab is confirmed
     * and overwritten by them when it is cancelled.
     */
    public Drawable selectedBackgroundDrawable;
    public boolean backgroundIsColor;

    // ── Misc ──────────────────────────────────────────────────────────────────
    public MenuItem shareMenuItem;
    public LoadingDialog loadingDialog;
    /**
     * Built once in onCreate and reused by both constraint changes, so every slide of the tool
     * bars uses the same 300 ms animation.
     */
    public Transition boundsTransition;
    /**
     * Reused by both layout methods; each call clones the root layout first, so constraints from
     * the previous call never carry over.
     */
    public final ConstraintSet constraintSet = new ConstraintSet();
    /** True when the next picked image is for the background, not the collage */
    public boolean pickingForBackground = false;

    /**
     * Created with the activity; its results arrive in onImagesSelected, and it is launched only
     * on paths guarded by AppHelper.isAndroid14OrLater.
     */
    @RequiresApi(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public final MultiImagePicker photoPicker = new MultiImagePicker(this, this::onImagesSelected);

    /**
     * Order matters here: views must be bound before listeners are set, the transition must exist
     * before any constraint change, and setupViews registers the layout listener that later loads
     * the frame and needs the fragments that initFragments creates.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_edit);

        bindViews();
        // The add-photo button goes through onToolsRequested, which picks the picker or permission
        // route by Android version.
        addPhotoButton.setOnClickListener(v-> {
            onToolsRequested();
        });
        setupActionBar();
        boundsTransition = createBoundsTransition();
        loadingDialog = new LoadingDialog(this);
        setupViews();

        // Sticker, draw, text, feedback and ads entries are hidden, so only frame, overlay,
        // background, tools and share remain reachable from this bar.
        frameToolsView.setStickerVisibility(View.GONE);
        frameToolsView.setDrawVisibility(View.GONE);
        frameToolsView.setTextVisibility(View.GONE);
        frameToolsView.setFeedbackVisibility(View.GONE);
        frameToolsView.setAdsVisibility(View.GONE);

        bottomDetailBar.setOnBottomDetailBarClickListener(this);
        frameToolsView.setOnFrameToolsClickListener(this);

        initFragments();
    }

    /**
     * Looks up every view once; all later code uses these fields instead of calling findViewById
     * again.
     */
    private void bindViews() {
        rootLayout = findViewById(R.id.root_layout);
        toolbar = findViewById(R.id.toolbar);
        collageView = findViewById(R.id.collage_view);
        frameImage = findViewById(R.id.img_frame);
        frameToolsView = findViewById(R.id.frame_tools_view);
        llBottom = findViewById(R.id.ll_bottom);
        fragmentContainer = findViewById(R.id.fragment_container);
        bottomDetailBar = findViewById(R.id.bottom_detail_bar);
        collageContainer = findViewById(R.id.collage_container);
        shareContainer = findViewById(R.id.share_container);
        overlayImage = findViewById(R.id.img_overlay);
        backgroundImage = findViewById(R.id.img_background);
        loadingProgress = findViewById(R.id.progress_loading);
        addPhotoButton = findViewById(R.id.btn_add_photo);
    }

    private void setupViews() {
        // Alpha 0 hides the overlay image without removing it, so a later overlay load stays
        // invisible until opacity is raised.
        overlayImage.setImageAlpha(0);

        // Requests to remove the card are ignored so the one photo cannot be dropped, and tapping
        // the card opens the image tools panel.
        collageView.setCallback(new CardCallback() {
            @Override
            public void onCardRemoveRequested(CardView card) {
            }

            @Override
            public void onCardClicked(CardView card) {
                FrameEditActivity.this.showToolsPanel();
            }
        });

        // Both stay hidden until applyLoadedFrame, so nothing can be placed before the frame's
        // size is known.
        collageView.setVisibility(View.GONE);
        addPhotoButton.setVisibility(View.GONE);

        // The listener stays registered, so onLayoutReady runs after each layout and keeps
        // containerWidth and containerHeight current.
        collageContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                FrameEditActivity.this::onLayoutReady);
    }



    // ── Crop result ───────────────────────────────────────────────────────────

    private void loadCroppedImage(@Nullable String filePath) {
        // A null or empty result path means the crop produced no file, so the user is told and
        // nothing is decoded.
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(this, R.string.crop_image_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Runs on a new thread because decodeCroppedBitmap blocks on Glide's get().
        new Thread(() -> decodeCroppedBitmap(filePath)).start();
    }

    public final void decodeCroppedBitmap(String filePath) {
        // submit(1000, 1000) asks Glide for a bitmap sized for a 1000 by 1000 target and get()
        // blocks until it is decoded or fails.
        try {
            editBitmap = Glide.with(this)
                    .asBitmap()
                    .load(filePath)
                    .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                    .submit(1000, 1000)
                    .get();
            // Views may only be touched on the UI thread, so the result is handed back with
            // runOnUiThread.
            runOnUiThread(this::showCollageBitmap);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, R.string.crop_image_failed, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Show collage bitmap without modifying originalBitmap.
     */
    public final void showCollageBitmap() {
        // The collage holds one card, so index 0 is always the photo, reset with the same 0.5f,
        // 0.5f arguments used when the card is first added.
        collageView.resetCard(0, editBitmap, 0.5f, 0.5f);
        collageView.requestLayout();
    }

    // ── Effect result ─────────────────────────────────────────────────────────

    private void loadEffectImage(@Nullable String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(this, R.string.apply_effect_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Same threading as crop: decoding blocks, so it runs on its own thread and reports back
        // through runOnUiThread.
        new Thread(() -> decodeEffectBitmap(filePath)).start();
    }

    public final void decodeEffectBitmap(String filePath) {
        try {
            editBitmap = Glide.with(this)
                    .asBitmap()
                    .load(filePath)
                    .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                    .submit(1000, 1000)
                    .get();
            runOnUiThread(this::updateCollageBitmap);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, R.string.apply_effect_failed, Toast.LENGTH_SHORT).show());
        }
    }

    public final void updateCollageBitmap() {
        // Same as showCollageBitmap, kept as a separate target for the effect result.
        collageView.resetCard(0, editBitmap, 0.5f, 0.5f);
        collageView.requestLayout();
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  COLLAGE IMAGE SELECTION (gallery / permissions)
    // ══════════════════════════════════════════════════════════════════════════

    public final void onImagesSelected(@NonNull ArrayList<Image> images) {
        // An empty list changes nothing.
        if (images.isEmpty()) return;

        if (!pickingForBackground) {
            // Only a collage photo is kept for crop and effect, not a background picture.
            selectedImages = images;
            // The picker is single-select, so only the first image is used.
            selectedImagePath = selectedImages.get(0).path;

            // On the first photo the collage is sized to the frame and the add button is hidden.
            // The collage stays hidden until showCollage runs on the UI thread. If decoding fails,
            // the collage (or the add button) comes back and a message is shown.
            if (!hasImage) {
                fitViewToBitmap(collageView, frameBitmap);
                addPhotoButton.setVisibility(View.GONE);
            }
            // Hidden both for a first photo and for a replacement, so the old card is not seen
            // while the new bitmap decodes.
            collageView.setVisibility(View.GONE);
            new Thread(this::decodeGalleryImage).start();

        } else {
            try {
                // Cleared before decoding, so the next pick goes to the collage even if this one
                // fails.
                pickingForBackground = false;
                String path = images.get(0).path;
                Drawable drawable;
                // Content URIs are read through the content resolver, plain paths from disk
                if (path.contains(CONTENT_EXTERNAL_IMAGES_PREFIX)
                        || path.contains(CONTENT_PICKER_URI_PREFIX)) {
                    // try-with-resources closes the stream once the drawable has been read from
                    // it.
                    try (InputStream in = getContentResolver().openInputStream(Uri.parse(path))) {
                        drawable = Drawable.createFromStream(in, path);
                    }
                } else {
                    // A plain file path is decoded straight from disk.
                    drawable = Drawable.createFromPath(path);
                }
                setBackgroundImage(drawable);
            } catch (OutOfMemoryError | IOException e) {
                // A failed read or an out-of-memory decode only prints the error, leaving the
                // current background as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Results from AlbumSelectActivity, CropImageActivity and EffectActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request codes: 2000 is the album picker, 1000 the crop screen, 1001 the effect screen.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2000
                && resultCode == RESULT_OK
                && data != null) {
            // The album activity returns its picks under the "images" key.
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            if (images.size() > 0) {
                // Same routing as onImagesSelected, except the photo decode ends in
                // showCollageResult.
                if (!pickingForBackground) {
                    selectedImages = images;
                    selectedImagePath = selectedImages.get(0).path;

                    if (!hasImage) {
                        fitViewToBitmap(collageView, frameBitmap);
                        addPhotoButton.setVisibility(View.GONE);
                    }
                    collageView.setVisibility(View.GONE);
                    new Thread(this::decodeGalleryImageForResult).start();

                } else {
                    try {
                        pickingForBackground = false;
                        String path = images.get(0).path;
                        Drawable drawable;
                        if (path.contains(CONTENT_EXTERNAL_IMAGES_PREFIX)
                                || path.contains(CONTENT_PICKER_URI_PREFIX)) {
                            try (InputStream in = getContentResolver().openInputStream(Uri.parse(path))) {
                                drawable = Drawable.createFromStream(in, path);
                            }
                        } else {
                            drawable = Drawable.createFromPath(path);
                        }
                        setBackgroundImage(drawable);
                    } catch (OutOfMemoryError | IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 1000
                && resultCode == RESULT_OK
                && data != null) {
            // The assignment inside the call makes the crop output the new selectedImagePath, so a
            // following effect starts from the cropped file.
            loadCroppedImage(selectedImagePath = data.getStringExtra("crop_file_path"));

        } else if (requestCode == 1001
                && resultCode == RESULT_OK
                && data != null) {
            // Likewise the effect output becomes selectedImagePath, so effects can be stacked one
            // on another.
            loadEffectImage(selectedImagePath = data.getStringExtra("effect_file"));
        }

        // Runs for every result, including cancelled ones and unknown codes, so any return here
        // counts as an edit for the back-press check.
        pendingSave = false;
    }

    /**
     * Starts the album activity in single-pick mode; its result arrives in onActivityResult under
     * request code 2000.
     */
    public final void openAlbumPicker() {
        Intent intent = new Intent(FrameEditActivity.this, AlbumSelectActivity.class);
        intent.putExtra("type", AlbumSelectActivity.TYPE_SINGLE);
        startActivityForResult(intent, 2000);
        pendingSave = false;
        // A background pick that was cancelled leaves this pick to the collage.
        pickingForBackground = false;
    }

    /**
     * Decodes the first selected image and stores it in both bitmap fields, so flips and effects
     * start from the same picture.
     */
    public final void decodeGalleryImage() {

        try {
            editBitmap = originalBitmap = Glide.with(this)
                    .asBitmap()
                    .load(selectedImages.get(0).path)
                    .apply(new RequestOptions()
                            .format(DecodeFormat.PREFER_ARGB_8888))
                    .submit(1000, 1000)
                    .get();
            runOnUiThread(this::showCollage);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            // On failure showPhotoLoadError brings back the collage and, without a photo, the add
            // button.
            runOnUiThread(this::showPhotoLoadError);
        }
    }
    /**
     * Same decode as decodeGalleryImage, used for the album activity's result.
     */
    public final void decodeGalleryImageForResult() {
        try {
            editBitmap = originalBitmap = Glide.with(this)
                    .asBitmap()
                    .load(selectedImages.get(0).path)
                    .apply(new RequestOptions()
                            .format(DecodeFormat.PREFER_ARGB_8888))
                    .submit(1000, 1000)
                    .get();
            runOnUiThread(this::showCollageResult);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(this::showPhotoLoadError);
        }
    }

    /**
     * A photo that could not be decoded: the collage comes back (and the add button, with no photo
     * yet) and a message is shown.
     */
    public final void showPhotoLoadError() {
        collageView.setVisibility(View.VISIBLE);
        if (!hasImage) addPhotoButton.setVisibility(View.VISIBLE);
        Toast.makeText(this, R.string.unable_to_load_this_image, Toast.LENGTH_SHORT).show();
    }

    /**
     * The first photo is added as a new card and later photos replace card 0; hasImage is set
     * after the check, because setting it first would make the first photo call resetCard on an
     * empty collage.
     */
    public final void showCollage() {
        collageView.setVisibility(View.VISIBLE);
        if (hasImage) {
            collageView.resetCard(0, editBitmap, 0.5f, 0.5f);
        } else {
            collageView.addCard(editBitmap, 0.5f, 0.5f);
        }
        hasImage = true;
        // Needs shareMenuItem, which only exists after onCreateOptionsMenu has run.
        setShareMenuVisible(true);
    }

    /**
     * Same steps as showCollage, reached from the album activity result.
     */
    public final void showCollageResult() {
        collageView.setVisibility(View.VISIBLE);
        if (hasImage) {
            collageView.resetCard(0, editBitmap, 0.5f, 0.5f);
        } else {
            collageView.addCard(editBitmap, 0.5f, 0.5f);
        }
        hasImage = true;
        setShareMenuVisible(true);
    }


    // ══════════════════════════════════════════════════════════════════════════
    //  BOUNDS TRANSITIONS
    // ══════════════════════════════════════════════════════════════════════════

    private static Transition createBoundsTransition() {
        // A 300 ms bounds change whose interpolator, with tension 1, pulls back slightly, then
        // overshoots before settling.
        Transition transition = new ChangeBounds();
        transition.setDuration(300);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.f));
        return transition;
    }

    /**
     * Closed layout: the toolbar is pinned to the top, the frame tools bar to the bottom, and
     * llBottom's top sits at the parent's bottom, which puts it below the screen.
     */
    public final void applyBottomConstraints() {
        constraintSet.clone(rootLayout);

        constraintSet.clear(toolbar.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(toolbar.getId(), ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP);

        constraintSet.clear(frameToolsView.getId(), ConstraintSet.TOP);
        constraintSet.connect(frameToolsView.getId(), ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.clear(llBottom.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(llBottom.getId(), ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        // beginDelayedTransition must come before applyTo so the constraint change is animated
        // instead of jumping.
        TransitionManager.beginDelayedTransition(rootLayout, boundsTransition);
        constraintSet.applyTo(rootLayout);
    }

    /**
     * Open layout, the reverse of applyBottomConstraints: the toolbar's bottom is tied to the
     * parent's top with a 10 px margin so it leaves upward, the frame tools bar's top goes to the
     * parent's bottom so it leaves downward, and llBottom is anchored to the bottom so it slides
     * into view.
     */
    public final void updateToolsLayout() {
        constraintSet.clone(rootLayout);

        constraintSet.clear(toolbar.getId(), ConstraintSet.TOP);
        constraintSet.connect(toolbar.getId(), ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP, 10);

        constraintSet.clear(frameToolsView.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(frameToolsView.getId(), ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.clear(llBottom.getId(), ConstraintSet.TOP);
        constraintSet.connect(llBottom.getId(), ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        TransitionManager.beginDelayedTransition(rootLayout, boundsTransition);
        constraintSet.applyTo(rootLayout);
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  ACTIONBAR & MENU
    // ══════════════════════════════════════════════════════════════════════════

    private void setupActionBar() {
        // The toolbar becomes the action bar so menu items and the up arrow appear on it.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_frame_edit, menu);
        shareMenuItem = menu.findItem(R.id.action_share);
        // Share stays hidden until a photo has been added.
        setShareMenuVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow goes through onBackPressed, so it closes panels and offers the save dialog
        // the same way as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_share) {
            openShareScreen();
        }
        // Returns true for every item, so no item is passed on to the default handling.
        return true;
    }

    public final void setShareMenuVisible(boolean visible) {
        shareMenuItem.setVisible(visible);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to FrameEditPermissions, which runs the matching NeedsPermission method when
        // access is granted.
        FrameEditPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  FRAG MANAGEMENT
    // ══════════════════════════════════════════════════════════════════════════
    public final void initFragments() {
        // The three panels are created once and reused; photoFrameFragment must already exist when
        // a frame download completes, and that can only happen after the first layout.
        photoFrameFragment = TransparencyFragment.newInstance();
        overlayFragment = OverlayFragment.newInstance();
        backgroundFragment = BackgroundPanel.newInstance();
    }
    /**
     * commit() applies the swap asynchronously, and the previous panel in fragment_container is
     * replaced, not stacked.
     */
    public final void replaceFragment(BaseFragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }

    /**
     * All tool taps share the FRAME_EVENT category.
     */
    private void trackToolEvent(String key, String label) {
        logItemEvent(key, label, FRAME_EVENT);
    }

// ══════════════════════════════════════════════════════════════════════════
    //  ANDROID VERSION PERMISSIONS
    // ══════════════════════════════════════════════════════════════════════════

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public void onStoragePermissionGranted() {
        // Without a photo the album opens first; the tools panel opens in either case.
        if (!hasImage) openAlbumPicker();
        showToolsPanel();
    }

    /**
     * READ_MEDIA_IMAGES exists from Android 13, hence the API guard; the steps match
     * onStoragePermissionGranted.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    @NeedsPermission(Manifest.permission.READ_MEDIA_IMAGES)
    public void onMediaPermissionGranted() {
        if (!hasImage) openAlbumPicker();
        showToolsPanel();
    }

    @RequiresApi(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public final void launchPhotoPicker() {
        photoPicker.launchSingle();
        pendingSave = false;
        pickingForBackground = false;
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  HELPER FUNCTIONS
    // ══════════════════════════════════════════════════════════════════════════

    private void fitViewToBitmap(View view, Bitmap bitmap) {
        // A missing frame bitmap leaves the view untouched, which is why sizing is skipped when a
        // photo is picked before the frame has loaded.
        if (bitmap == null) return;
        float imgW = bitmap.getWidth();
        float imgH = bitmap.getHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Fits the bitmap inside the container while keeping its ratio; for example a 1080 by 1500
        // container (ratio 0.72) with an 800 by 1000 frame (0.8) takes the first branch, giving
        // 1080 by 1350, while a 600 by 1000 frame (0.6) takes the second, giving 900 by 1500.
        if ((imgW / imgH) >= (containerWidth / containerHeight)) {
            params.width = (int) containerWidth;
            params.height = (int) (containerWidth * imgH / imgW);
        } else {
            params.height = (int) containerHeight;
            params.width = (int) (containerHeight * imgW / imgH);
        }
        // Padding is cleared so the content fills exactly the computed size and the stacked views
        // line up.
        view.setPadding(0, 0, 0, 0);
        view.setLayoutParams(params);
    }

    public final void onLayoutReady() {
        // Read on every layout pass, since the container can be measured again after constraint
        // changes.
        containerWidth = collageContainer.getWidth();
        containerHeight = collageContainer.getHeight();
        if (firstLayout) {
            firstLayout = false;
            loadFrameFromIntent();
        }
    }

    public final void loadFrameFromIntent() {
        // The frame arrives under "frame_key"; a missing extra gives null, and applyFrame returns
        // without doing anything.
        Frame frame = getIntent().getParcelableExtra("frame_key");
        applyFrame(frame);
    }

    public final void applyFrame(Frame frame) {
        if (frame == null) return;
        // A cached frame loads at once; otherwise it is downloaded behind the loading dialog, and
        // its progress, thumbnail and completion drive the dialog.
        if (ImageFileUtils.isFrameCached(this, frame)) {
            startFrameThumbLoad(frame);
        } else {
            ImageFileUtils.downloadFrame(this, frame,
                    new DownloadCallback() {
                        @Override
                        public void onProgress(int percent) {
                            loadingDialog.setProgress(percent);
                        }

                        @Override
                        public void onComplete() {
                            loadingDialog.complete();
                            startFrameThumbLoad(frame);
                            // After a download the frame panel is asked to refresh its lists.
                            photoFrameFragment.refreshFrameLists();
                        }

                        @Override
                        public void onStart() {
                            loadingDialog.show();
                            loadingDialog.setThumbnail(frame.getThumbnail());
                            loadingDialog.startAnimation();
                        }

                        @Override
                        public void onError(boolean networkError, String message) {
                            if (networkError) {
                                Toast.makeText(FrameEditActivity.this, R.string.download_error, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(FrameEditActivity.this, R.string.load_frame_error, Toast.LENGTH_SHORT).show();
                                loadingDialog.close();
                            }
                        }
                    });
        }
    }

    public final void startFrameThumbLoad(Frame frame) {
        // The spinner stays up until loadFrameBitmap reports success or failure.
        loadingProgress.setVisibility(View.VISIBLE);
        new Thread(() -> loadFrameBitmap(frame)).start();
    }

    public final void loadFrameBitmap(Frame frame) {
        // submit() with no size asks Glide for the frame at its original size, since every other
        // view is sized from these dimensions.
        String framePath = ImageFileUtils.getFramePath(this, frame);
        try {
            frameBitmap = Glide.with(this)
                    .asBitmap()
                    .load(framePath)
                    .submit()
                    .get();
            runOnUiThread(this::applyLoadedFrame);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                loadingProgress.setVisibility(View.GONE);
                Toast.makeText(this, R.string.load_frame_error, Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * The five views are sized from the same bitmap, so frame, overlay, collage, background and
     * share area stack at the same size.
     */
    public final void applyLoadedFrame() {
        frameImage.setImageBitmap(frameBitmap);
        fitViewToBitmap(frameImage, frameBitmap);
        fitViewToBitmap(overlayImage, frameBitmap);
        fitViewToBitmap(collageView, frameBitmap);
        fitViewToBitmap(shareContainer, frameBitmap);
        fitViewToBitmap(backgroundImage, frameBitmap);

        loadingProgress.setVisibility(View.GONE);

        if (collageView.getVisibility() == View.GONE) {
            collageView.setVisibility(View.VISIBLE);
        }

        // The add button only appears when no photo has been placed yet.
        if(!hasImage){
            addPhotoButton.setVisibility(View.VISIBLE);
        }
    }


    // ══════════════════════════════════════════════════════════════════════════
    //  COLOR PICKER FOR BACKGROUND
    // ══════════════════════════════════════════════════════════════════════════

    private void setBackgroundColor(String color) {
        // The string must be in a form Color.parseColor accepts, such as "#RRGGBB", otherwise it
        // throws; the image is cleared first so the color is what shows.
        selectedColor = color;
        backgroundIsColor = true;

        backgroundImage.setImageBitmap(null);
        backgroundImage.setBackgroundColor(Color.parseColor(selectedColor));

        pendingSave = false;
    }

    private void setBackgroundImage(Drawable drawable) {
        // The drawable is loaded into backgroundImage through Glide, and backgroundIsColor tells
        // onRightClicked which saved field to commit.
        selectedBackgroundDrawable = drawable;
        backgroundIsColor = false;
        Glide.with(this).load(drawable).into(backgroundImage);
        pendingSave = false;
    }
    // ══════════════════════════════════════════════════════════════════════════
    //  SHARE / SAVE
    // ══════════════════════════════════════════════════════════════════════════

    private void openShareScreen() {
        // Renders shareContainer at quality 100; on success the share screen opens with the saved
        // path and pendingSave turns true, so the next back press exits without asking.
        ImageFileUtils.saveViewToImage(shareContainer, 100, new LoadCallback() {
            @Override
            public void onSuccess(String path) {
                Toast.makeText(FrameEditActivity.this, R.string.save_image_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(FrameEditActivity.this, ShareActivity.class);
                intent.putExtra("image_path", path);
                startActivity(intent);
                pendingSave = true;
            }

            @Override
            public void onFailure() {
                Toast.makeText(FrameEditActivity.this, R.string.save_image_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  BACK PRESS
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public void onBackPressed() {
        // Three cases in order: nothing to lose (no photo, or saved since the last edit) exits and
        // clears temp files; an open panel is closed; otherwise the save dialog is shown.
        if (!hasImage || pendingSave) {
            ImageFileUtils.clearTempFiles(this);
            setResult(RESULT_OK);
            finish();
            return;
        }

        // This path closes the panel directly, so unlike onRightClicked it neither commits the
        // background nor removes the collage's touch listener.
        if (!currentEditMode.matches(ToolType.UNKNOWN)) {
            applyBottomConstraints();
            currentEditMode = ToolType.UNKNOWN;
            return;
        }

        // Save opens the share screen, discard exits, and cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.save_changes_title)
                .setMessage(R.string.save_changes_message)
                .setPositiveButton(R.string.save, this::saveAndExit)
                .setNegativeButton(R.string.discard, this::discardAndExit)
                .setNeutralButton(R.string.cancel, FrameEditActivity::dismissNeutral);
        builder.create().show();
    }

    public static void dismissNeutral(DialogInterface dialog, int which) {
        dialog.cancel();
    }


    /**
     * The activity is not finished here; once the save succeeds pendingSave is true, so coming
     * back and pressing back exits straight away.
     */
    public final void saveAndExit(DialogInterface dialog, int which) {
        dialog.dismiss();
        setResult(RESULT_OK);
        openShareScreen();
    }

    /**
     * Finishes, then removes the temp files left by crop and effect.
     */
    public final void discardAndExit(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
        ImageFileUtils.clearTempFiles(this);
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  FRAGMENT / FRAG CALLBACKS
    // ══════════════════════════════════════════════════════════════════════════

    // ── BottomDetailBarListener ───────────────────────────────────────────────

    @Override
    public void onLeftClicked() {
        // Cancel for the open panel: the overlay tab hides the overlay by setting alpha to 0, and
        // the background tab puts the last committed background back on screen.
        if (currentEditMode.matches(ToolType.FILTER_TYPE)) {
            overlayImage.setImageAlpha(0);
        } else if (currentEditMode.matches(ToolType.BACKGROUND_TYPE)) {
            // Restore saved background state
            if (savedBackgroundIsColor) {
                backgroundImage.setImageBitmap(null);
                backgroundImage.setBackgroundColor(Color.parseColor(savedBackgroundColor));
            } else {
                Glide.with(this)
                        .load(savedBackgroundDrawable)
                        .into(backgroundImage);
            }
            // The shown background is the saved one again, so onRightClicked keeps it saved.
            backgroundIsColor = savedBackgroundIsColor;
            selectedColor = savedBackgroundColor;
            selectedBackgroundDrawable = savedBackgroundDrawable;
        }
        // Closing is shared with confirm; because the working fields were just reset to the saved
        // ones, the commit in onRightClicked writes the same values back.
        onRightClicked();
    }

    @Override
    public void onRightClicked() {
        // Commit background state before resetting mode
        if (currentEditMode.matches(ToolType.BACKGROUND_TYPE)) {
            // Confirm for the background tab: the shown background becomes the one cancel will
            // later return to.
            savedBackgroundIsColor = backgroundIsColor;
            if (savedBackgroundIsColor) {
                savedBackgroundColor = selectedColor;
            } else {
                savedBackgroundDrawable = selectedBackgroundDrawable;
            }
        }
        // Every panel closes the same way, and the mode returns to UNKNOWN so the next tool tap
        // opens its panel again.
        applyBottomConstraints();
        currentEditMode = ToolType.UNKNOWN;
        // Drops any touch listener set on the collage while a panel was open.
        collageView.setOnTouchListener(null);
    }

    // ── FrameToolsListener ────────────────────────────────────────────────────

    @Override
    public void onOverlaySelected(Overlay overlay) {
        // A downloaded overlay is shown at once; otherwise it is shown and passed to the overlay
        // panel only after its download completes.
        if (!ImageFileUtils.isOverlayDownloaded(this, overlay)) {
            ImageFileUtils.downloadOverlay(this, overlay,
                    new DownloadCallback() {
                        @Override
                        public void onProgress(int percent) {
                            loadingDialog.setProgress(percent);
                        }

                        @Override
                        public void onComplete() {
                            loadingDialog.complete();
                            showOverlay(overlay);
                            overlayFragment.setOverlay(overlay);
                        }

                        @Override
                        public void onStart() {
                            loadingDialog.show();
                            loadingDialog.setThumbnail(overlay.getThumb());
                            loadingDialog.startAnimation();
                        }

                        @Override
                        public void onError(boolean networkError, String message) {
                            if (networkError) {
                                Toast.makeText(FrameEditActivity.this, R.string.download_error, Toast.LENGTH_SHORT).show();
                            } else {
                                loadingDialog.close();
                            }
                        }
                    });
        } else {
            showOverlay(overlay);
        }
    }

    private void showOverlay(Overlay overlay) {
        // The overlay is loaded from its local file, which exists once isOverlayDownloaded is true
        // or the download has completed.
        String overlayPath = ImageFileUtils.getOverlayPath(this, overlay);
        Glide.with(this).load(overlayPath).into(overlayImage);
        pendingSave = false;
    }

    @Override
    public void onBackgroundSelected() {
        trackToolEvent("tool_background", "Tool Background");

        // Tapping the tab that is already open does nothing, so the panel is not replaced or
        // animated again.
        if (!currentEditMode.matches(ToolType.BACKGROUND_TYPE)) {
            currentEditMode = ToolType.BACKGROUND_TYPE;
            bottomDetailBar.setTitle(ToolType.BACKGROUND_TYPE.getLocalizedLabel(this));
            replaceFragment(backgroundFragment);
            updateToolsLayout();
        }
    }

    /**
     * Opens the photo picker for background selection.
     */
    @Override
    public void onAlbumRequested() {
        // The flag is set before launching, so whichever picker returns, its result goes to the
        // background branch.
        pickingForBackground = true;
        if (AppHelper.isAndroid14OrLater()) {
            photoPicker.launchSingle();
        } else {
            Intent intent = new Intent(FrameEditActivity.this, AlbumSelectActivity.class);
            intent.putExtra("type", AlbumSelectActivity.TYPE_SINGLE);
            startActivityForResult(intent, 2000);
        }
    }

    @Override
    public void onColorPickerRequested() {
        // Opens a flower-style color wheel starting at white with density 12; OK sets the
        // background color and cancel only closes.
        ColorPickerDialogBuilder
                .with(this)
                .setTitle(R.string.choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.ok, (dialog, color, allColors) -> onColorPicked(dialog, color, allColors))
                .setNegativeButton(R.string.cancel,(dialog, which) ->  FrameEditActivity.dismissNegative(dialog, which))
                .build()
                .show();
    }

    public static void dismissNegative(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public final void onColorPicked(DialogInterface dialogInterface, int color, Integer[] allColors) {
        // The mask drops the alpha byte and %06X pads to six hex digits; for example 0xFF3366CC
        // becomes "#3366CC" and 0xFF0000FF becomes "#0000FF".
        setBackgroundColor(String.format("#%06X", 0xFFFFFF & color));
    }

    @Override
    public void onColorSelected(String color) {
        // Preset colors from the background panel take the same path as the color wheel.
        setBackgroundColor(color);
    }

    @Override
    public void onBackgroundImageSelected(Background background) {
        // A downloaded background is decoded from its local file; otherwise it is decoded after
        // the download and the panel is told which background arrived.
        if (ImageFileUtils.isBackgroundDownloaded(this, background)) {
            Drawable drawable = Drawable.createFromPath(
                    ImageFileUtils.getBackgroundPath(this, background));
            setBackgroundImage(drawable);
        } else {
            ImageFileUtils.downloadBackground(this, background,
                    new DownloadCallback() {
                        @Override
                        public void onProgress(int percent) {
                            loadingDialog.setProgress(percent);
                        }

                        @Override
                        public void onComplete() {
                            loadingDialog.complete();
                            Drawable drawable = Drawable.createFromPath(
                                    ImageFileUtils.getBackgroundPath(FrameEditActivity.this, background));
                            setBackgroundImage(drawable);
                            backgroundFragment.setBackground(background);
                        }

                        @Override
                        public void onStart() {
                            loadingDialog.show();
                            loadingDialog.setThumbnail(background.getThumb());
                            loadingDialog.startAnimation();
                        }

                        @Override
                        public void onError(boolean networkError, String message) {
                            if (networkError) {
                                Toast.makeText(FrameEditActivity.this, R.string.download_error, Toast.LENGTH_SHORT).show();
                            } else {
                                loadingDialog.close();
                            }
                        }
                    });
        }
    }

    @Override
    public void onPhotoFrameSelected() {
        trackToolEvent("tool_frame", "Tool Frame");

        if (!currentEditMode.matches(ToolType.PHOTO_FRAME_TYPE)) {
            currentEditMode = ToolType.PHOTO_FRAME_TYPE;
            bottomDetailBar.setTitle(ToolType.PHOTO_FRAME_TYPE.getLocalizedLabel(this));

            // The frame's current image alpha goes to the panel as "transparent", so its slider
            // opens at the value on screen.
            Bundle args = new Bundle();
            args.putInt("transparent", frameImage.getImageAlpha());
            photoFrameFragment.setArguments(args);

            replaceFragment(photoFrameFragment);
            updateToolsLayout();
        }
    }

    @Override
    public void onFrameSelected(Frame frame) {
        // Changing the frame reloads it through the same cached-or-download path as the first
        // frame.
        applyFrame(frame);
        pendingSave = false;
    }

    @Override
    public void onFilterSelected() {
        trackToolEvent("tool_overlay", "Tool Overlay");

        if (!currentEditMode.matches(ToolType.FILTER_TYPE)) {
            currentEditMode = ToolType.FILTER_TYPE;
            bottomDetailBar.setTitle(ToolType.FILTER_TYPE.getLocalizedLabel(this));
            replaceFragment(overlayFragment);
            updateToolsLayout();
        }
    }

    @Override
    public void onAdsSelected() {
        // Opens a store page through the market scheme in its own document task; if no app handles
        // that scheme, a web store page is opened instead.
        final Uri uri = Uri.parse("market://details?id=" + "com.example.neonphotoeffect");
        final Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("http://play.google.com/store/apps/details?id=com.example.mirrorphotoeditor")));
        }
    }

    // ── Image detail tooling operations ────────────────────────────

    @Override
    public void onOpacityChanged(int alpha) {
        // The slider value is used directly as the overlay's image alpha.
        overlayImage.setImageAlpha(alpha);
        pendingSave = false;
    }

    @Override
    public void onCropSelected() {
        // Crop always starts from the first picked photo and returns through request code 1000.
        if (hasImage) {
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("image_path", selectedImages.get(0).path);
            startActivityForResult(intent, 1000);
        } else {
            Toast.makeText(this, R.string.please_select_photo, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onEffectSelected() {
        // Effect starts from selectedImagePath, which may already be a crop or effect result, and
        // returns through request code 1001.
        if (hasImage) {
            Intent intent = new Intent(this, EffectActivity.class);
            intent.putExtra("image_path", selectedImagePath);
            startActivityForResult(intent, 1001);
        } else {
            Toast.makeText(this, R.string.please_select_photo, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onChangePhotoSelected() {
        // Android 14 and later use the system photo picker; older versions use the album activity.
        if (AppHelper.isAndroid14OrLater()) {
            launchPhotoPicker();
        } else {
            openAlbumPicker();
        }
    }

    @Override
    public void onFlipHorSelected() {
        if (hasImage) {
            // The flipped copy becomes both originalBitmap and editBitmap, and setCardBitmap swaps
            // it into card 0 instead of calling resetCard.
            originalBitmap = BitmapUtils.flipHorizontal(editBitmap);
            editBitmap = originalBitmap;
            collageView.setCardBitmap(0, editBitmap);
            pendingSave = false;
        } else {
            Toast.makeText(this, R.string.please_select_photo, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFlipVerSelected() {
        if (hasImage) {
            // Same steps as the horizontal flip, with BitmapUtils.flipVertical.
            originalBitmap = BitmapUtils.flipVertical(editBitmap);
            editBitmap = originalBitmap;
            collageView.setCardBitmap(0, editBitmap);
            pendingSave = false;
        } else {
            Toast.makeText(this, R.string.please_select_photo, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRotateSelected() {
        // Sets card 0 to editBitmap again and counts as an edit.
        if (hasImage) {
            collageView.setCardBitmap(0, editBitmap);
            pendingSave = false;
        } else {
            Toast.makeText(this, R.string.please_select_photo, Toast.LENGTH_SHORT).show();
        }
    }

    // ── Photo frame transparency ───────────────────────────────────────────────
    @Override
    public void onTransparencyChanged(int transparent) {
        // The value is used directly as the frame's image alpha, and onPhotoFrameSelected reads it
        // back for the slider.
        frameImage.setImageAlpha(transparent);
        pendingSave = false;
    }

    public void onPhotoFrameDone() {

    }

    public void onToolsRequested() {
        // On Android 14 and later no permission is needed and the picker opens only without a
        // photo; on 13 READ_MEDIA_IMAGES is requested, and earlier versions request storage
        // access, each grant opening the album and then the panel.
        if (AppHelper.isAndroid14OrLater()) {
            if(!hasImage){
                launchPhotoPicker();
            }
            showToolsPanel();
        } else if (AppHelper.isAndroid13OrLater()) {
            FrameEditPermissions.requestMediaPermission(this);
        } else {
            FrameEditPermissions.requestStoragePermission(this);
        }
    }

    public void showToolsPanel() {
        // Does nothing when the tools panel is already open.
        if (!currentEditMode.matches(ToolType.TOOLS_TYPE)) {
            currentEditMode = ToolType.TOOLS_TYPE;
            bottomDetailBar.setTitle(ToolType.TOOLS_TYPE.getLocalizedLabel(this));
            // Unlike the three reused panels, the tools panel is made new each time it opens.
            replaceFragment(ImageToolsFragment.newInstance());
            updateToolsLayout();
        }
    }

    // ── Draw / share ────────────────────────────────────────────────────────
    @Override
    public void onDrawSelected() {
    }

    @Override
    public void onShareSelected() {
        trackToolEvent("tool_share", "Tool Share");
        // Sharing needs a photo; without one only a message is shown.
        if (!hasImage) {
            Toast.makeText(this, R.string.please_select_photo, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, R.string.preparing_to_share, Toast.LENGTH_SHORT).show();
        // A fixed file name in the cache directory, so each share overwrites the previous file.
        File shareFile = new File(getCacheDir(), "share_photo.jpg");
        ImageFileUtils.saveViewToFile(shareContainer, shareFile.getAbsolutePath(), 100, new SaveCallback() {
            @Override
            public void onFailure() {
                Toast.makeText(FrameEditActivity.this, R.string.save_image_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                // The image is shared from that cache file once it has been written at quality
                // 100.
                ImageFileUtils.shareImage(FrameEditActivity.this, shareFile.getAbsolutePath(), null, null);
            }
        });
    }

    @Override
    public void onZoomInSelected() {
        // With a photo this only clears pendingSave; without one it asks for a photo.
        if (hasImage) {
            pendingSave = false;
        } else {
            Toast.makeText(this, R.string.please_select_photo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hidden in this screen, like zoom in: with a photo it only counts as an edit.
     */
    @Override
    public void onZoomOutSelected() {
        if (hasImage) {
            pendingSave = false;
        } else {
            Toast.makeText(this, R.string.please_select_photo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hidden in this screen: the one photo is already the top card.
     */
    @Override
    public void onToTopSelected() {
        if (hasImage) {
            pendingSave = false;
        } else {
            Toast.makeText(this, R.string.please_select_photo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same check as the zoom handlers: with a photo it only counts as an edit.
     */
    public void onImageRequired() {
        if (hasImage) {
            pendingSave = false;
        } else {
            Toast.makeText(this, R.string.please_select_photo, Toast.LENGTH_SHORT).show();
        }
    }

    public void onScaleChanged(float scale) {
    }

    @Override public void onTextSelected()    {}
    @Override public void onStickerSelected() {}
    @Override public void onNoneSelected()    {}

    // ── Overlay fragment ───────────────────────────────────────────────────
    @Override
    public void onOverlayCleared() {
        // Only the alpha changes, so the overlay stays loaded but invisible until the opacity
        // slider raises it again.
        overlayImage.setImageAlpha(0);
        pendingSave = false;
    }

    @Override
    public void onPanelDismissed() {
    }
}
