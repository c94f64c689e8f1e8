/*
 * Builds a collage from the photos in the "list_image" extra. The photos are loaded off the UI
 * thread, kept unfiltered in photos, and put into a square puzzle whose first layout matches the
 * photo count. The tool strip opens one panel at a time through openTool; currentMode records
 * which panel is open until closeTool resets it to UNKNOWN. Each panel reports through a listener
 * interface, and the callbacks change the puzzle, background, overlay or sticker views at once.
 * Downloadable items go through download, which drives the loading dialog and continues once the
 * file is local. Sharing renders the whole collage container to a file.
 */
package com.solvenor.catcamera.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.ShareActivity;
import com.solvenor.catcamera.adapter.filters.FilterAdapter;
import com.solvenor.catcamera.adapter.filters.FilterItem;
import com.solvenor.catcamera.adapter.filters.FilterSelectListener;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;
import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.frame.BackgroundPanel;
import com.solvenor.catcamera.frame.models.Background;
import com.solvenor.catcamera.frame.models.Overlay;
import com.solvenor.catcamera.freestyle.AspectRatioFragment;
import com.solvenor.catcamera.freestyle.ColorPickerFragment;
import com.solvenor.catcamera.freestyle.FilterFragment;
import com.solvenor.catcamera.freestyle.MultiImagePicker;
import com.solvenor.catcamera.photoeditor.TextInfo;
import com.solvenor.catcamera.widget.BottomDetailBar;
import com.solvenor.catcamera.widget.CollageToolsView;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.SquarePuzzleView;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import org.wysaid.nativePort.CGENativeLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import androidx.core.content.ContextCompat;

import app.base.BaseFragment;
import app.callback.DownloadCallback;
import app.collage.PuzzleUtils;
import app.data2.AppHelper;
import app.data2.AssetLoader;
import app.data2.FilterPresets;
import app.data2.ImageFileUtils;
import app.data2.LoadCallback;
import app.dialog.FontPickerDialog;
import app.dialog.LoadingDialog;
import app.display.DisplayHelper;
import app.editor.StickerFragment;
import app.editor.ToolType;
import app.ui.OverlayFragment;
import app.ui.TextEditFragment;

/**
 * Collage editor: the photos picked on a home screen ("list_image") in a square puzzle layout,
 * with the collage tools (layout, border, corner, filter, overlay, background, shape colour,
 * sticker, text, ratio), each in its panel under the collage; Share saves the collage and opens
 * the share screen.
 */
