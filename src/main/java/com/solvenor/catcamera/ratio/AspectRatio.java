package com.solvenor.catcamera.ratio;

/**
 * One entry of the ratio list: width and height weights and the label shown for them.
 */
public class AspectRatio {
    public final int width;
    public final int height;
    public final String label;

    public AspectRatio(int width, int height, String label) {
        this.width = width;
        this.height = height;
        this.label = label;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getLabel() {
        return label;
    }
}
