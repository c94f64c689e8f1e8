package com.solvenor.storyview.model;

/**
 * Where StoryView's chest circle is, in view pixels.
 */
public class ChestData extends CircleData {
}
