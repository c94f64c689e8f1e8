package com.solvenor.storyview.sticker;

/**
 * The face circle, whose centre and radius FaceBloatEffect bloats.
 */
public class FaceSticker extends CircleSticker {
    public FaceSticker() {
        super(0xFF8BC34A);
    }
}
