package com.solvenor.storyview.model;

/**
 * Where StoryView's waist band is, in view pixels; a is how far each side curves in.
 */
public class WaistData extends HipData {
    private float a;

    public float getA() {
        return a;
    }

    public void setA(float a) {
        this.a = a;
    }
}
