/*
 * Holds an aspect ratio as integer width and height weights, with a display label and an optional
 * description. The ratio value is computed on demand from the two weights, and the setters change
 * them directly.
 */
package com.solvenor.storyview.model;

import java.io.Serializable;
import java.util.Locale;

public class StoryRatio implements Serializable {

    private int widthWeight;
    private int heightWeight;
    private String label;
    private String description;

    public StoryRatio() {

    }

    public StoryRatio(int widthWeight, int heightWeight, String label) {
        this.widthWeight = widthWeight;
        this.heightWeight = heightWeight;
        this.label = label;
    }

    /**
     * The label is built from the weights, e.g. 16 and 9 give "(16 : 9)"; Locale.US keeps the
     * digits ASCII.
     */
    public StoryRatio(int widthWeight, int heightWeight) {
        this.widthWeight = widthWeight;
        this.heightWeight = heightWeight;
        label = String.format(Locale.US, "(%d : %d)", widthWeight, heightWeight);
    }
    public float getRatio(){
        // The 1.0f factor forces float division: 16 and 9 give about 1.778. A height weight of 0
        // yields Infinity, or NaN when both are 0, as after the no-argument constructor.
        return widthWeight*1.0f / heightWeight;
    }

    public int getHeightWeight() {
        return heightWeight;
    }

    public void setHeightWeight(int heightWeight) {
        this.heightWeight = heightWeight;
    }

    public int getWidthWeight() {
        return widthWeight;
    }

    public void setWidthWeight(int widthWeight) {
        this.widthWeight = widthWeight;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
