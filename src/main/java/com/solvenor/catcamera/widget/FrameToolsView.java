/*
 * A horizontally scrolling strip of photo-frame editor buttons that records the chosen tool and
 * reports each click to one listener. Every constructor calls init, which inflates the layout,
 * binds the nine buttons and wires their clicks. A click goes from its onXClick handler to a
 * select method that stores a ToolType in type and then calls the listener. Feedback, share and
 * ads clicks set type to UNKNOWN instead of naming a tool, and feedback reports itself through
 * onNoneSelected. Public setters show or hide each of the nine buttons.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.solvenor.catcamera.R;

import app.editor.ToolType;

public class FrameToolsView extends HorizontalScrollView {
    public ItemToolView photoFramesButton;
    public ItemToolView filterButton;
    public ItemToolView backgroundButton;
    public ItemToolView stickerButton;
    public ItemToolView textButton;
    public ItemToolView shareButton;
    public ItemToolView feedbackButton;
    public ItemToolView adsButton;
    public ItemToolView drawButton;

    /**
     * May be null; clicks still update type when no listener is set.
     */
    public FrameToolsListener listener;
    /**
     * Holds the last chosen editing tool, or UNKNOWN after a feedback, share or ads click.
     */
    public ToolType type = ToolType.UNKNOWN;

    public void setOnFrameToolsClickListener(FrameToolsListener listener) {
        this.listener = listener;
    }


    public FrameToolsView(Context context) {
        super(context);
        init(context);
    }
    public FrameToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FrameToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ToolType getType() {
        return type;
    }

    /**
     * bindViews must run before bindClicks, which dereferences the fields it fills.
     */
    public final void init(Context context) {
        View view = inflate(context, R.layout.custom_tools_frames, this);
        bindViews(view);
        bindClicks();
    }

    /**
     * filter_tools, background_tools, sticker_tools and text_tools are ids shared with
     * CollageToolsView's layout; the others are specific to this strip.
     */
    public final void bindViews(View view) {
        photoFramesButton = view.findViewById(R.id.photo_frames_tools_frames);
        filterButton = view.findViewById(R.id.filter_tools);
        backgroundButton = view.findViewById(R.id.background_tools);
        stickerButton = view.findViewById(R.id.sticker_tools);
        textButton = view.findViewById(R.id.text_tools);
        shareButton = view.findViewById(R.id.share_tools_frames);
        feedbackButton = view.findViewById(R.id.feedback_tools_frames);
        adsButton = view.findViewById(R.id.ads_tools_frames);
        drawButton = view.findViewById(R.id.draw_tools_frames);
    }

    /**
     * All nine buttons are wired; feedback has no select method of its own and goes through
     * selectNone.
     */
    public final void bindClicks() {
        photoFramesButton.setOnClickListener(this::onPhotoFrameClick);
        filterButton.setOnClickListener(this::onFilterClick);
        backgroundButton.setOnClickListener(this::onBackgroundClick);
        stickerButton.setOnClickListener(this::onStickerClick);
        drawButton.setOnClickListener(this::onDrawClick);
        textButton.setOnClickListener(this::onTextClick);
        shareButton.setOnClickListener(this::onShareClick);
        feedbackButton.setOnClickListener(this::onFeedbackClick);
        adsButton.setOnClickListener(this::onAdsClick);
    }

    public final void onPhotoFrameClick(View view) {
        selectPhotoFrame();
    }


    public final void onFilterClick(View view) {
        selectFilter();
    }

    public final void onBackgroundClick(View view) {
        selectBackground();
    }

    public final void onStickerClick(View view) {
        selectSticker();
    }

    public final void onDrawClick(View view) {
        selectDraw();
    }



    public final void onTextClick(View view) {
        selectText();
    }

    public final void onShareClick(View view) {
        selectShare();
    }

    /**
     * A feedback click clears the current tool and fires onNoneSelected rather than a feedback
     * callback.
     */
    public final void onFeedbackClick(View view) {
        selectNone();
    }

    public final void onAdsClick(View view) {
        selectAds();
    }

    /**
     * Takes a View visibility constant; GONE removes the button from the row, INVISIBLE keeps its
     * space, and invalidate requests a redraw.
     */
    public void setAdsVisibility(int visibility) {
        adsButton.setVisibility(visibility);
        invalidate();
    }

    public void setBackgroundVisibility(int visibility) {
        backgroundButton.setVisibility(visibility);
        invalidate();
    }

    public void setDrawVisibility(int visibility) {
        drawButton.setVisibility(visibility);
        invalidate();
    }

    public void setFeedbackVisibility(int visibility) {
        feedbackButton.setVisibility(visibility);
        invalidate();
    }

    public void setFilterVisibility(int visibility) {
        filterButton.setVisibility(visibility);
        invalidate();
    }

    public void setPhotoFramesVisibility(int visibility) {
        photoFramesButton.setVisibility(visibility);
        invalidate();
    }

    public void setShareVisibility(int visibility) {
        shareButton.setVisibility(visibility);
        invalidate();
    }

    public void setStickerVisibility(int visibility) {
        stickerButton.setVisibility(visibility);
        invalidate();
    }

    public void setTextVisibility(int visibility) {
        textButton.setVisibility(visibility);
        invalidate();
    }

    /**
     * onNoneSelected is fired by the feedback button; share and ads have their own callbacks but
     * also clear the tool type.
     */
    public interface FrameToolsListener {
        void onPhotoFrameSelected();

        void onNoneSelected();

        void onFilterSelected();

        void onBackgroundSelected();
        void onStickerSelected();
        void onTextSelected();
        void onShareSelected();

        void onAdsSelected();

        void onDrawSelected();
    }

    /**
     * type is set before the callback, so the listener sees the new value through getType.
     */
    public void selectPhotoFrame() {
        type = ToolType.PHOTO_FRAME_TYPE;
        if (listener != null) {
            listener.onPhotoFrameSelected();
        }
    }
    /**
     * Resets type to UNKNOWN, so a later getType no longer reports the tool chosen before.
     */
    public void selectNone() {
        type = ToolType.UNKNOWN;
        if (listener != null) {
            listener.onNoneSelected();
        }
    }
    public void selectFilter() {
        type = ToolType.FILTER_TYPE;
        if (listener != null) {
            listener.onFilterSelected();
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


    public void selectDraw() {
        type = ToolType.DRAW_TYPE;
        if (listener != null) {
            listener.onDrawSelected();
        }
    }
    public void selectText() {
        type = ToolType.TEXT_TYPE;
        if (listener != null) {
            listener.onTextSelected();
        }
    }
    /**
     * Share is not treated as a tool: for example after selectFilter then selectShare, getType
     * returns UNKNOWN.
     */
    public void selectShare() {
        type = ToolType.UNKNOWN;
        if (listener != null) {
            listener.onShareSelected();
        }
    }
    /**
     * Like share, an ads click clears the tool type before notifying the listener.
     */
    public void selectAds() {
        type = ToolType.UNKNOWN;
        if (listener != null) {
            listener.onAdsSelected();
        }
    }
}
