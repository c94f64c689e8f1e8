package com.solvenor.storyview.model;

import android.graphics.PointF;

/**
 * Where StoryView's waist band is, in view pixels; a is how far each side curves in.
 */
public class WaistData {
    private PointF center;
    private float width;
    private float height;
    private float a;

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

    public float getA() {
        return a;
    }

    public void setA(float a) {
        this.a = a;
    }
}
