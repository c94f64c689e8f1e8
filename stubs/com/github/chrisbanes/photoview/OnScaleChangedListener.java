/*
 * Working replacement for the PhotoView library (com.github.chrisbanes.photoview), written from
 * its callers: told of each step of a zoom.
 */
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {
    /**
     * @param scaleFactor how much this step scaled by (not the whole zoom; see PhotoView.getScale)
     * @param focusX      the point the step scaled about
     * @param focusY      the point the step scaled about
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
