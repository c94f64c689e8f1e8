package app.drawing;

import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Helper class for animating floating point values.
 */
public class FloatAnimator {
    public final Interpolator interpolator;
    public float startValue;
    public float endValue;
    public long startTime;
    /**
     * Starts finished, so advance() returns false until start() is called.
     */
    public boolean finished = true;
    public float currentValue;
    public long duration = DEFAULT_DURATION;
    public static final long DEFAULT_DURATION = 250;

    public FloatAnimator() {
        interpolator = new AccelerateDecelerateInterpolator();
    }

    /**
     * Return a linear interpolation between start and end.
     */
    public static float lerp(float start, float end, float t) {
        return start + (end - start) * t;
    }

    /**
     * Immediately skip to the end state.
     */
    public void skipToEnd() {
        finished = true;
        currentValue = endValue;
    }

    /**
     * Advance the animation, updating the internal state.
     * @return true if animation is still running, else false.
     */
    public boolean advance() {
        if (finished) {
            return false;
        }
        long currentTime = SystemClock.elapsedRealtime();
        long elapsedTime = currentTime - startTime;
        // With a duration of 0 this branch always runs, so the division below never gets a zero
        // divisor; the value lands exactly on endValue.
        if (elapsedTime >= duration) {
            finished = true;
            currentValue = endValue;
            return false;
        }
        // Example: 125 ms into 250 ms gives 0.5, which the accelerate-decelerate curve also maps
        // to 0.5; values near either end change more slowly.
        float origProgress = (float)elapsedTime / (float)duration;
        float progress = interpolator.getInterpolation(origProgress);
        currentValue = lerp(startValue, endValue, progress);
        return true;
    }
    /**
     * Unlike skipToEnd(), leaves currentValue where the last advance() put it.
     */
    public void cancel() {
        finished = true;
    }

    /**
     * Return the last calculated value.
     */
    public float getCurrentValue() {
        return currentValue;
    }

    /**
     * Return the animation duration.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Return the final destination value.
     */
    public float getEndValue() {
        return endValue;
    }

    /**
     * Return the original start value.
     */
    public float getStartValue() {
        return startValue;
    }

    /**
     * Return whether the animation is finished.
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Set the animation duration.
     */
    public void setDuration(long value) {
        // advance() reads the duration on every call, so a change also affects a running
        // animation.
        duration = value;
    }

    /**
     * Start the animation going from start to end.
     */
    public void start(float start, float end) {
        finished = false;
        // elapsedRealtime is monotonic, so wall-clock changes do not distort progress.
        startTime = SystemClock.elapsedRealtime();
        startValue = start;
        endValue = end;
        currentValue = start;
    }
}
