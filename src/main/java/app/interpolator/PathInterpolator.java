package app.interpolator;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;

public class PathInterpolator implements Interpolator {

  /**
   * Spacing between samples along the path length; a straight diagonal of length about 1.414 gives
   * 707 + 1 = 708 samples.
   */
  public static final float PRECISION = 0.002f;
  /**
   * xValues and yValues are parallel: index i holds the point at distance i * length / (count -
   * 1).
   */
  public final float[] xValues;
  public final float[] yValues;

  /**
   * Create a cubic interpolator.
   * The interpolation curve is a cubic bezier.
   * The starting point is P0<0, 0> and P3<1, 1>, with two middle points specified by P1<p1x, p1y>,
   * P2<p2x, p2y>
   *
   * @param p1x The x value of the P1 coordinates
   * @param p1y The y value of the P1 coordinates
   * @param p2x The x value of the P2 coordinates
   * @param p2y The y value of the P2 coordinates
   *
   */
  public PathInterpolator(float p1x, float p1y, float p2x, float p2y) {
    this(cubicPath(p1x, p1y, p2x, p2y));
  }

  /**
   * Create a quadratic interpolator.
   * The interpolation curve is a quadratic bezier.
   * The starting point is P0<0, 0> and P2<1, 1>, with a middle point specified by P1<p1x, p1y>
   *
   * @param p1x The x value of the P1 coordinates
   * @param p1y The y value of the P1 coordinates
   */
  public PathInterpolator(float p1x, float p1y) {
    this(quadPath(p1x, p1y));
  }

  public static Path cubicPath(float p1x, float p1y, float p2x, float p2y) {
    Path path = new Path();
    path.moveTo(0, 0);
    path.cubicTo(p1x, p1y, p2x, p2y, 1f, 1f);
    return path;
  }

  public static Path quadPath(float p1x, float p1y) {
    Path path = new Path();
    path.moveTo(0, 0);
    path.quadTo(p1x, p1y, 1f, 1f);
    return path;
  }

  /**
   * Create an interpolator from a path.
   * The path is decomposed into lines, with values sampled accordingly to a PRECISION period.
   *
   * @param path The path to decompose.
   */
  public PathInterpolator(Path path) {
    // forceClosed is false, so no closing segment from (1, 1) back to (0, 0) is measured.
    PathMeasure pathMeasure = new PathMeasure(path, false);
    float pathLength = pathMeasure.getLength();
    final int numPoints = (int) (pathLength / PRECISION) + 1;
    xValues = new float[numPoints];
    yValues = new float[numPoints];
    float[] position = new float[2];
    for (int i = 0; i < numPoints; i++) {
      // Dividing by count - 1 puts the first sample at distance 0 and the last exactly at the end
      // of the path.
      float distance = (i * pathLength) / (numPoints - 1);
      // Only the position is needed, so the tangent output is null.
      pathMeasure.getPosTan(distance, position, null);
      xValues[i] = position[0];
      yValues[i] = position[1];
    }
  }

  @Override
  public float getInterpolation(float x) {
    // Inputs are clamped to 0 and 1 regardless of where the path itself starts or ends.
    if (x <= 0) {
      return 0f;
    }
    if (x >= 1f) {
      return 1f;
    }
    // Binary search over the sampled x values for the two samples surrounding x
    int startIndex = 0;
    int endIndex = xValues.length - 1;
    int index;
    // Narrows the range while keeping x between the samples at startIndex and endIndex; xValues
    // must be non-decreasing for this to work.
    while (endIndex - startIndex > 1) {
      index = (startIndex + endIndex) / 2;
      if (x < xValues[index]) {
        endIndex = index;
      } else {
        startIndex = index;
      }
    }
    // Linear interpolation between the two surrounding samples
    float xRange = xValues[endIndex] - xValues[startIndex];
    // Two samples with equal x would divide by zero, so the first sample's y is returned.
    if (xRange == 0) {
      return yValues[startIndex];
    }
    float tInRange = x - xValues[startIndex];
    float fraction = tInRange / xRange;
    float startY = yValues[startIndex];
    float endY = yValues[endIndex];
    // Example: samples (0.30, 0.10) and (0.32, 0.14) with x = 0.31 give fraction 0.5 and a result
    // of 0.12.
    return startY + (fraction * (endY - startY));
  }
}
