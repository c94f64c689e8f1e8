/*
 * Builds a symmetric slow-start, slow-end curve from fixed cubic bezier control points.
 */
package app.interpolator;

import android.view.animation.Interpolator;

public class EaseInOut {

    public static Interpolator create() {
        return InterpolatorFactory.createCubic(0.42f, 0f, 0.58f, 1f);
    }

}
