/*
 * Working replacement for the DrawingView library (com.raed.drawingview), written from its
 * callers: a view that records the user's strokes with the chosen brush, size and colour. It
 * draws them with the app's stamp brushes (brush.*) through brush.StrokeRenderer.
 */
package com.raed.drawingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raed.drawingview.brushes.BrushSettings;
import com.raed.drawingview.brushes.Brushes;

import brush.BaseBrush;
import brush.ImageBrush;
import brush.OvalBrush;
import brush.RotatedImageBrush;
import brush.StrokeRenderer;
import event.StrokeEvent;

/**
 * Finished strokes live in a bitmap the size of the view, which onDraw shows (so they are part of
 * any capture of the view). The stroke under the finger is drawn by a StrokeRenderer into a layer
 * of its own and merged into the drawing when the finger lifts; the eraser's layer cuts out
 * instead.
 */
public class DrawingView extends View {

    /**
     * Told after each finished stroke.
     */
    public interface OnDrawListener {
        void onDraw();
    }

    private final BrushSettings brushSettings = new BrushSettings();
    private final BaseBrush[] brushes = new BaseBrush[Brushes.COUNT];
    private final StrokeRenderer renderer = new StrokeRenderer();
    private final StrokeEvent event = new StrokeEvent();
    private final Paint erasePaint = new Paint();
    private Bitmap drawing;
    private Canvas drawingCanvas;
    private Bitmap layer;
    private Bitmap preview;
    private boolean stroking;
    private boolean dispatch = true;
    private boolean undoAndRedoEnabled;
    private OnDrawListener onDrawListener;

    public DrawingView(Context context) {
        this(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        float dp = getResources().getDisplayMetrics().density;
        Bitmap dot = stamp(false, 255);
        brushes[Brushes.PEN] = new ImageBrush(dot, Color.BLACK, Math.round(16 * dp), 10);
        brushes[Brushes.PENCIL] = new ImageBrush(stamp(false, 150), Color.BLACK, Math.round(10 * dp), 6);
        brushes[Brushes.CALLIGRAPHY] = new OvalBrush(Color.BLACK, Math.round(32 * dp), 8);
        brushes[Brushes.AIR_BRUSH] = new RotatedImageBrush(stamp(true, 255), Color.BLACK, Math.round(40 * dp), 4);
        brushes[Brushes.ERASER] = new ImageBrush(dot, Color.BLACK, Math.round(32 * dp), 10);
    }

    /**
     * A white round stamp for the image brushes to tint: hard edged, or fading out when soft.
     */
    private static Bitmap stamp(boolean soft, int alpha) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        if (soft) {
            paint.setShader(new RadialGradient(32, 32, 32, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        }
        new Canvas(bitmap).drawCircle(32, 32, 32, paint);
        return bitmap;
    }

    public BrushSettings getBrushSettings() {
        return brushSettings;
    }

    public void setOnDrawListener(OnDrawListener listener) {
        onDrawListener = listener;
    }

    /**
     * No undo history is kept (nothing undoes); the setting is only remembered.
     */
    public void setUndoAndRedoEnable(boolean enabled) {
        undoAndRedoEnabled = enabled;
    }

    /**
     * False: the view takes no touches, which go to the views underneath.
     */
    public void setDispatch(boolean dispatch) {
        this.dispatch = dispatch;
    }

    /**
     * Removes every stroke.
     */
    public void clear() {
        stroking = false;
        if (drawing != null) {
            drawing.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    /**
     * The brush selected in the settings, set to their size and colour.
     */
    BaseBrush getSelectedBrush() {
        BaseBrush brush = brushes[brushSettings.getSelectedBrush()];
        brush.setSize(brushSettings.getSelectedBrushSize());
        brush.setColor(brushSettings.getSelectedBrush() == Brushes.ERASER ? Color.BLACK : brushSettings.getColor());
        return brush;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap old = drawing;
        drawing = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawingCanvas = new Canvas(drawing);
        if (old != null) {
            // Strokes keep their place relative to the view.
            drawingCanvas.drawBitmap(old, null, new Rect(0, 0, w, h), null);
        }
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        preview = null;
        renderer.setBitmap(layer);
        stroking = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!dispatch || drawing == null) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                renderer.setBrush(getSelectedBrush());
                event.reset(StrokeEvent.ACTION_DOWN);
                event.addPoint(e.getX(), e.getY());
                renderer.onStroke(event);
                stroking = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!stroking) {
                    return true;
                }
                event.reset(StrokeEvent.ACTION_MOVE);
                for (int i = 0; i < e.getHistorySize(); i++) {
                    event.addPoint(e.getHistoricalX(i), e.getHistoricalY(i));
                }
                event.addPoint(e.getX(), e.getY());
                renderer.onStroke(event);
                break;
            case MotionEvent.ACTION_UP:
                if (!stroking) {
                    return true;
                }
                event.reset(StrokeEvent.ACTION_UP);
                event.addPoint(e.getX(), e.getY());
                renderer.onStroke(event);
                drawingCanvas.drawBitmap(layer, 0, 0,
                        brushSettings.getSelectedBrush() == Brushes.ERASER ? erasePaint : null);
                stroking = false;
                if (onDrawListener != null) {
                    onDrawListener.onDraw();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stroking = false;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawing == null) {
            return;
        }
        if (!stroking) {
            canvas.drawBitmap(drawing, 0, 0, null);
        } else if (brushSettings.getSelectedBrush() == Brushes.ERASER) {
            if (preview == null) {
                preview = Bitmap.createBitmap(drawing.getWidth(), drawing.getHeight(), Bitmap.Config.ARGB_8888);
            }
            preview.eraseColor(Color.TRANSPARENT);
            Canvas previewCanvas = new Canvas(preview);
            previewCanvas.drawBitmap(drawing, 0, 0, null);
            previewCanvas.drawBitmap(layer, 0, 0, erasePaint);
            canvas.drawBitmap(preview, 0, 0, null);
        } else {
            canvas.drawBitmap(drawing, 0, 0, null);
            renderer.draw(canvas);
        }
    }
}
