/*
 * A horizontally scrolling strip of collage tool buttons that records which tool was chosen and
 * reports it to one listener. Every constructor calls init, which inflates the layout, binds the
 * ten buttons and then wires each button's click. A click goes from its onXClick handler to the
 * matching selectX method, which first stores a ToolType in type and then calls the listener's
 * callback, so getType always reflects the latest click. Public setters show or hide the layout,
 * shape colour, ratio, border and corner buttons, while the others have only private setters.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.solvenor.catcamera.R;

import app.editor.ToolType;

public class CollageToolsView extends HorizontalScrollView {
    public ItemToolView layoutButton;
    public ItemToolView filterAllButton;
    public ItemToolView overlayButton;
    public ItemToolView backgroundButton;
    public ItemToolView shapeColorButton;
    public ItemToolView ratioButton;
    public ItemToolView borderButton;
    public ItemToolView cornerButton;

    public ItemToolView textButton;
    public ItemToolView stickerButton;

    /**
     * May be null; the select methods still update type when no listener is set.
     */
    public CollageToolsListener listener;
    /**
     * Starts as UNKNOWN and is never reset here, so after any click it keeps the last chosen tool.
     */
    public ToolType type = ToolType.UNKNOWN;

    public void setOnCollageToolsClickListener(CollageToolsListener listener) {
        this.listener = listener;
    }


    public CollageToolsView(Context context) {
        super(context);
        init(context);
    }
    public CollageToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CollageToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ToolType getType() {
        return type;
    }

    /**
     * bindViews must run before bindClicks, because bindClicks dereferences the fields it fills.
     */
    public final void init(Context context) {
        View view = inflate(context, R.layout.custom_tools_collage, this);
        bindViews(view);
        bindClicks();
    }

    /**
     * filter_tools, background_tools, text_tools and sticker_tools are the same ids FrameToolsView
     * looks up in its own layout.
     */
    public final void bindViews(View view) {
        layoutButton = view.findViewById(R.id.layout_tools_collage);
        filterAllButton = view.findViewById(R.id.filter_tools);
        overlayButton = view.findViewById(R.id.filter_tools_collage);
        backgroundButton = view.findViewById(R.id.background_tools);
        shapeColorButton = view.findViewById(R.id.shape_color_tools_collage);
        textButton = view.findViewById(R.id.text_tools);
        stickerButton = view.findViewById(R.id.sticker_tools);
        ratioButton = view.findViewById(R.id.ratio_tools_collage);
        borderButton = view.findViewById(R.id.border_tools_collage);
        cornerButton = view.findViewById(R.id.corner_tools_collage);
    }

    public final void bindClicks() {
        // Each button is wired to one handler, which calls the matching select method.
        layoutButton.setOnClickListener(this::onLayoutClick);
        filterAllButton.setOnClickListener(this::onFilterAllClick);
        overlayButton.setOnClickListener(this::onOverlayClick);
        backgroundButton.setOnClickListener(this::onBackgroundClick);
        shapeColorButton.setOnClickListener(this::onShapeColorClick);
        textButton.setOnClickListener(this::onTextClick);
        stickerButton.setOnClickListener(this::onStickerClick);
        ratioButton.setOnClickListener(this::onRatioClick);
        borderButton.setOnClickListener(this::onBorderClick);
        cornerButton.setOnClickListener(this::onCornerClick);
    }

    public final void onLayoutClick(View view) {
        selectLayout();
    }


    public final void onFilterAllClick(View view) {
        selectFilter();
    }

    public final void onOverlayClick(View view) {
        selectOverlay();
    }

    public final void onBackgroundClick(View view) {
        selectBackground();
    }



    public final void onShapeColorClick(View view) {
        selectShapeColor();
    }

    public final void onTextClick(View view) {
        selectText();
    }

    public final void onStickerClick(View view) {
        selectSticker();
    }

    /**
     * Takes a View visibility constant; GONE removes the button from the scrolling row, INVISIBLE
     * keeps its space, and invalidate asks for a redraw.
     */
    public void setCornerVisibility(int visibility) {
        cornerButton.setVisibility(visibility);
        invalidate();
    }

    public void setShapeColorVisibility(int visibility) {
        shapeColorButton.setVisibility(visibility);
        invalidate();
    }

    public void setRatioVisibility(int visibility) {
        ratioButton.setVisibility(visibility);
        invalidate();
    }
    public void setBorderVisibility(int visibility) {
        borderButton.setVisibility(visibility);
        invalidate();
    }

    public void setLayoutVisibility(int visibility) {
        layoutButton.setVisibility(visibility);
        invalidate();
    }

    public final void onRatioClick(View view) {
        selectRatio();
    }



    public final void onBorderClick(View view) {
        selectBorder();
    }

    public final void onCornerClick(View view) {
        selectCorner();
    }

    /**
     * One callback per tool; each is called after type has been updated, so a listener can read
     * getType inside it.
     */
    public interface CollageToolsListener {
        void onLayoutSelected();

        void onFilterSelected();

        void onOverlaySelected();

        void onBackgroundSelected();
        void onStickerSelected();
        void onTextSelected();

        void onShapeColorSelected();

        void onRatioSelected();

        void onBorderSelected();

        void onCornerSelected();
    }

    /**
     * The type is set before the callback, so reentrant calls from the listener see the new
     * selection.
     */
    public void selectLayout() {
        type = ToolType.LAYOUT_TYPE;
        if (listener != null) {
            listener.onLayoutSelected();
        }
    }
    public void selectFilter() {
        type = ToolType.FILTER_TYPE;
        if (listener != null) {
            listener.onFilterSelected();
        }
    }
    public void selectOverlay() {
        type = ToolType.OVERLAY_TYPE;
        if (listener != null) {
            listener.onOverlaySelected();
        }
    }
    public void selectBackground() {
        type = ToolType.BACKGROUND_TYPE;
        if (listener != null) {
            listener.onBackgroundSelected();
        }
    }
    public void selectSticker() {
        type = ToolType.STICKER_TYPE;
        if (listener != null) {
            listener.onStickerSelected();
        }
    }
    public void selectText() {
        type = ToolType.TEXT_TYPE;
        if (listener != null) {
            listener.onTextSelected();
        }
    }
    public void selectShapeColor() {
        type = ToolType.SHAPE_COLOR_TYPE;
        if (listener != null) {
            listener.onShapeColorSelected();
        }
    }
    public void selectRatio() {
        type = ToolType.RATIO_TYPE;
        if (listener != null) {
            listener.onRatioSelected();
        }
    }
    public void selectBorder() {
        type = ToolType.BORDER_TYPE;
        if (listener != null) {
            listener.onBorderSelected();
        }
    }
    public void selectCorner() {
        type = ToolType.CORNER_TYPE;
        if (listener != null) {
            listener.onCornerSelected();
        }
    }


    /**
     * These setters are private, so from outside the class the background, filter, overlay,
     * sticker and text buttons cannot be hidden.
     */
    private void setBackgroundVisibility(int visibility) {
        backgroundButton.setVisibility(visibility);
        invalidate();
    }

    private void setFilterAllVisibility(int visibility) {
        filterAllButton.setVisibility(visibility);
        invalidate();
    }

    private void setOverlayVisibility(int visibility) {
        overlayButton.setVisibility(visibility);
        invalidate();
    }

    private void setStickerVisibility(int visibility) {
        stickerButton.setVisibility(visibility);
        invalidate();
    }

    private void setTextVisibility(int visibility) {
        textButton.setVisibility(visibility);
        invalidate();
    }
}
