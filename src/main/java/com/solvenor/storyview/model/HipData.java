/*
 * Mutable holder for a band's centre, width and height in view pixels, which WaistData extends
 * with an inset.
 */
package com.solvenor.storyview.model;

import android.graphics.PointF;

/**
 * Where StoryView's hip band is, in view pixels.
 */
public class HipData {
    /**
     * Null until setCenter is called, and it stores the given object, not a copy.
     */
    private PointF center;
    private float width;
    private float height;

    public PointF getCenter() {
        return center;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
