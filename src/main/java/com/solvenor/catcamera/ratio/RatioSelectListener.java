package com.solvenor.catcamera.ratio;

/**
 * Told which entry of a RatioAdapter was tapped; position 0 is "Free".
 */
public interface RatioSelectListener {
    void onRatioSelected(int position);
}
