/*
 * Working replacement for the sticker view library (com.xiaopo.flying.sticker), written from its
 * callers: the delete handle.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Removes the current sticker when the icon is tapped.
 */
public class DeleteIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }
}
