/*
 * A scrolling row of nine photo-editing buttons: eight select a tool and one toggles fit mode.
 * Selection taps go through notify methods, which record the ToolType in mType before calling the
 * listener. The fit button instead flips fitEnabled, reports the new value, and then swaps its own
 * title and icon. Public setters hide or show individual buttons.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.solvenor.catcamera.R;

import app.editor.ToolType;

public class PhotoEditorToolsView extends HorizontalScrollView {

    /**
     * Null until setOnPhotoEditorToolsClickListener is called; taps before that only update mType
     * or fitEnabled.
     */
    public PhotoEditorToolsListener mListener;

    public ItemToolView fitView;

    public ItemToolView overlayView;
    public ItemToolView transformView;
    public ItemToolView textView;
    public ItemToolView brushView;

    public ItemToolView stickerView;
    public ItemToolView manStickerView;
    public ItemToolView womenStickerView;

    public ItemToolView filterView;

    /**
     * Holds the last selected tool; toggling fit leaves it unchanged.
     */
    public ToolType mType = ToolType.UNKNOWN;

    /**
     * Starts false and flips on each fit tap; nothing here resets it, so the receiver must assume
     * the same starting state.
     */
    public boolean fitEnabled = false;

    /**
     * onFitToggled is the only callback with an argument, and it carries the state after the flip.
     */
    public interface PhotoEditorToolsListener {
        void onBrushSelected();

        void onTransformSelected();


        void onTextSelected();

        void onStickerSelected();

        void onOverlaySelected();


        void onFilterSelected();


        void onFitToggled(boolean enabled);

        void onManStickerSelected();

        void onWomenStickerSelected();
    }

    public PhotoEditorToolsView(Context context) {
        super(context);
        initView(context);
    }

    public PhotoEditorToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PhotoEditorToolsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void setFilterVisibility(int visibility) {
        filterView.setVisibility(visibility);
        invalidate();
    }

    private void setOverlayVisibility(int visibility) {
        overlayView.setVisibility(visibility);
        invalidate();
    }

    public ToolType getType() {
        return mType;
    }

    /**
     * Binding depends on the fields filled by findViews, so the order matters. The inflated layout
     * must have a single root, because a HorizontalScrollView holds one direct child.
     */
    public final void initView(Context context) {
        View itemView = View.inflate(context, R.layout.layout_photo_editor_tools, this);
        findViews(itemView);
        bindClickListeners();
    }

    /**
     * Ids such as toolText and toolOverlay are shared with other tool layouts; the lookup is
     * scoped to this inflated tree. A missing id fails in bindClickListeners.
     */
    public final void findViews(View itemView) {
        fitView = itemView.findViewById(R.id.photoEditorFit);
        brushView = itemView.findViewById(R.id.photoEditorBrush);
        textView = itemView.findViewById(R.id.toolText);
        overlayView = itemView.findViewById(R.id.toolOverlay);
        filterView = itemView.findViewById(R.id.toolFilter);
        transformView = itemView.findViewById(R.id.photoEditorTransform);
        stickerView = itemView.findViewById(R.id.toolSticker);
        manStickerView = itemView.findViewById(R.id.photoEditorManShape);
        womenStickerView = itemView.findViewById(R.id.photoEditorWomenShape);
    }

    public final void bindClickListeners() {
        fitView.setOnClickListener(this::onFitClick);
        brushView.setOnClickListener(this::onBrushClick);
        textView.setOnClickListener(this::onTextClick);
        overlayView.setOnClickListener(this::onOverlayClick);
        filterView.setOnClickListener(this::onFilterClick);
        transformView.setOnClickListener(this::onTransformClick);
        stickerView.setOnClickListener(this::onStickerClick);
        manStickerView.setOnClickListener(this::onManStickerClick);
        womenStickerView.setOnClickListener(this::onWomenStickerClick);
    }

    public final void onFitClick(View view) {
        toggleFit();
    }

    public final void onBrushClick(View view) {
        notifyBrush();
    }

    public final void onTextClick(View view) {
        notifyText();
    }


    public final void onOverlayClick(View view) {
        notifyOverlay();
    }

    public final void onFilterClick(View view) {
        notifyFilter();
    }

    public final void onTransformClick(View view) {
        notifyTransform();
    }

    public final void onStickerClick(View view) {
        notifySticker();
    }

    public final void onManStickerClick(View view) {
        notifyManSticker();
    }

    public final void onWomenStickerClick(View view) {
        notifyWomenSticker();
    }



    /**
     * Expects View.VISIBLE, View.INVISIBLE or View.GONE; GONE removes the button from the row's
     * spacing.
     */
    public void setBrushVisibility(int visibility) {
        brushView.setVisibility(visibility);
        invalidate();
    }

    public void setFitVisibility(int visibility) {
        fitView.setVisibility(visibility);
        invalidate();
    }

    public void setOnPhotoEditorToolsClickListener(PhotoEditorToolsListener listener) {
        mListener = listener;
    }

    public void setStickerVisibility(int visibility) {
        stickerView.setVisibility(visibility);
        invalidate();
    }

    public void setTextVisibility(int visibility) {
        textView.setVisibility(visibility);
        invalidate();
    }

    public void setTransformVisibility(int visibility) {
        transformView.setVisibility(visibility);
        invalidate();
    }

    public void notifyBrush() {
        mType = ToolType.BRUSH_TYPE;
        if (mListener != null) {
            mListener.onBrushSelected();
        }
    }

    public void notifyFilter() {
        mType = ToolType.FILTER_TYPE;
        if (mListener != null) {
            mListener.onFilterSelected();
        }
    }

    /**
     * Example: on the first tap, false becomes true, the listener receives true, and the button
     * shows the center-crop string and icon. On the second tap, the value returns to false, the
     * listener receives false, and the button shows the fit-to-frame string and icon. The listener
     * runs before the label changes, so during the callback getTitleItem still returns the old
     * text.
     */
    public void toggleFit() {
        fitEnabled = !fitEnabled;
        if (mListener != null) {
            mListener.onFitToggled(fitEnabled);
        }

        if(fitEnabled) {
            fitView.setTitle(getContext().getResources().getString(R.string.action_center_crop));
            fitView.setSrc(R.drawable.ic_center);
        } else {
            fitView.setTitle(getContext().getResources().getString(R.string.action_fit_to_frame));
            fitView.setSrc(R.drawable.ic_fit);
        }
    }

    /**
     * Sets mType before the callback, so getType inside the listener already returns
     * MAN_STICKER_TYPE.
     */
    public void notifyManSticker() {
        mType = ToolType.MAN_STICKER_TYPE;
        if (mListener != null) {
            mListener.onManStickerSelected();
        }
    }

    public void notifyOverlay() {
        mType = ToolType.OVERLAY_TYPE;
        if (mListener != null) {
            mListener.onOverlaySelected();
        }
    }

    public void notifySticker() {
        mType = ToolType.STICKER_TYPE;
        if (mListener != null) {
            mListener.onStickerSelected();
        }
    }

    public void notifyText() {
        mType = ToolType.TEXT_TYPE;
        if (mListener != null) {
            mListener.onTextSelected();
        }
    }

    public void notifyTransform() {
        mType = ToolType.TRANSFORM_TYPE;
        if (mListener != null) {
            mListener.onTransformSelected();
        }
    }

    public void notifyWomenSticker() {
        mType = ToolType.WOMEN_STICKER_TYPE;
        if (mListener != null) {
            mListener.onWomenStickerSelected();
        }
    }
}
