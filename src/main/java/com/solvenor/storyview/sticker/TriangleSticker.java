package com.solvenor.storyview.sticker;

/**
 * A sticker that StoryView.stretchSticker stretches along its own edges: the corner A (top-left)
 * and the corners B and C next to it give the two axes. StoryView sets its corner handle 30 px out
 * from the corner.
 */
public abstract class TriangleSticker extends Sticker {
}
