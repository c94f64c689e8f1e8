/*
 * Base for stamp brushes: keeps the stamp spacing at size divided by the divisor, recomputed on
 * construction and every resize, and leaves stroke and point drawing to subclasses.
 */
package brush;

import android.graphics.Canvas;

import drawing.BaseShape;

public abstract class BaseBrush extends BaseShape {

    public float stepSize;
    public final int stepDivisor;


    public BaseBrush(int color, int size, int stepDivisor) {
        super(color, size);
        this.stepDivisor = stepDivisor;
        updateStepSize();
    }

    @Override
    public float getStepSize() {
        return stepSize;
    }

    @Override
    public void setSize(float size) {
        super.setSize(size);
        updateStepSize();
    }

    public final void updateStepSize() {
        stepSize = size / stepDivisor;
        // Size 24 with divisor 8 gives 3; size 4 falls below 1 and is clamped.
        if (stepSize < 1) {
            stepSize = 1;
        }
    }

    public abstract void drawStroke(Canvas canvas, float[] lastPoint, float x, float y);

    public abstract void drawPoint(Canvas canvas, float x, float y);


}
