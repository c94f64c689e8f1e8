package app.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import v5.f_2;

public class DrawableRenderer {
  public static Bitmap drawToBitmap(Drawable source, v5.b_2 callback) {
    callback.X();
    callback.a0();
    return drawToBitmapWithMatrix(source, callback.o(), callback.n());
  }

  @Deprecated
  public static Bitmap drawToBitmapWithMatrix(Drawable source, f_2 transform, v5.e_2 size) {
    // A null source gives null, as does a failed allocation below.
    if (source == null) {
      return null;
    }

    float suitableScale = transform.h();
    // Size is divided by the scale; size.p() of 1000 with transform.h() of 2 gives a width of 500.
    int suitableWidth = Math.round(size.p() / suitableScale);
    int suitableHeight = Math.round(size.o() / suitableScale);

    Rect gravityRect = new Rect();
    GravityUtils.applyGravity(size, gravityRect);

    Matrix adjustedTransform = new Matrix();
    transform.d(adjustedTransform);
    // Scaling by 1/scale about the gravity origin and then moving that origin to 0,0 places the
    // content at the bitmap's top-left.
    adjustedTransform.postScale(1 / suitableScale, 1 / suitableScale, gravityRect.left, gravityRect.top);
    adjustedTransform.postTranslate(-gravityRect.left, -gravityRect.top);

    try {
      Bitmap bitmap = Bitmap.createBitmap(suitableWidth, suitableHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      canvas.concat(adjustedTransform);
      source.draw(canvas);
      return bitmap;
    } catch (OutOfMemoryError error) {
      return null;
    }
  }
}
