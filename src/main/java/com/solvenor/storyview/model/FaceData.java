package com.solvenor.storyview.model;

/**
 * Where StoryView's face circle is, in view pixels.
 */
public class FaceData extends CircleData {
}
