/*
 * Passes each request unchanged to BezierInterpolators, which returns a sampled PathInterpolator
 * built from a quadratic or cubic curve between (0, 0) and (1, 1), or from a given path.
 */
package app.interpolator;

import android.graphics.Path;
import android.view.animation.Interpolator;

public class InterpolatorFactory {

  public static Interpolator createQuad(float x, float y) {
    return BezierInterpolators.createQuad(x, y);
  }

  public static Interpolator createCubic(float x1, float y1, float x2, float y2) {
    return BezierInterpolators.createCubic(x1, y1, x2, y2);
  }

  public static Interpolator createPath(Path path) {
    return BezierInterpolators.createPath(path);
  }
}
