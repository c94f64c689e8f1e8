package app.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen size and the bitmap transforms of the editor. flipBitmap and rotateBitmap add their step
 * to the caller's matrix, which holds every step since the source, and draw the source through it.
 */
public class DisplayHelper {
    /**
     * The longer side of a thumbnail, in pixels.
     */
    public static final int THUMBNAIL_SIZE = 200;

    private static DisplayHelper instance;

    private final Context context;

    private DisplayHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DisplayHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DisplayHelper(context);
        }
        return instance;
    }

    /**
     * Screen width and height in pixels.
     */
    public Point getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Adds a flip of the current picture (upside down if vertical, else left to right) to matrix
     * and returns source drawn through matrix.
     */
    public Bitmap flipBitmap(Bitmap source, boolean vertical, Matrix matrix) {
        if (vertical) {
            matrix.postScale(1f, -1f);
        } else {
            matrix.postScale(-1f, 1f);
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Adds a quarter turn clockwise to matrix and returns source drawn through matrix.
     */
    public Bitmap rotateBitmap(Bitmap source, Matrix matrix) {
        matrix.postRotate(90f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * A copy of source whose longer side is at most THUMBNAIL_SIZE, for filter previews.
     */
    public Bitmap createThumbnail(Bitmap source) {
        float scale = (float) THUMBNAIL_SIZE / Math.max(source.getWidth(), source.getHeight());
        if (scale >= 1f) {
            return source.copy(source.getConfig(), true);
        }
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
