/*
 * A scrolling row of nine buttons that act on a single image, with setters that let the caller
 * show or hide each tool. Construction inflates the layout, finds each button by id and binds a
 * click handler. Each handler forwards to a notify method, which calls the matching listener
 * callback only when a listener is set. Unlike the other tool strips, this view records no current
 * tool, so the receiver must track any state itself.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.solvenor.catcamera.R;

public class ImageDetailToolsView extends HorizontalScrollView {

    /**
     * Null until setOnFrameDetailToolsClickListener is called; taps before that are dropped.
     */
    public ImageDetailToolsListener mListener;


    public ItemToolView toTopView;
    public ItemToolView choosePhotoView;
    public ItemToolView effectView;
    public ItemToolView cropView;
    public ItemToolView flipHorView;
    public ItemToolView flipVerView;
    public ItemToolView zoomInView;
    public ItemToolView zoomOutView;
    public ItemToolView rotateView;

    /**
     * Every callback takes no arguments, so each button maps to its own method.
     */
    public interface ImageDetailToolsListener {
        void onZoomInSelected();

        void onZoomOutSelected();


        void onFlipHorSelected();

        void onFlipVerSelected();

        void onRotateSelected();


        void onCropSelected();

        void onEffectSelected();

        void onChangePhotoSelected();

        void onToTopSelected();
    }


    public ImageDetailToolsView(Context context) {
        super(context);
        initView(context);
    }

    public ImageDetailToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageDetailToolsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Lookup must follow inflation, and binding must follow lookup, because bindClickListeners
     * dereferences the fields. The inflated layout must have a single root, since a
     * HorizontalScrollView holds only one direct child.
     */
    public final void initView(Context context) {
        View itemView = View.inflate(context, R.layout.layout_frame_detail_tools, this);
        findViews(itemView);
        bindClickListeners();
    }

    /**
     * Ids such as toolCrop also appear in other tool layouts; this causes no clash because
     * findViewById searches only within this inflated tree. A missing id leaves the field null and
     * fails in bindClickListeners.
     */
    public final void findViews(View itemView) {
        choosePhotoView = itemView.findViewById(R.id.frameDetailChoosePhoto);
        toTopView = itemView.findViewById(R.id.frameDetailToTop);
        effectView = itemView.findViewById(R.id.frameDetailEffect);
        cropView = itemView.findViewById(R.id.toolCrop);
        flipHorView = itemView.findViewById(R.id.toolFlipHorizontal);
        flipVerView = itemView.findViewById(R.id.toolFlipVertical);
        zoomInView = itemView.findViewById(R.id.frameDetailZoomIn);
        zoomOutView = itemView.findViewById(R.id.frameDetailZoomOut);
        rotateView = itemView.findViewById(R.id.frameDetailRotate);
    }

    /**
     * Each button gets exactly one click listener; calling setOnClickListener on a button from
     * elsewhere replaces this forwarding and its callback stops firing.
     */
    public final void bindClickListeners() {
        choosePhotoView.setOnClickListener(this::onChangePhotoClick);
        toTopView.setOnClickListener(this::onToTopClick);
        effectView.setOnClickListener(this::onEffectClick);
        cropView.setOnClickListener(this::onCropClick);
        flipHorView.setOnClickListener(this::onFlipHorClick);
        flipVerView.setOnClickListener(this::onFlipVerClick);
        zoomInView.setOnClickListener(this::onZoomInClick);
        zoomOutView.setOnClickListener(this::onZoomOutClick);
        rotateView.setOnClickListener(this::onRotateClick);
    }

    public final void onChangePhotoClick(View view) {
        notifyChangePhoto();
    }

    public final void onToTopClick(View view) {
        notifyToTop();
    }

    public final void onEffectClick(View view) {
        notifyEffect();
    }

    public final void onCropClick(View view) {
        notifyCrop();
    }

    public final void onFlipHorClick(View view) {
        notifyFlipHor();
    }

    public final void onFlipVerClick(View view) {
        notifyFlipVer();
    }

    public final void onZoomInClick(View view) {
        notifyZoomIn();
    }

    public final void onZoomOutClick(View view) {
        notifyZoomOut();
    }

    public final void onRotateClick(View view) {
        notifyRotate();
    }


    /**
     * Expects View.VISIBLE, View.INVISIBLE or View.GONE. GONE drops the item from the row so the
     * following items shift over, while INVISIBLE keeps its space. A redraw is then requested.
     */
    public void setCropVisibility(int visibility) {
        cropView.setVisibility(visibility);
        invalidate();
    }

    public void setChangePhotoVisibility(int visibility) {
        choosePhotoView.setVisibility(visibility);
        invalidate();
    }

    public void setEffectVisibility(int visibility) {
        effectView.setVisibility(visibility);
        invalidate();
    }

    public void setFlipHorVisibility(int visibility) {
        flipHorView.setVisibility(visibility);
        invalidate();
    }

    public void setFlipVerVisibility(int visibility) {
        flipVerView.setVisibility(visibility);
        invalidate();
    }

    /**
     * Replaces any earlier listener; passing null silences every callback.
     */
    public void setOnFrameDetailToolsClickListener(ImageDetailToolsListener listener) {
        mListener = listener;
    }

    public void setRotateVisibility(int visibility) {
        rotateView.setVisibility(visibility);
        invalidate();
    }

    public void setToTopVisibility(int visibility) {
        toTopView.setVisibility(visibility);
        invalidate();
    }

    public void setZoomInVisibility(int visibility) {
        zoomInView.setVisibility(visibility);
        invalidate();
    }

    public void setZoomOutVisibility(int visibility) {
        zoomOutView.setVisibility(visibility);
        invalidate();
    }

    /**
     * The notify methods are public, so a caller can trigger a callback in code without a tap.
     */
    public void notifyChangePhoto() {
        if (mListener != null) {
            mListener.onChangePhotoSelected();
        }
    }

    public void notifyCrop() {
        if (mListener != null) {
            mListener.onCropSelected();
        }
    }

    public void notifyEffect() {
        if (mListener != null) {
            mListener.onEffectSelected();
        }
    }

    public void notifyFlipHor() {
        if (mListener != null) {
            mListener.onFlipHorSelected();
        }
    }

    public void notifyFlipVer() {
        if (mListener != null) {
            mListener.onFlipVerSelected();
        }
    }

    public void notifyRotate() {
        if (mListener != null) {
            mListener.onRotateSelected();
        }
    }

    public void notifyToTop() {
        if (mListener != null) {
            mListener.onToTopSelected();
        }
    }

    public void notifyZoomIn() {
        if (mListener != null) {
            mListener.onZoomInSelected();
        }
    }

    public void notifyZoomOut() {
        if (mListener != null) {
            mListener.onZoomOutSelected();
        }
    }
}
