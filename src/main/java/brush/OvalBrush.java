/*
 * Draws strokes as a row of filled, anti-aliased ovals tilted 45 degrees, spaced stepSize apart
 * along each segment, and a single such oval for a lone point. One reusable rectangle holds each
 * oval's bounds, and the canvas is rotated around the oval's centre before drawing and rotated
 * back after.
 */
package brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class OvalBrush extends BaseBrush {


    public RectF ovalRect;
    public float radiusX;
    public float radiusY;

    public OvalBrush(int color, int size, int stepDivisor) {
        super(color, size, stepDivisor);

        ovalRect = new RectF();

        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setAntiAlias(true);
        // SRC mode writes the paint color over whatever is beneath instead of blending with it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }


    @Override
    public void setSize(float size) {
        super.setSize(size);
        // The oval is four times wider than tall; size 40 gives radii 20 by 5.
        radiusY = this.size / 8;
        radiusX = this.size / 2;
    }

    @Override
    public void drawStroke(Canvas canvas, float[] lastPoint, float x, float y) {
        float dx = x - lastPoint[0];
        float dy = y - lastPoint[1];
        float length = (float) Math.sqrt(dx * dx + dy * dy);

        if (length < stepSize) {
            return;
        }

        float scale = stepSize / length;

        dx = x - lastPoint[0];
        dy = y - lastPoint[1];
        float t = 0;
        while (t <= 1.0f) {
            float ax = lastPoint[0] + t * dx;
            float ay = lastPoint[1] + t * dy;

            canvas.rotate(-45, ax, ay);
            ovalRect.left = ax - radiusX;
            ovalRect.top = ay - radiusY;
            ovalRect.right = ax + radiusX;
            ovalRect.bottom = ay + radiusY;
            canvas.drawOval(ovalRect, this.paint);
            // Rotating back restores the canvas so the next oval, and later callers, see unrotated
            // coordinates.
            canvas.rotate(45, ax, ay);

            t += scale;
        }


        lastPoint[0] += t * dx;
        lastPoint[1] += t * dy;
    }

    @Override
    public void drawPoint(Canvas canvas, float x, float y) {
        canvas.rotate(-45, x, y);
        ovalRect.left = x - radiusX;
        ovalRect.top = y - radiusY;
        ovalRect.right = x + radiusX;
        ovalRect.bottom = y + radiusY;
        canvas.drawOval(ovalRect, this.paint);
        canvas.rotate(45, x, y);
    }
}
