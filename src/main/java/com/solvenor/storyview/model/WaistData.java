package com.solvenor.storyview.model;

/**
 * Where StoryView's waist band is, in view pixels; inset is how far each side curves in.
 */
public class WaistData extends HipData {
    private float inset;

    public float getInset() {
        return inset;
    }

    public void setInset(float inset) {
        this.inset = inset;
    }
}
