package com.solvenor.storyview.listener;

/**
 * Told by StoryView when its waist band moves or changes size. Positions are the band's centre and
 * sizes its width and height, in view pixels.
 */
public interface TouchListener {
    void onDrag(float x, float y);

    void onDragEnd(float x, float y);

    void onResize(float width, float height);

    /**
     * The size once a handle is let go.
     */
    void onSizeUpdate(float width, float height);
}
