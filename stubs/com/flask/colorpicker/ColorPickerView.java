/*
 * Working replacement for the colour wheel library (com.flask.colorpicker), written from its
 * callers: the view in the colour dialog.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue/saturation wheel (hue around, saturation from the white centre out), a brightness strip
 * under it and a bar showing the picked colour. Touching the wheel or the strip picks.
 */
public class ColorPickerView extends View {
    /** The look of the wheel; it is drawn smooth whatever the type. */
    public enum WHEEL_TYPE {
        FLOWER
    }

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.RED};

    /** Hue (0-360), saturation and value (0-1) of the picked colour. */
    public final float[] hsv = {0f, 0f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float gap;
    private float centerX;
    private float centerY;
    private float radius;
    private float stripTop;
    private float stripBottom;
    private boolean touchingStrip;

    public ColorPickerView(Context context) {
        super(context);
        gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(gap / 6f);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getSelectedColor() {
        return Color.HSVToColor(hsv);
    }

    /**
     * As wide as it may be; as tall as the wheel plus the strip and the bar.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (gap * 18);
        }
        setMeasuredDimension(width, resolveSize((int) (width - 2 * gap + gap * 6), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        radius = Math.max(gap, Math.min(w - 2 * gap, h - gap * 6) / 2f);
        centerX = w / 2f;
        centerY = gap + radius;
        stripTop = centerY + radius + gap;
        stripBottom = stripTop + gap * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A shader takes the paint's alpha, so it must be opaque.
        paint.setColor(Color.BLACK);
        paint.setShader(new SweepGradient(centerX, centerY, HUES, null));
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setShader(new RadialGradient(centerX, centerY, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setShader(null);
        paint.setColor(Color.argb((int) ((1f - hsv[2]) * 255), 0, 0, 0));
        canvas.drawCircle(centerX, centerY, radius, paint);

        float left = centerX - radius;
        float right = centerX + radius;
        int brightest = Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f});
        paint.setColor(Color.BLACK);
        paint.setShader(new LinearGradient(left, 0, right, 0, Color.BLACK, brightest, Shader.TileMode.CLAMP));
        canvas.drawRect(left, stripTop, right, stripBottom, paint);
        paint.setShader(null);
        paint.setColor(getSelectedColor());
        canvas.drawRect(left, stripBottom + gap, right, stripBottom + gap * 3, paint);

        markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        double angle = Math.toRadians(hsv[0]);
        canvas.drawCircle(centerX + (float) Math.cos(angle) * hsv[1] * radius,
                centerY + (float) Math.sin(angle) * hsv[1] * radius, gap / 2f, markerPaint);
        float markerX = left + hsv[2] * (right - left);
        canvas.drawLine(markerX, stripTop, markerX, stripBottom, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchingStrip = event.getY() > centerY + radius;
        } else if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return true;
        }
        float dx = event.getX() - centerX;
        float dy = event.getY() - centerY;
        if (touchingStrip) {
            hsv[2] = Math.max(0f, Math.min(1f, (dx + radius) / (2 * radius)));
        } else {
            hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
            hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
        }
        invalidate();
        return true;
    }
}
