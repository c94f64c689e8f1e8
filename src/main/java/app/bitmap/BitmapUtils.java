/*
 * Static helpers that build bitmaps with Bitmap.createBitmap or Bitmap.createScaledBitmap: joining
 * two images onto a doubled canvas, scaling an image to fractions of a display size, scaling to a
 * width keeping aspect ratio, and mirroring. recycleBitmap frees a bitmap, and scaleDownSafely is
 * the one method that turns an OutOfMemoryError into a null result.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class BitmapUtils {
    /**
     * Each part is drawn at its own pixel size, so width and height only size the canvas and place
     * the second part; a first part wider or taller than that is overdrawn by the second.
     */
    public static Bitmap combineBitmaps(int width, int height, Bitmap left, Bitmap right, Bitmap top, Bitmap bottom) throws OutOfMemoryError {
        Bitmap combinedBitmap;
        Canvas canvas;
        // height above width picks a side-by-side canvas from left and right, e.g. width 500
        // and height 800 give 1000x800; otherwise top and bottom are stacked. The other
        // pair is never read.
        if (height > width) {
            // Merge left and right
            combinedBitmap = Bitmap.createBitmap(width + width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(combinedBitmap);
            canvas.drawBitmap(left, 0f, 0f, null);
            canvas.drawBitmap(right, width, 0f, null);
        } else {
            // Merge top and bottom
            combinedBitmap = Bitmap.createBitmap(width, height + height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(combinedBitmap);
            canvas.drawBitmap(top, 0f, 0f, null);
            canvas.drawBitmap(bottom, 0f, height, null);
        }
        return combinedBitmap;
    }

    /**
     * Three cases: a source shorter than displayHeight becomes displayHeight/2 tall, one narrower
     * than displayWidth/2 becomes displayWidth/4 wide, and otherwise both sides are divided by one
     * ratio. For example, 1000x2000 on a 1080x1920 display reaches the last case: ratio =
     * min(1000/270, 2000/540) = 3.7037, giving 270x540.
     */
    public static Bitmap scaleDownToFit(Bitmap originBitmap, int displayWidth, int displayHeight) throws OutOfMemoryError {
        Bitmap scaleBitmap;
        int sourceWidth = originBitmap.getWidth();
        int sourceHeight = originBitmap.getHeight();
        if (originBitmap.getHeight() < displayHeight) {
            scaleBitmap = Bitmap.createScaledBitmap(originBitmap
                    , originBitmap.getWidth() * displayHeight / originBitmap.getHeight() / 2
                    , displayHeight / 2, true);
        } else if (originBitmap.getWidth() < displayWidth / 2) {
            scaleBitmap = Bitmap.createScaledBitmap(originBitmap
                    , (displayWidth / 4)
                    , originBitmap.getHeight() * (displayWidth / 4) / originBitmap.getWidth(), true);
        } else {
            float ratio = Math.min((float) sourceWidth / (displayWidth / 4), (float) sourceHeight / (displayWidth / 2));
            scaleBitmap = Bitmap.createScaledBitmap(originBitmap, (int) (originBitmap.getWidth() / ratio), (int) (originBitmap.getHeight() / ratio), true);
        }
        return scaleBitmap;
    }

    /**
     * The height is multiplied in int before the float cast, so 400x300 scaled to 200 gives 150;
     * filter false skips bilinear smoothing.
     */
    public static Bitmap scaleToWidth(Bitmap bitmap, int newWidth) {
        return Bitmap.createScaledBitmap(bitmap,
                newWidth, (int) ((float) (bitmap.getHeight() * newWidth) / bitmap.getWidth()),
                false);
    }

    /**
     * A null or already recycled bitmap is ignored, so calling this twice on the same bitmap does
     * nothing the second time.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
    /**
     * The same three cases as scaleDownToFit, but aimed at the full displayHeight and
     * displayWidth/2. For example, 1000x2000 on 1080x1920 gives ratio = min(1000/540, 2000/1920) =
     * 1.0417, so the result is 960x1920. Callers must handle the null returned after an
     * OutOfMemoryError.
     */
    public static Bitmap scaleDownSafely(Bitmap originBitmap, int displayWidth, int displayHeight) {
        Bitmap scaleBitmap;
        try {
            int sourceWidth = originBitmap.getWidth();
            int sourceHeight = originBitmap.getHeight();
            if (originBitmap.getHeight() < displayHeight) {
                scaleBitmap = Bitmap.createScaledBitmap(originBitmap
                        , originBitmap.getWidth() * displayHeight / originBitmap.getHeight()
                        , displayHeight, true);
            } else if (originBitmap.getWidth() < displayWidth / 2) {
                scaleBitmap = Bitmap.createScaledBitmap(originBitmap
                        , (displayWidth / 2)
                        , (displayWidth / 2) * originBitmap.getHeight() / originBitmap.getWidth(), true);
            } else {
                float ratio = Math.min((float) sourceWidth / (displayWidth / 2), (float) sourceHeight / displayHeight);
                scaleBitmap = Bitmap.createScaledBitmap(originBitmap, (int) (originBitmap.getWidth() / ratio), (int) (originBitmap.getHeight() / ratio), true);
            }
            return scaleBitmap;
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return null;
    }

    /**
     * A mirrored copy, left to right. Same matrix as CardView.flipHorizontal.
     */
    public static Bitmap flipHorizontal(Bitmap source) {
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        // createBitmap maps the source bounds through the matrix and shifts the result back to the
        // origin, so the negative scale about 0 needs no extra translate.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }

    /**
     * An upside-down copy. Same matrix as CardView.flipVertical.
     */
    public static Bitmap flipVertical(Bitmap source) {
        Matrix m = new Matrix();
        m.preScale(1, -1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }
}
