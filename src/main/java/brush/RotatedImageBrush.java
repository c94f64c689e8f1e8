/*
 * Image brush whose stamps are each turned by a random angle around their centre. Stroke stamps
 * take angles from a table of 100 random values filled once when the class loads and cycled by a
 * shared index, so all instances continue one sequence; a single point uses a fresh random angle.
 */
package brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class RotatedImageBrush extends ImageBrush {
    public static final int ANGLE_COUNT = 100;

    /**
     * Static, so every instance shares the same angles and index.
     */
    public static float[] angles = new float[ANGLE_COUNT];
    public static int angleIndex;

    static {
        for (int i = 0; i < ANGLE_COUNT; i++) {
            angles[i] = (float) (Math.random() * 360);
        }
    }

    public RotatedImageBrush(Bitmap bitmap, int color, int size, int stepDivisor) {
        super(bitmap, color, size, stepDivisor);
    }

    @Override
    public int getDiameter() {
        return getRadius() * 2;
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

            canvas.rotate(angles[angleIndex], ax, ay);
            canvas.drawBitmap(bitmap, ax - centerX, ay - centerY, null);
            canvas.rotate(-angles[angleIndex], ax, ay);

            // Wraps after the last entry: index 99 steps back to 0.
            angleIndex = (angleIndex + 1) % ANGLE_COUNT;
            t += scale;
        }

        lastPoint[0] += t * dx;
        lastPoint[1] += t * dy;
    }

    @Override
    public void drawPoint(Canvas canvas, float x, float y) {
        // Not taken from the table, so it leaves the shared index untouched.
        float angle = (float) (Math.random() * 360);
        canvas.rotate(angle, x, y);
        canvas.drawBitmap(bitmap, x - centerX, y - centerY, null);
        canvas.rotate(-angle, x, y);
    }
}
