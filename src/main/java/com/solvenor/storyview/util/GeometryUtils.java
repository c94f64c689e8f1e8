package com.solvenor.storyview.util;

import android.graphics.PointF;

public class GeometryUtils {

    /**
     * The vector from a to b as {x, y}.
     */
    public static float[] vector(PointF a, PointF b) {
        return new float[]{b.x - a.x, b.y - a.y};
    }

    /**
     * Length of v along onto: their dot product over the length of onto.
     */
    public static float project(float[] v, float[] onto) {
        return (float) ((v[0] * onto[0] + v[1] * onto[1]) / Math.hypot(onto[0], onto[1]));
    }
}