public class CollageActivity extends BaseActivity implements CollageToolsView.CollageToolsListener,
        BottomDetailBar.BottomDetailBarListener, PuzzleLayoutAdapter.OnPuzzleSelectedListener,
        BorderFragment.OnBorderChangeListener, CornerFragment.OnCornerChangeListener, FilterSelectListener,
        FilterFragment.FilterStrengthListener, OverlayFragment.OverlayListener, BackgroundPanel.BackgroundListener,
        ColorPickerFragment.ColorListener, StickerFragment.StickerSelectionListener,
        TextEditFragment.TextEditListener, AspectRatioFragment.AspectRatioListener {
    /**
     * This request code lets onActivityResult recognise the album screen's answer for a background
     * photo.
     */
    public static final int REQUEST_BACKGROUND_IMAGE = 1201;
    public Toolbar toolbar;
    public FrameLayout containerLayout;
    public FrameLayout collageContainer;
    public ImageView backgroundImage;
    public SquarePuzzleView puzzleView;
    public ImageView overlayImage;
    public StickerView stickerView;
    public CollageToolsView toolsView;
    public LinearLayout bottomLayout;
    public BottomDetailBar bottomDetailBar;
    public LoadingDialog loadingDialog;
    public FilterFragment filterPanel;
    public OverlayFragment overlayPanel;
    public BackgroundPanel backgroundPanel;
    public ColorPickerFragment shapeColorPanel;
    public StickerFragment stickerPanel;
    public AspectRatioFragment ratioPanel;
    public TextEditFragment textPanel;
    /**
     * This is replaced by the intent's list when one is given. Its size picks the first puzzle
     * layout and sets the layout panel's choices.
     */
    public List<Image> images = new ArrayList<>();
    /**
     * The photos as loaded, in the order picked; the pieces are these, filtered.
     */
    public final List<Bitmap> photos = new ArrayList<>();
    /**
     * This filter string is passed to the native filter for every photo. onFilterClick sets it,
     * and applyFilter reads it again on each strength change.
     */
    public String filterConfig = "";
    public float filterStrength = FilterFragment.DEFAULT_STRENGTH;
    /**
     * border and corner keep the last slider values, so those panels reopen at the same values.
     */
    public int border;
    public int corner;
    /**
     * UNKNOWN means no panel is open; Back closes an open panel before doing anything else.
     */
    public ToolType currentMode = ToolType.UNKNOWN;
    /**
     * As in the other editors: leaving asks first, until a share has saved the collage.
     */
    public boolean hasUnsavedChanges = true;
    /**
     * These are parallel lists: index i of fontNames labels index i of typefaces. They are filled
     * once.
     */
    public final List<String> fontNames = new ArrayList<>();
    public final List<Typeface> typefaces = new ArrayList<>();

    @RequiresApi(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public final MultiImagePicker photoPicker = new MultiImagePicker(this, list -> setBackgroundPhoto(list.get(0)));

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_collage);
        toolbar = findViewById(R.id.toolbar);
        containerLayout = findViewById(R.id.container_layout);
        collageContainer = findViewById(R.id.collage_container);
        backgroundImage = findViewById(R.id.image_background);
        puzzleView = findViewById(R.id.puzzle_view);
        overlayImage = findViewById(R.id.image_overlay);
        stickerView = findViewById(R.id.sticker_view);
        toolsView = findViewById(R.id.collage_tools);
        bottomLayout = findViewById(R.id.layout_bottom);
        bottomDetailBar = findViewById(R.id.bottom_detail_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolsView.setOnCollageToolsClickListener(this);
        bottomDetailBar.setOnBottomDetailBarClickListener(this);
        loadingDialog = new LoadingDialog(this);
        filterPanel = FilterFragment.newInstance();
        overlayPanel = OverlayFragment.newInstance();
        backgroundPanel = BackgroundPanel.newInstance();
        shapeColorPanel = ColorPickerFragment.newInstance();
        stickerPanel = StickerFragment.newInstance();
        ratioPanel = AspectRatioFragment.newInstance();
        // The overlay starts fully transparent, so nothing covers the puzzle until its alpha is
        // raised.
        overlayImage.setImageAlpha(0);
        // The sticker handles are delete at the top left, flip at the top right and scale at the
        // bottom right.
        stickerView.setIcons(Arrays.asList(
                stickerIcon(com.xiaopo.flying.sticker.R.drawable.sticker_ic_close_white_18dp, BitmapStickerIcon.LEFT_TOP, new DeleteIconEvent()),
                stickerIcon(com.xiaopo.flying.sticker.R.drawable.sticker_ic_flip_white_18dp, BitmapStickerIcon.RIGHT_TOP, new FlipHorizontallyEvent()),
                stickerIcon(com.xiaopo.flying.sticker.R.drawable.sticker_ic_scale_white_18dp, BitmapStickerIcon.RIGHT_BOTTOM, new ZoomIconEvent())));

        ArrayList<Image> picked = getIntent().getParcelableArrayListExtra("list_image");
        if (picked != null) {
            images = picked;
        }
        // With no photos, no layout is set. Otherwise the first layout for that count is used; for
        // example, three photos get the first three-piece layout.
        if (!images.isEmpty()) {
            puzzleView.setPuzzleLayout(PuzzleUtils.getLayoutsByCount(images.size()).get(0));
        }
        // Glide is waited on synchronously, so loading runs on a worker thread and the pieces
        // arrive later through runOnUiThread.
        new Thread(this::loadPhotos).start();
    }

    private BitmapStickerIcon stickerIcon(int drawable, int gravity, com.xiaopo.flying.sticker.StickerIconEvent event) {
        BitmapStickerIcon icon = new BitmapStickerIcon(ContextCompat.getDrawable(this, drawable), gravity);
        icon.setIconEvent(event);
        return icon;
    }

    /**
     * Runs on a worker thread; a photo that fails to load leaves its area empty.
     */
    public final void loadPhotos() {
        // Every photo is requested as a square with the screen width on both sides, for example
        // 1080 × 1080 on a 1080-pixel-wide screen.
        int size = DisplayHelper.getInstance(this).getScreenSize().x;
        List<Bitmap> loaded = new ArrayList<>();
        for (Image image : images) {
            try {
                // get() blocks until Glide finishes. A failed load is logged and skipped, so
                // loaded can hold fewer bitmaps than images.
                loaded.add(Glide.with(this).asBitmap().load(image.path).submit(size, size).get());
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
        // photos and the puzzle view are changed only on the UI thread; the worker collects into
        // its own list first.
        runOnUiThread(() -> {
            photos.addAll(loaded);
            puzzleView.addPieces(photos);
        });
    }

    /**
     * Filters every photo with the chosen filter and strength on a worker thread, then puts the
     * results in the puzzle in place of the pieces.
     */
    public final void applyFilter() {
        // The originals, the config and the strength are copied before the worker starts, so later
        // changes do not reach it. Because filtering always starts from the unfiltered photos, a
        // second filter replaces the first instead of stacking on top of it.
        List<Bitmap> sources = new ArrayList<>(photos);
        String config = filterConfig;
        float strength = filterStrength;
        new Thread(() -> {
            List<Bitmap> filtered = new ArrayList<>();
            for (Bitmap photo : sources) {
                filtered.add(CGENativeLibrary.filterImage_MultipleEffects(photo, config, strength));
            }
            // Old pieces are cleared before the filtered ones are added, so the puzzle holds only
            // one set.
            runOnUiThread(() -> {
                puzzleView.clearPieces();
                puzzleView.addPieces(filtered);
            });
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_collage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.action_share) {
            shareImage();
        }
        // Every item returns true, so the menu event is treated as handled.
        return true;
    }

    private void shareImage() {
        // Deselecting first keeps the sticker handles and frame out of the saved image.
        stickerView.unselectCurrentSticker();
        // The container holds the background, puzzle, overlay and stickers, so all of them are
        // saved together.
        ImageFileUtils.saveViewToImage(collageContainer, 100, new LoadCallback() {
            @Override
            public void onSuccess(String path) {
                Toast.makeText(CollageActivity.this, R.string.collage_saved, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(CollageActivity.this, ShareActivity.class);
                intent.putExtra("image_path", path);
                startActivity(intent);
                // This is cleared only on success, so a failed save keeps the prompt on Back.
                hasUnsavedChanges = false;
            }

            @Override
            public void onFailure() {
                Toast.makeText(CollageActivity.this, R.string.collage_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Back leaves the open tool first, then asks about unsaved changes, then clears the cache and
     * closes.
     */
    @Override
    public void onBackPressed() {
        // The order is: an open panel closes first, then unsaved work brings up the prompt, and
        // only then does the activity leave.
        if (!currentMode.matches(ToolType.UNKNOWN)) {
            closeTool();
        } else if (hasUnsavedChanges) {
            new AlertDialog.Builder(this).setTitle(R.string.collage_unsaved_title).setMessage(R.string.collage_unsaved_message)
                    .setPositiveButton(R.string.collage_save, (dialog, which) -> shareImage())
                    .setNegativeButton(R.string.collage_leave, (dialog, which) -> {
                        ImageFileUtils.clearTempFiles(this);
                        finish();
                    })
                    .setNeutralButton(R.string.collage_cancel, (dialog, which) -> dialog.cancel())
                    .create().show();
        } else {
            // Temp files are cleared on both ways out, whether through the prompt's Leave button
            // or here.
            ImageFileUtils.clearTempFiles(this);
            super.onBackPressed();
        }
    }

    /**
     * Shows panel under the collage in place of the tool strip, titled with the tool just pressed.
     */
    private void openTool(BaseFragment panel) {
        // Opening any tool counts as a change, so Back asks again even after a share.
        hasUnsavedChanges = true;
        // The tools view holds the tool just pressed; its localized label becomes the bar title.
        currentMode = toolsView.getType();
        bottomDetailBar.setTitle(currentMode.getLocalizedLabel(this));
        bottomDetailBar.setButtonsVisible(false, true);
        // Replacing the single container keeps exactly one panel in place.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, panel).commit();
        toolsView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    private void closeTool() {
        // The text panel may hold the keyboard open, so it is dismissed before the panel hides.
        if (currentMode == ToolType.TEXT_TYPE && textPanel != null) {
            textPanel.dismissKeyboardDelayed();
        }
        currentMode = ToolType.UNKNOWN;
        stickerView.unselectCurrentSticker();
        bottomLayout.setVisibility(View.GONE);
        toolsView.setVisibility(View.VISIBLE);
    }

    /**
     * Edits are applied as they are made, so both bar buttons only close the panel.
     */
    @Override
    public void onLeftClicked() {
        closeTool();
    }

    @Override
    public void onRightClicked() {
        closeTool();
    }

    // Tools

    @Override
    public void onLayoutSelected() {
        // The layout panel is built for the current photo count.
        openTool(PuzzleFragment.newInstance(images.size()));
    }

    @Override
    public void onBorderSelected() {
        // Border and corner panels start from the stored values.
        openTool(BorderFragment.newInstance(border));
    }

    @Override
    public void onCornerSelected() {
        openTool(CornerFragment.newInstance(corner));
    }

    @Override
    public void onFilterSelected() {
        openTool(filterPanel);
    }

    @Override
    public void onOverlaySelected() {
        openTool(overlayPanel);
    }

    @Override
    public void onBackgroundSelected() {
        openTool(backgroundPanel);
    }

    @Override
    public void onShapeColorSelected() {
        openTool(shapeColorPanel);
    }

    @Override
    public void onStickerSelected() {
        openTool(stickerPanel);
    }

    @Override
    public void onTextSelected() {
        // The text tool always starts from a new sticker and a new panel built by addText.
        openTool(addText());
    }

    @Override
    public void onRatioSelected() {
        openTool(ratioPanel);
    }

    // Layout, border, corner

    @Override
    public void onPuzzleSelected(PuzzleLayout puzzleLayout, int value) {
        // value is unused here; the puzzle only takes the new layout.
        puzzleView.setPuzzleLayout(puzzleLayout);
    }

    @Override
    public void onBorderChanged(int value) {
        border = value;
        // This sets the gap between pieces, which is where the shape colour shows.
        puzzleView.setPiecePadding(value);
    }

    @Override
    public void onCornerChanged(int value) {
        corner = value;
        puzzleView.setPieceRadian(value);
    }

    // Filter

    @Override
    public void onFilterClick(FilterAdapter filterAdapter, FilterItem filterItem, int position, View view) {
        // An empty bitmap name marks a built-in preset, whose config string is used as it is.
        if (TextUtils.isEmpty(filterItem.getNameBitmap())) {
            filterConfig = filterItem.getConfig();
            applyFilter();
            return;
        }
        // A downloadable filter is addressed by the LUT prefix plus its bitmap name. The config is
        // set before any download finishes, so a strength change during the download already uses
        // it.
        filterConfig = FilterPresets.LUT_PREFIX + filterItem.getNameBitmap();
        if (ImageFileUtils.isFilterDownloaded(this, filterItem)) {
            applyFilter();
        } else {
            // Once the file arrives, the panel marks the filter and the collage is filtered again.
            ImageFileUtils.downloadFilter(this, filterItem, download(filterItem.getThumbnail(), () -> {
                filterPanel.setSelectedFilter(position);
                applyFilter();
            }));
        }
    }

    @Override
    public void onStrengthChanged(float strength) {
        // Each strength change refilters all photos on a new thread.
        filterStrength = strength;
        applyFilter();
    }

    // Overlay

    @Override
    public void onOverlaySelected(Overlay overlay) {
        // Overlays, backgrounds and non-asset stickers follow the same pattern: show at once if
        // the file is local, otherwise download with the thumbnail in the dialog and show when
        // done.
        if (ImageFileUtils.isOverlayDownloaded(this, overlay)) {
            showOverlay(overlay);
        } else {
            ImageFileUtils.downloadOverlay(this, overlay, download(overlay.getThumb(), () -> {
                showOverlay(overlay);
                overlayPanel.setSelectedOverlay(overlay);
            }));
        }
    }

    private void showOverlay(Overlay overlay) {
        // The load uses the application context and the local file path.
        Glide.with(getApplicationContext()).load(ImageFileUtils.getOverlayPath(this, overlay)).into(overlayImage);
    }

    @Override
    public void onOverlayAlphaChanged(int alpha) {
        // Only the opacity changes; the loaded image stays in the view.
        overlayImage.setImageAlpha(alpha);
    }

    @Override
    public void onOverlayNone() {
        // None hides the overlay through opacity alone, leaving the last image in the view.
        overlayImage.setImageAlpha(0);
    }

    // Background: behind the puzzle; it shows through the border and, with a ratio, around it

    @Override
    public void onBackgroundColorSelected(String color) {
        // The bitmap is cleared first so the colour, drawn as the view's background, is not hidden
        // behind an earlier picture.
        backgroundImage.setImageBitmap(null);
        backgroundImage.setBackgroundColor(Color.parseColor(color));
    }

    @Override
    public void onBackgroundSelected(Background background) {
        if (ImageFileUtils.isBackgroundDownloaded(this, background)) {
            showBackground(background);
        } else {
            ImageFileUtils.downloadBackground(this, background, download(background.getThumb(), () -> {
                showBackground(background);
                backgroundPanel.setSelectedBackground(background);
            }));
        }
    }

    private void showBackground(Background background) {
        Glide.with(getApplicationContext()).load(ImageFileUtils.getBackgroundPath(this, background)).into(backgroundImage);
    }

    @Override
    public void onBackgroundColorPickerClick() {
        // Alpha is masked off, so the colour is always opaque; for example, 0xFF336699 becomes
        // "#336699".
        pickColor(Color.WHITE, (dialog, color, colors) -> onBackgroundColorSelected(String.format("#%06X", 0xffffff & color)));
    }

    /**
     * The system photo picker from Android 14, the album screen before, as in free style.
     */
    @Override
    public void onBackgroundGalleryClick() {
        if (AppHelper.isAndroid14OrLater()) {
            photoPicker.launchSingle();
            return;
        }
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, REQUEST_BACKGROUND_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first picked image is used.
        if (requestCode == REQUEST_BACKGROUND_IMAGE && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> picked = data.getParcelableArrayListExtra("images");
            if (picked != null && !picked.isEmpty()) {
                setBackgroundPhoto(picked.get(0));
            }
        }
    }

    private void setBackgroundPhoto(Image image) {
        // The photo is drawn over any background colour already set on the view.
        Glide.with(getApplicationContext()).load(image.path).into(backgroundImage);
    }

    // Shape colour: the colour of the puzzle itself, seen in its border

    @Override
    public void onColorSelected(String color) {
        // This is the puzzle view's own colour, seen through the gaps between pieces.
        puzzleView.setBackgroundColor(Color.parseColor(color));
    }

    @Override
    public void onColorStrengthChanged(int strength) {
        // The colour panel's strength slider drives the same piece gap as the border tool.
        onBorderChanged(strength);
    }

    @Override
    public void onConfirmed() {
        // As with the background picker, alpha is dropped before parsing.
        pickColor(Color.WHITE, (dialog, color, colors) -> onColorSelected(String.format("#%06X", 0xffffff & color)));
    }

    // Sticker

    @Override
    public void onStickerPicked(StickerIcon stickerIcon) {
        // Asset stickers skip the download check altogether.
        if (stickerIcon.isFromAssets() || ImageFileUtils.isStickerDownloaded(this, stickerIcon)) {
            addSticker(stickerIcon);
        } else {
            ImageFileUtils.downloadSticker(this, stickerIcon, download(stickerIcon.getThumb(), () -> addSticker(stickerIcon)));
        }
    }

    private void addSticker(StickerIcon stickerIcon) {
        Drawable drawable = null;
        if (stickerIcon.isFromAssets()) {
            // The full image is opened by its asset path, and try-with-resources closes the
            // stream.
            try (InputStream stream = getAssets().open(stickerIcon.getFull())) {
                drawable = Drawable.createFromStream(stream, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            drawable = Drawable.createFromPath(ImageFileUtils.getStickerPath(this, stickerIcon));
        }
        // A drawable that could not be decoded is not added.
        if (drawable != null) {
            stickerView.addSticker(new DrawableSticker(drawable));
        }
    }

    // Text

    /**
     * A new text sticker (a copy of the current one, if that is a text) and a text panel for it.
     */
    private TextEditFragment addText() {
        TextSticker textSticker;
        // Copying the current text sticker carries its styling over to the new one.
        if (stickerView.getCurrentSticker() instanceof TextSticker) {
            textSticker = TextSticker.copy(this, (TextSticker) stickerView.getCurrentSticker());
        } else {
            textSticker = new TextSticker(this);
            textSticker.setText(getString(R.string.collage_default_text));
            textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            textSticker.setTextColor(Color.BLACK);
            textSticker.resizeText();
        }
        stickerView.addSticker(textSticker);
        // The panel starts from the new sticker's text info and is kept in textPanel, because the
        // colour callbacks update it.
        textPanel = TextEditFragment.newInstance(new TextInfo(textSticker));
        return textPanel;
    }

    /**
     * The current sticker when it is a text, else null.
     */
    private TextSticker currentText() {
        // Every text callback does nothing when the current sticker is not a text.
        return stickerView.getCurrentSticker() instanceof TextSticker ? (TextSticker) stickerView.getCurrentSticker() : null;
    }

    private void updateText(TextSticker textSticker) {
        // The text is resized after its content or style changes, so the sticker bounds fit it,
        // and then redrawn.
        textSticker.resizeText();
        stickerView.invalidate();
    }

    @Override
    public void onAddText() {
        // A new text panel is swapped in without openTool, so currentMode stays on text.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, addText()).commit();
    }

    @Override
    public void onTextChanged(String text) {
        TextSticker textSticker = currentText();
        if (textSticker != null) {
            textSticker.setText(text);
            updateText(textSticker);
        }
    }

    @Override
    public void onAlignmentChanged(Layout.Alignment alignment) {
        TextSticker textSticker = currentText();
        if (textSticker != null) {
            textSticker.setTextAlign(alignment);
            updateText(textSticker);
        }
    }

    @Override
    public void onBoldChanged() {
        TextSticker textSticker = currentText();
        if (textSticker != null) {
            // XOR toggles the flag and leaves the other flags as they are; pressing bold twice
            // clears FAKE_BOLD_TEXT_FLAG again.
            textSticker.setPaintFlags(textSticker.getPaintFlags() ^ Paint.FAKE_BOLD_TEXT_FLAG);
            updateText(textSticker);
        }
    }

    @Override
    public void onItalicChanged() {
        TextSticker textSticker = currentText();
        if (textSticker != null) {
            // The same toggle is applied to the style bits; for example, BOLD (1) becomes
            // BOLD_ITALIC (3) and then BOLD again.
            textSticker.setTypefaceStyle(textSticker.getTypefaceStyle() ^ Typeface.ITALIC);
            updateText(textSticker);
        }
    }

    @Override
    public void onUnderlineChanged() {
        TextSticker textSticker = currentText();
        if (textSticker != null) {
            textSticker.setPaintFlags(textSticker.getPaintFlags() ^ Paint.UNDERLINE_TEXT_FLAG);
            updateText(textSticker);
        }
    }

    @Override
    public void onStrikeChanged() {
        TextSticker textSticker = currentText();
        if (textSticker != null) {
            textSticker.setPaintFlags(textSticker.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
            updateText(textSticker);
        }
    }

    @Override
    public void onTextColorChange() {
        TextSticker textSticker = currentText();
        if (textSticker != null) {
            // The picker starts at the sticker's colour. The chosen colour, alpha included, goes
            // to the sticker and to the panel.
            pickColor(textSticker.getTextColor(), (dialog, color, colors) -> {
                textSticker.setTextColor(color);
                stickerView.invalidate();
                textPanel.setTextColor(color);
            });
        }
    }

    @Override
    public void onTextBackgroundColorChange() {
        TextSticker textSticker = currentText();
        if (textSticker != null) {
            pickColor(textSticker.getTextBackgroundColor(), (dialog, color, colors) -> {
                textSticker.setTextBackgroundColor(color);
                stickerView.invalidate();
                textPanel.setBackgroundColor(color);
            });
        }
    }

    /**
     * The fonts in the assets, read on first use.
     */
    @Override
    public void onFontRequested() {
        TextSticker textSticker = currentText();
        if (textSticker == null) {
            return;
        }
        // Fonts are read only while the list is empty, so later calls reuse the loaded typefaces.
        if (fontNames.isEmpty() && AssetLoader.listFonts() != null) {
            for (String font : AssetLoader.listFonts()) {
                // The label is the file name before its last dot, for example "Script.ttf" gives
                // "Script", so each name needs a dot.
                fontNames.add(font.substring(0, font.lastIndexOf('.')));
                typefaces.add(Typeface.createFromAsset(getAssets(), "fonts/" + font));
            }
        }
        FontPickerDialog fontPickerDialog = new FontPickerDialog(this);
        fontPickerDialog.setTitle(R.string.text_font);
        fontPickerDialog.setFontList(fontNames, typefaces)
                .setNegativeButton(R.string.collage_cancel, null)
                .setPositiveButton(R.string.collage_ok, (dialog, which) -> {
                    // Nothing changes if OK is pressed with no font chosen.
                    if (fontPickerDialog.getSelectedTypeface() != null) {
                        textSticker.setTypeface(fontPickerDialog.getSelectedTypeface());
                        stickerView.invalidate();
                    }
                });
        fontPickerDialog.create().show();
    }

    // Ratio: the collage takes the ratio inside its area; the square puzzle stays centred in it

    @Override
    public void onRatioSelected(int width, int height) {
        ViewGroup.LayoutParams layoutParams = collageContainer.getLayoutParams();
        // The measured size is used, so this relies on the container having been laid out.
        float areaWidth = containerLayout.getWidth();
        float areaHeight = containerLayout.getHeight();
        // The collage fits inside the area: a ratio at least as wide as the area fills the width,
        // otherwise it fills the height. With a 1080 × 1400 area (0.771), 4:5 gives 1080 × 1350,
        // and 9:16 gives 787 × 1400 after truncation.
        if ((float) width / height >= areaWidth / areaHeight) {
            layoutParams.width = (int) areaWidth;
            layoutParams.height = (int) (areaWidth * height / width);
        } else {
            layoutParams.height = (int) areaHeight;
            layoutParams.width = (int) (areaHeight * width / height);
        }
        collageContainer.setLayoutParams(layoutParams);
    }

    @Override
    public void onResetRatio() {
        ViewGroup.LayoutParams layoutParams = collageContainer.getLayoutParams();
        // The container goes back to wrap content, so its children size it again.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        collageContainer.setLayoutParams(layoutParams);
    }

    // Helpers

    private void pickColor(int initialColor, ColorPickerClickListener onPicked) {
        // Every colour choice goes through this picker. Cancel only closes it, and OK passes the
        // picked colour on to onPicked.
        ColorPickerDialogBuilder.with(this).setTitle(R.string.collage_choose_color).initialColor(initialColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
                .setPositiveButton(R.string.collage_ok, onPicked)
                .setNegativeButton(R.string.collage_cancel, (dialog, which) -> dialog.cancel()).build().show();
    }

    /**
     * A download shown in the loading dialog; onDone runs once the file is there.
     */
    private DownloadCallback download(String thumbnail, Runnable onDone) {
        return new DownloadCallback() {
            @Override
            public void onStart() {
                // The dialog shows the item's thumbnail while the file downloads.
                loadingDialog.show();
                loadingDialog.setThumbnail(thumbnail);
                loadingDialog.startLoading();
            }

            @Override
            public void onProgress(int percent) {
                loadingDialog.updateProgress(percent);
            }

            @Override
            public void onComplete() {
                loadingDialog.finishLoading();
                // onDone runs only after a completed download, so the file is local when it shows.
                onDone.run();
            }

            @Override
            public void onError(boolean networkError, String message) {
                // A network error shows a toast and leaves the dialog as it is; any other error
                // switches the dialog to its failed state.
                if (networkError) {
                    Toast.makeText(CollageActivity.this, R.string.collage_download_failed, Toast.LENGTH_SHORT).show();
                } else {
                    loadingDialog.showFailed();
                }
            }
        };
    }
}
