/*
 * A ViewGroup that inflates a layout into itself during construction. onLayout assigns no
 * positions to the inflated children. The draw, measure and size-change overrides only defer to
 * the superclass, and reset has no body.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.solvenor.catcamera.R;

public class TextInsertView extends ViewGroup {
    /**
     * Delegates with null attrs, so both constructors inflate the layout exactly once.
     */
    public TextInsertView(Context context) {
        this(context, null);
    }

    public TextInsertView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateView();
    }

    /**
     * ViewGroup declares onLayout abstract, so it must be overridden; this version positions no
     * children.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    /**
     * Uses this view as the root, so the layout's views become direct children of this group.
     */
    public final void inflateView() {
        View.inflate(getContext(), R.layout.view_text_insert, this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }



    public final void reset(){

    }
}
