/*
 * Working replacement for the sticker view library (com.xiaopo.flying.sticker), written from its
 * callers: what a handle icon does when it is touched.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * The touch on a handle icon of the current sticker: the finger goes down on the icon, moves and
 * comes up (a tap on the icon acts on up).
 */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);
}
