/*
 * A horizontally scrolling strip of eight tool buttons that reports which tool the user tapped.
 * Each constructor inflates the button layout into this view, looks up each ItemToolView by id and
 * binds a click handler to it. Every handler calls a matching notify method. That method first
 * records the chosen ToolType in mType and then calls the listener, if one is set. As a result,
 * getType reflects the latest tap even when no listener was attached at the time.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.solvenor.catcamera.R;

import app.editor.ToolType;

public class FreeStyleToolsView extends HorizontalScrollView {

    /**
     * Null until setOnFreeStyleToolsClickListener is called; each notify method checks it, so a
     * tap with no listener only updates mType.
     */
    public FreeStyleToolsListener mListener;


    public ItemToolView addMoreView;
    public ItemToolView ratioView;
    public ItemToolView overlayView;
    public ItemToolView borderView;
    public ItemToolView filterView;
    public ItemToolView backgroundView;
    public ItemToolView stickerView;
    public ItemToolView textView;

    /**
     * Holds the last tool tapped; it stays UNKNOWN until the first tap, and nothing here sets it
     * back.
     */
    public ToolType mType = ToolType.UNKNOWN;

    /**
     * None of the callbacks carries the tool type; a receiver that needs it can call getType,
     * which is already updated when the callback runs.
     */
    public interface FreeStyleToolsListener {
        void onAddMoreSelected();
        void onRatioSelected();
        void onBackgroundSelected();

        void onOverlaySelected();

        void onBorderSelected();

        void onTextSelected();

        void onStickerSelected();

        void onFilterSelected();
    }


    public FreeStyleToolsView(Context context) {
        super(context);
        initView(context);
    }

    public FreeStyleToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FreeStyleToolsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ToolType getType() {
        return mType;
    }

    /**
     * Called from every constructor. The steps must run in this order because bindClickListeners
     * dereferences the fields that findViews fills. A HorizontalScrollView accepts only one direct
     * child, so the inflated layout must have a single root.
     */
    public final void initView(Context context) {
        View itemView = View.inflate(context, R.layout.layout_free_style_tools, this);
        findViews(itemView);
        bindClickListeners();
    }

    /**
     * If the layout lacks any of these ids, that field stays null and bindClickListeners throws a
     * NullPointerException during construction.
     */
    public final void findViews(View itemView) {
        filterView = itemView.findViewById(R.id.toolFilter);
        addMoreView = itemView.findViewById(R.id.freeStyleAddMore);
        ratioView = itemView.findViewById(R.id.freeStyleRatio);
        overlayView = itemView.findViewById(R.id.toolOverlay);
        backgroundView = itemView.findViewById(R.id.freeStyleBackground);
        stickerView = itemView.findViewById(R.id.toolSticker);
        textView = itemView.findViewById(R.id.toolText);
        borderView = itemView.findViewById(R.id.freeStyleBorder);
    }

    public final void bindClickListeners() {
        addMoreView.setOnClickListener(this::onAddMoreClick);
        ratioView.setOnClickListener(this::onRatioClick);
        overlayView.setOnClickListener(this::onOverlayClick);
        backgroundView.setOnClickListener(this::onBackgroundClick);
        stickerView.setOnClickListener(this::onStickerClick);
        textView.setOnClickListener(this::onTextClick);
        borderView.setOnClickListener(this::onBorderClick);
        filterView.setOnClickListener(this::onFilterClick);
    }


    public final void onAddMoreClick(View view) {
        notifyAddMore();
    }

    public final void onRatioClick(View view) {
        notifyRatio();
    }

    public final void onOverlayClick(View view) {
        notifyOverlay();
    }

    public final void onBackgroundClick(View view) {
        notifyBackground();
    }

    public final void onStickerClick(View view) {
        notifySticker();
    }

    public final void onTextClick(View view) {
        notifyText();
    }


    public final void onBorderClick(View view) {
        notifyBorder();
    }

    public final void onFilterClick(View view) {
        notifyFilter();
    }

    /**
     * Sets mType before the callback, so a listener that calls getType sees ADD_MORE_TYPE rather
     * than the previous tool.
     */
    public void notifyAddMore(){
        mType = ToolType.ADD_MORE_TYPE;
        if (mListener != null) {
            mListener.onAddMoreSelected();
        }
    }
    /**
     * Replaces any earlier listener; passing null stops callbacks but taps still update mType.
     */
    public void setOnFreeStyleToolsClickListener(FreeStyleToolsListener listener) {
        mListener = listener;
    }


    public void notifyBackground() {
        mType = ToolType.BACKGROUND_TYPE;
        if (mListener != null) {
            mListener.onBackgroundSelected();
        }
    }
    public void notifyBorder() {
        mType = ToolType.BORDER_TYPE;
        if (mListener != null) {
            mListener.onBorderSelected();
        }
    }
    public void notifyFilter() {
        mType = ToolType.FILTER_TYPE;
        if (mListener != null) {
            mListener.onFilterSelected();
        }
    }
    public void notifyOverlay() {
        mType = ToolType.OVERLAY_TYPE;
        if (mListener != null) {
            mListener.onOverlaySelected();
        }
    }
    public void notifyRatio() {
        mType = ToolType.RATIO_TYPE;
        if (mListener != null) {
            mListener.onRatioSelected();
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
}
