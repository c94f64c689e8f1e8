/*
 * Keeps a strength value and its min, neutral and max bounds, and converts between strength and a
 * 0..1 progress value. Neutral sits at progress 0.5, and each half is mapped linearly.
 */
package app.warp;

import com.solvenor.storyview.widget.StoryView;

import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.view.ImageGLSurfaceView;

public abstract class DeformEffect {
    /**
     * Default range; FaceBloatEffect replaces it in its constructor before any progress is
     * applied.
     */
    public float minStrength = -0.5f;
    public float maxStrength = 0.5f;

    public float neutralStrength = 0.0f;
    public float strength = 0.3f;

    public abstract void applyProgress(float progressPercent);
    public abstract void applyDeform();
    public abstract void bind(StoryView storyView, ImageGLSurfaceView surfaceView, CGEDeformFilterWrapper deformFilter);
    public abstract void release();

    public float getStrength() {
        return strength;
    }

    // Inverse of progressToStrength: maps the current strength back to 0..1, neutral at 0.5.
    public float getProgress() {
        // With the defaults, strength 0.3 gives 0.5 + 0.5 * 0.3 / 0.5 = 0.8.
        if (strength < neutralStrength) {
            return 0.5f * (strength - minStrength) / (neutralStrength - minStrength);
        } else {
            return 0.5f + 0.5f * (strength - neutralStrength) / (maxStrength - neutralStrength);
        }
    }

    // 0..0.5 maps to min..neutral, 0.5..1 maps to neutral..max.
    public float progressToStrength(float progressPercent) {
        // Example with the defaults: progress 0.25 gives t = 0.5 and -0.5 + 0.5 * 0.5 = -0.25.
        if (progressPercent <= 0.5f) {
            float t = progressPercent / 0.5f;
            return minStrength + t * (neutralStrength - minStrength);
        } else {
            float t = (progressPercent - 0.5f) / 0.5f;
            return neutralStrength + t * (maxStrength - neutralStrength);
        }
    }

    /**
     * No clamping is done: a strength outside min..max gives a progress outside 0..1.
     */
    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void setMaxStrength(float max) {
        maxStrength = max;
    }

    public void setMinStrength(float min) {
        minStrength = min;
    }

    public void setNeutralStrength(float neutral) {
        neutralStrength = neutral;
    }
}
