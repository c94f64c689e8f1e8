/*
 * Extends the ratio with pixel dimensions, passing the width and height to the parent as its
 * weights as well. A 1080x1920 size therefore reports a ratio of 0.5625.
 */
package com.solvenor.storyview.model;

public class StorySize extends StoryRatio {
    private int width;
    private int height;

    public StorySize() {

    }

    public StorySize(int width, int height, String label) {
        super(width,height,label);
        this.width = width;
        this.height = height;

    }

    public StorySize(int width, int height) {
        super(width,height);
        this.width = width;
        this.height = height;

    }
    /**
     * Multiplies only the pixel size, so the weights and ratio stay the same; a 2 turns 1080x1920
     * into 2160x3840, and large products wrap as int overflow.
     */
    public void scale(int magnification){
        width *= magnification;
        height *= magnification;
    }



    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
