/*
 * Working replacement for the sticker view library (com.xiaopo.flying.sticker), written from its
 * callers: the flip handle.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Mirrors the current sticker left to right when the icon is tapped.
 */
public class FlipHorizontallyEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker();
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }
}
