/*
 * Working replacement for the sticker view library (com.xiaopo.flying.sticker), written from its
 * callers: the zoom handle.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Dragging the icon scales and turns the current sticker about its centre, so that the icon
 * follows the finger.
 */
public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.zoomFinished();
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomAndRotateCurrentSticker(event);
    }
}
