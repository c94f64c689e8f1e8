/*
 * Working replacement for the DrawingView library (com.raed.drawingview), written from its
 * callers: a preview of the brush that a DrawingView is set to.
 */
package com.raed.drawingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import brush.StrokeRenderer;
import event.StrokeEvent;

/**
 * Draws one wavy stroke across the view with the drawing view's selected brush, size and colour,
 * and draws it again whenever those change. Shows nothing without a drawing view.
 */
public class BrushView extends View {
    private DrawingView drawingView;
    private final Runnable onSettingsChanged = this::invalidate;

    public BrushView(Context context) {
        this(context, null);
    }

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawingView(DrawingView drawingView) {
        if (this.drawingView != null) {
            this.drawingView.getBrushSettings().removeOnChangeListener(onSettingsChanged);
        }
        this.drawingView = drawingView;
        if (drawingView != null && isAttachedToWindow()) {
            drawingView.getBrushSettings().addOnChangeListener(onSettingsChanged);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (drawingView != null) {
            drawingView.getBrushSettings().addOnChangeListener(onSettingsChanged);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (drawingView != null) {
            drawingView.getBrushSettings().removeOnChangeListener(onSettingsChanged);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawingView == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        StrokeRenderer renderer = new StrokeRenderer();
        renderer.setBitmap(Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888));
        renderer.setBrush(drawingView.getSelectedBrush());
        float left = getPaddingLeft() + getHeight() / 2f;
        float right = getWidth() - getPaddingRight() - getHeight() / 2f;
        float middle = getHeight() / 2f;
        float amplitude = getHeight() / 4f;
        StrokeEvent event = new StrokeEvent();
        event.reset(StrokeEvent.ACTION_DOWN);
        event.addPoint(left, middle);
        renderer.onStroke(event);
        event.reset(StrokeEvent.ACTION_MOVE);
        for (int i = 1; i < 40; i++) {
            float x = left + (right - left) * i / 40f;
            event.addPoint(x, middle - amplitude * (float) Math.sin(i * Math.PI / 20));
        }
        renderer.onStroke(event);
        event.reset(StrokeEvent.ACTION_UP);
        event.addPoint(right, middle);
        renderer.onStroke(event);
        renderer.draw(canvas);
    }
}
