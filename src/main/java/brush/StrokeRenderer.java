/*
 * Renders strokes from touch events into an offscreen bitmap with the current brush, then copies
 * that bitmap onto a given canvas in draw. A down event clears the bitmap and forgets the last
 * point; each event's coordinate pairs pass through addPoint, and on an up event the final pair
 * goes to finishStroke. setBitmap must run before events arrive.
 */
package brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import event.StrokeEvent;

import drawing.BaseShape;
import drawing.StrokeListener;

public class StrokeRenderer implements StrokeListener {
    public float[] points;
    public Bitmap bitmap;
    public Canvas canvas;

    public BaseBrush brush;


    @Override
    public void onStroke(StrokeEvent event) {

        if (event.getAction() == StrokeEvent.ACTION_DOWN) {
            points = null;
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        int size = event.getLength();
        int i = 0;
        // Feeds every pair except the last; for a length of 6 the loop handles indices 0-1 and
        // 2-3, leaving 4-5 to the branch below.
        while (i + 1 < size - 2) {
            addPoint(event.points[i++], event.points[i++]);
        }
        // the last point ends the stroke on action 1, else continues it
        if (size != 0) {
            float x = event.points[size - 2], y = event.points[size - 1];
            if (event.getAction() == StrokeEvent.ACTION_UP) {
                finishStroke(x, y);
            } else {
                addPoint(x, y);
            }
        }
    }

    @Override
    public void setBrush(BaseShape brush) {
        this.brush = (BaseBrush) brush;
    }

    public final void finishStroke(float x, float y) {
        float lastX = points[0], lastY = points[1];
        brush.drawStroke(canvas, points, x, y);
        // An unmoved stored point means the stroke was too short for any stamp, so one stamp is
        // drawn at the end.
        if (lastX == points[0] && lastY == points[1]) {
            brush.drawPoint(canvas, x, y);
        }
    }

    public final void addPoint(float x, float y) {

        if (points == null) {
            points = new float[]{x, y};
            return;
        }

        brush.drawStroke(canvas, points, x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        canvas = new Canvas(this.bitmap);
    }
}
