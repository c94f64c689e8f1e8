package app.interpolator;

import android.graphics.Path;
import android.view.animation.Interpolator;

/**
 * Every call builds a new PathInterpolator, which samples its whole curve in its constructor, so
 * results are worth reusing rather than creating one per frame.
 */
public class BezierInterpolators {

  /**
   * Create a quadratic interpolator using a PathInterpolator.
   * The interpolation path starts from p0<0, 0> to p2 <1, 1>, passing through p1.
   *
   * @param p1x The x value of the p1 coordinates
   * @param p1y The y value of the p1 coordinates
   */
  public static Interpolator createQuad(float p1x, float p1y) {
    return new PathInterpolator(p1x, p1y);
  }

  /**
   * Create a cubic interpolator using a PathInterpolator.
   * The interpolation path starts from p0<0, 0> to p3 <1, 1>, passing through p1 and p2.
   *
   * @param p1x The x value of the p1 coordinates
   * @param p1y The y value of the p1 coordinates
   * @param p2x The x value of the p2 coordinates
   * @param p2y The y value of the p2 coordinates
   */
  public static Interpolator createCubic(float p1x, float p1y, float p2x, float p2y) {
    return new PathInterpolator(p1x, p1y, p2x, p2y);
  }

  /**
   * The path should run x from 0 to 1 without turning back, since PathInterpolator clamps and
   * searches by x.
   */
  public static Interpolator createPath(Path path) {
    return new PathInterpolator(path);
  }

}
