/*
 * Mutable holder for a circle's centre, width, height and radius in view pixels. The centre is
 * kept as the same PointF object it is given.
 */
package com.solvenor.storyview.model;

import android.graphics.PointF;

/**
 * Where one of StoryView's circles is, in view pixels.
 */
public class CircleData {
    /**
     * Null until setCenter is called; the floats start at 0.
     */
    private PointF center;
    private float width;
    private float height;
    private float radius;

    public PointF getCenter() {
        return center;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
