package com.solvenor.storyview.listener;

/**
 * Told by StoryView when its chest circle moves or changes size. Positions are the circle's centre
 * and sizes its radius, in view pixels.
 */
public interface ChestGestureListener {
    void onDrag(float x, float y);

    void onDragEnd(float x, float y);

    void onResize(float radius);

    /**
     * The size once a handle is let go.
     */
    void onSizeUpdate(float radius);
}
