/*
 * Stamps a tinted, resized copy of a source image along strokes. Resizing allocates a bitmap of
 * the new width with the source's aspect ratio, points the shared internal canvas at it and
 * redraws the source into it through the paint; a color change sets a tint filter and redraws too.
 * Strokes place copies centred on evenly spaced points, and a lone point places one copy.
 */
package brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class ImageBrush extends BaseBrush {

    public float centerX, centerY;
    public Bitmap bitmap;
    public Bitmap sourceBitmap;

    public Canvas canvas = new Canvas();


    public ImageBrush(Bitmap bitmap, int color, int size, int stepDivisor) {
        super(color, size, stepDivisor);
        sourceBitmap = bitmap;
    }

    @Override
    public void setColor(int color) {
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        paint.setAlpha(Color.alpha(color));
        rebuildBitmap();
    }

    @Override
    public void setSize(float size) {
        super.setSize(size);

        // Height keeps the source aspect ratio: a 100x50 source at size 40 gives a 40x20 bitmap.
        bitmap = Bitmap.createBitmap(this.size, (int) ((float) this.size / sourceBitmap.getWidth() * sourceBitmap.getHeight()), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);

        rebuildBitmap();

        centerX = bitmap.getWidth() / 2;
        centerY = bitmap.getHeight() / 2;
    }

    @Override
    public void drawStroke(Canvas canvas, float[] lastPoint, float x, float y) {
        float dx = x - lastPoint[0];
        float dy = y - lastPoint[1];
        float length = (float) Math.sqrt(dx * dx + dy * dy);

        if (length < stepSize) {
            return;
        }

        // Fraction of the segment covered per stamp, so stamps fall stepSize apart.
        float scale = stepSize / length;

        dx = x - lastPoint[0];
        dy = y - lastPoint[1];
        float t = 0;
        while (t <= 1.0f) {
            float ax = lastPoint[0] + t * dx;
            float ay = lastPoint[1] + t * dy;
            canvas.drawBitmap(bitmap, ax - centerX, ay - centerY, null);
            t += scale;
        }
        // The loop exits with t just above 1, so the saved point moves to or slightly beyond (x,
        // y) along the segment.
        lastPoint[0] += t * dx;
        lastPoint[1] += t * dy;
    }

    @Override
    public void drawPoint(Canvas canvas, float x, float y) {
        canvas.drawBitmap(bitmap, x - centerX, y - centerY, null);
    }

    public final void rebuildBitmap() {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        float scaleX = (float) bitmap.getWidth() / sourceBitmap.getWidth();
        float scaleY = (float) bitmap.getHeight() / sourceBitmap.getHeight();

        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        // Undoes the scale so the reused canvas is not left scaled for the next rebuild.
        canvas.scale(1 / scaleX, 1 / scaleY);

    }
}
