package com.solvenor.storyview.sticker;

/**
 * The chest circle, whose centre and radius ChestBloatEffect bloats.
 */
public class ChestSticker extends CircleSticker {
    public ChestSticker() {
        super(0xFFFF4081);
    }
}
