/*
 * Displays a bitmap stretched to fill the view and draws an optional inset border plus, when
 * selected, a red circular marker on top. Each bitmap edit (flip, rotate, replace) builds or takes
 * a new bitmap, shows it and asks for a new layout. onMeasure records the size that computeCorners
 * reads, and dispatchDraw uses those corners to draw. Touches go to a TouchHandler created in
 * initView, which gets the callback and this view from setCallback and the marker's hit size from
 * each selected draw.
 */
package com.prineto.android.collageviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.collage.CardCallback;
import collage.TouchHandler;

/**
 * An image view that draws an optional border and a selection marker,
 * and passes its touches to a {@link TouchHandler}.
 */
public class CardView extends ImageView {
    public static final float DEFAULT_ANGLE = 0.0f;
    /**
     * Scratch buffer of four (x, y) corner pairs, refilled by computeCorners on every draw so
     * dispatchDraw allocates no new array for them.
     */
    public final float[] corners = new float[8];
    public Paint borderPaint;
    public Bitmap bitmap;
    /**
     * Zero or less means dispatchDraw skips the border entirely.
     */
    public float borderStrokeWidth = 0.0f;
    public int borderColor = Color.WHITE;
    public float locationX = 0.5f, locationY = 0.5f;
    /**
     * Filled from the measure specs in onMeasure, so they are 0 until the first measure pass.
     */
    public int viewWidth, viewHeight;
    public boolean isSelected = false;

    public TouchHandler touchHandler;

    public CardView(final Context context) {
        this(context, null);
        initView();
    }

    public CardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
        initView();
    }

    /**
     * Both shorter constructors chain here, so every instance gets its border paint from
     * initPaint.
     */
    public CardView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView();
        initPaint();
    }

    /**
     * A pre-scale of (-1, 1) mirrors across the vertical axis, and createBitmap returns a new
     * bitmap of the same size with filtering on.
     */
    public static Bitmap flipHorizontal(final Bitmap source) {
        final Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Bitmap flipVertical(final Bitmap source) {
        final Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * For 90 degrees, createBitmap returns a bitmap whose width and height are swapped, e.g.
     * 400x300 becomes 300x400.
     */
    public static Bitmap rotateBitmap(final Bitmap source, final float angle) {
        final int w = source.getWidth();
        final int h = source.getHeight();

        final Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
    }

    /**
     * Angle in degrees of the vector from (x2, y2) to (x1, y1); atan2 keeps the result in the
     * range -180 to 180.
     */
    public final float angleBetween(final float x1, final float y1, final float x2, final float y2) {
        return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));


    }


    /**
     * Unlike setBitmap, this also shows the image and asks for a layout pass.
     */
    public void applyBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        requestLayout();
    }

    public void flipHorizontally() {
        bitmap = flipHorizontal(bitmap);
        setImageBitmap(bitmap);
        requestLayout();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void dispatchDraw(Canvas canvas) {
        // The default drawing runs first, so the border and marker are painted over the image.
        super.dispatchDraw(canvas);
        this.computeCorners(corners);
        float c0x = corners[0], c0y = corners[1], c1x = corners[2], c1y = corners[3], c2x = corners[4], c2y = corners[5], c3x = corners[6], c3y = corners[7];
        // The strokes and marker sizes below are divided by this scale so that, once the view's
        // scaleX is applied, they keep the same on-screen size.
        float scale = getScaleX();
        if (borderStrokeWidth > 0.0f) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(borderColor);
            // With a border width of 8 and scaleX 2, the stroke is 4 in view units, which shows as
            // 8 pixels on screen.
            float lineThickness = borderStrokeWidth / scale;
            borderPaint.setStrokeWidth(lineThickness);
            float halfLineThickness = lineThickness / 2.0f;
            // The rectangle is inset by half the stroke, so with a stroke of 4 it runs from 2 to
            // width - 2 and the whole line stays inside the view.
            canvas.drawRect(c0x + halfLineThickness, c0y + halfLineThickness, getWidth() - halfLineThickness, getHeight() - halfLineThickness, borderPaint);
        }

        if (isSelected) {
            // Selection marker in the top-left corner; its hit area is handed to the touch handler
            canvas.rotate(angleBetween(corners[6], corners[7], corners[4], corners[5]));
            borderPaint.setStyle(Paint.Style.FILL);
            borderPaint.setColor(Color.parseColor("#E21B1B"));
            // At scale 2 the red disc is centred at (24, 24) with radius 12, and the white bar
            // from 16 to 32 crosses it horizontally.
            canvas.drawCircle(48f / scale, 48f / scale, 24f / scale, borderPaint);
            borderPaint.setColor(Color.parseColor("#FFFFFF"));
            borderPaint.setStrokeWidth(1);
            canvas.drawRect(new RectF(32f / scale, 44f / scale, 64f / scale, 52f / scale), borderPaint);
            // The hit area is twice the circle's centre offset, e.g. 48x48 at scale 2, so it
            // covers the whole marker.
            touchHandler.setRemoveAreaSize((int) (96f / scale), (int) (96f / scale));
        }
    }

    public void flipVertically() {
        bitmap = flipVertical(bitmap);
        setImageBitmap(bitmap);
        requestLayout();
    }

    /**
     * Order is top-left, top-right, bottom-left, bottom-right, taken from the last measured size
     * rather than the current bitmap.
     */
    public final void computeCorners(final float[] points) {
        points[0] = 0;
        points[1] = 0;
        points[2] = viewWidth;
        points[3] = 0;
        points[4] = 0;
        points[5] = viewHeight;
        points[6] = viewWidth;
        points[7] = viewHeight;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }


    public float getLocationX() {
        return locationX;
    }

    public float getLocationY() {
        return locationY;
    }

    public int getViewHeight() {
        return viewHeight;
    }


    public int getViewWidth() {
        return viewWidth;
    }


    @SuppressLint("ClickableViewAccessibility")
    public final void initView() {

        // FIT_XY stretches the image to the view bounds, so the border and corners line up with
        // the image edges.
        this.setScaleType(ScaleType.FIT_XY);
        touchHandler = new TouchHandler();
        this.setOnTouchListener(touchHandler);
    }

    public final void initPaint() {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderStrokeWidth);
    }


    public void rotateClockwise() {
        bitmap = rotateBitmap(bitmap, 90);
        setImageBitmap(bitmap);
        requestLayout();
    }

    /**
     * Clears the three gesture flags on the touch handler.
     */
    public void resetTouchHandler() {
        touchHandler.dragging = false;
        touchHandler.rotating = false;
        touchHandler.scaling = false;
    }

    public void setLocation(final float locationX, final float locationY) {
        this.locationX = locationX;
        this.locationY = locationY;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These are the sizes carried by the specs, not the measured size that super chose.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    /**
     * Only stores the field; the displayed image stays as it was until setImageBitmap runs
     * elsewhere.
     */
    public void setBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBorderColor(String colorHexString) {
        // parseColor throws IllegalArgumentException for a string it cannot read. The paint itself
        // is recoloured in dispatchDraw, so invalidating is enough.
        borderColor = Color.parseColor(colorHexString);
        invalidate();
    }

    public void setBorderStrokeWidth(int width) {
        borderStrokeWidth = width;
        borderPaint.setStrokeWidth(borderStrokeWidth);
        invalidate();
    }

    /**
     * Hands both the callback and this view to the touch handler before redrawing.
     */
    public void setCallback(CardCallback callback) {
        touchHandler.setCallback(callback);
        touchHandler.setView(this);
        invalidate();
    }


    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
        invalidate();
    }

}
