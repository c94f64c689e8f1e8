/*
 * Renders a Drawable into a bitmap the size of the gesture movement area divided by the current
 * zoom. drawToBitmap settles the controller and passes its state and settings on. The second
 * method builds a matrix from that state, which the drawable is drawn through.
 */
package app.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.alexvasilkov.gestures.State;

public class DrawableRenderer {
  public static Bitmap drawToBitmap(Drawable source, com.alexvasilkov.gestures.GestureController controller) {
    // Stopping animations before updateState keeps the snapshot from catching one frame of a
    // running animation.
    controller.stopAllAnimations();
    controller.updateState();
    return drawToBitmapWithMatrix(source, controller.getState(), controller.getSettings());
  }

  @Deprecated
  public static Bitmap drawToBitmapWithMatrix(Drawable source, State transform, com.alexvasilkov.gestures.Settings settings) {
    if (source == null) {
      return null;
    }

    float suitableScale = transform.getZoom();
    // Size is divided by the scale; a movement area width of 1000 with zoom 2 gives a width of 500.
    int suitableWidth = Math.round(settings.getMovementAreaW() / suitableScale);
    int suitableHeight = Math.round(settings.getMovementAreaH() / suitableScale);

    Rect gravityRect = new Rect();
    GravityUtils.applyGravity(settings, gravityRect);

    Matrix adjustedTransform = new Matrix();
    transform.get(adjustedTransform);
    // Undoing the zoom about the gravity rect's top-left corner, then moving that corner to 0,0,
    // puts the movement area at the bitmap origin at scale 1.
    adjustedTransform.postScale(1 / suitableScale, 1 / suitableScale, gravityRect.left, gravityRect.top);
    adjustedTransform.postTranslate(-gravityRect.left, -gravityRect.top);

    try {
      Bitmap bitmap = Bitmap.createBitmap(suitableWidth, suitableHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      canvas.concat(adjustedTransform);
      source.draw(canvas);
      return bitmap;
    } catch (OutOfMemoryError error) {
      // Running out of memory gives null, just as a null source does.
      return null;
    }
  }
}
