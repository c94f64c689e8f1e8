/*
 * Applies an easing curve separately inside each span between two consecutive keyframes, so the
 * motion speeds up and slows down within every span rather than once across the whole animation.
 * The factories set the curve first, defaulting to EaseInOut, and then set the keyframes.
 */
package app.interpolator;

import android.animation.TimeInterpolator;
import android.view.animation.Interpolator;

public class KeyframeInterpolator implements Interpolator {
  public TimeInterpolator interpolator;
  public float[] keyframes;

  public KeyframeInterpolator(TimeInterpolator interpolator, float... keyframes) {
    this.interpolator = interpolator;
    this.keyframes = keyframes;
  }

  public static KeyframeInterpolator create(float... keyframes) {
    KeyframeInterpolator result =
        new KeyframeInterpolator(EaseInOut.create());
    result.setKeyframes(keyframes);
    return result;
  }

  public static KeyframeInterpolator createCubic(float x1, float y1, float x2, float y2,
      float... keyframes) {
    KeyframeInterpolator result = new KeyframeInterpolator(
        InterpolatorFactory.createCubic(x1, y1, x2, y2));
    result.setKeyframes(keyframes);
    return result;
  }

  public void setKeyframes(float... keyframes) {
    this.keyframes = keyframes;
  }

  @Override
  public float getInterpolation(float input) {
    if (keyframes.length > 1) {
      for (int i = 0; i < keyframes.length - 1; i++) {
        float startBound = keyframes[i];
        float endBound = keyframes[i + 1];
        float boundDuration = endBound - startBound;

        // Keyframes are expected in ascending order. The first span that contains input wins, so a
        // boundary shared by two spans belongs to the earlier one. Example: with keyframes {0,
        // 0.5, 1}, input 0.25 maps to 0.5 within the first span; the symmetric ease returns 0.5
        // there, so the result is 0 + 0.5 * 0.5 = 0.25.
        if (input >= startBound && input <= endBound) {
          float mappedInput = (input - startBound) / boundDuration;
          return startBound + interpolator.getInterpolation(mappedInput) * boundDuration;
        }
      }
    }

    // With fewer than two keyframes, or an input outside every span, the curve is applied over the
    // full range.
    return interpolator.getInterpolation(input);
  }
}
