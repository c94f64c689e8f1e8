/*
 * A scrolling row of four transform buttons that reports the chosen TransformType through a single
 * listener callback. The buttons are looked up only to bind their clicks and are not kept in
 * fields, so this view offers no visibility control. It stores no current selection, and a tap
 * with no listener set does nothing.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.solvenor.catcamera.R;

import app.editor.TransformType;

public class TransformToolsView extends HorizontalScrollView {

    /**
     * Null until setOnTransformToolsViewClickListener is called; every click handler checks it.
     */
    public TransformToolsListener listener;

    /**
     * One callback serves all four buttons, with the type argument telling them apart.
     */
    public interface TransformToolsListener{
        void onTransformSelected(TransformType type);
    }

    public TransformToolsView(Context context) {
        super(context);
        initView(context);
    }

    public TransformToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TransformToolsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public final void initView(Context context) {
        View itemView = View.inflate(context, R.layout.layout_transform_tools_view, this);
        setListeners(itemView);
    }

    /**
     * Any view type works because only setOnClickListener is called. A missing id makes
     * findViewById return null and throws during construction.
     */
    private void setListeners(View itemView) {
        itemView.findViewById(R.id.toolCrop).setOnClickListener(this::onCropClick);
        itemView.findViewById(R.id.toolFlipHorizontal).setOnClickListener(this::onFlipHorizontalClick);
        itemView.findViewById(R.id.toolFlipVertical).setOnClickListener(this::onFlipVerticalClick);
        itemView.findViewById(R.id.transformRotate).setOnClickListener(this::onRotateClick);
    }



    /**
     * The clicked view is ignored; each handler is bound to one button, so the TransformType is
     * fixed per method.
     */
    public void onCropClick(View view) {
        if (listener != null){
            listener.onTransformSelected(TransformType.CROP);
        }
    }
    public void onFlipHorizontalClick(View view) {
        if (listener != null){
            listener.onTransformSelected(TransformType.FLIP_HORIZONTAL);
        }
    }
    public void onFlipVerticalClick(View view) {
        if (listener != null){
            listener.onTransformSelected(TransformType.FLIP_VERTICAL);
        }
    }
    public void onRotateClick(View view) {
        if (listener != null){
            listener.onTransformSelected(TransformType.ROTATE);
        }
    }



    /**
     * Replaces any earlier listener; passing null silences all four buttons.
     */
    public void setOnTransformToolsViewClickListener(TransformToolsListener listener) {
        this.listener = listener;
    }
}
