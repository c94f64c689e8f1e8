package drawing;

import android.graphics.Paint;

/**
 * A brush tip that the stroke renderer stamps along a stroke. It is made with its colour and its
 * full size in pixels; setSize picks a fraction of that size.
 */
public abstract class BaseShape {

    public final Paint paint = new Paint();
    /**
     * Size in pixels at fraction 1.
     */
    public final int maxSize;
    /**
     * Current size in pixels, at least 1.
     */
    public int size;

    protected BaseShape(int color, int size) {
        paint.setColor(color);
        this.maxSize = size;
        this.size = size;
    }

    public abstract void setColor(int color);

    /**
     * fraction times the full size; 1 gives the full size.
     */
    public void setSize(float fraction) {
        size = Math.max(1, Math.round(maxSize * fraction));
    }

    /**
     * Distance between two stamps along a stroke.
     */
    public float getStepSize() {
        return 1;
    }

    /**
     * How far a stamp may reach from its point.
     */
    public int getRadius() {
        return size;
    }

    /**
     * Side of the square around a point that one stamp covers.
     */
    public int getDiameter() {
        return size;
    }
}
