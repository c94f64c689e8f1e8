/*
 * Working replacement for the puzzle library's square view: draws one photo per area of its
 * PuzzleLayout, cropped to fill the area (centre crop), with the padding (border), corner radius
 * and lines it is given, over its background colour. Everything is drawn in onDraw, so rendering
 * the view into a Canvas gives the collage. There is no touch editing: taps reach the click
 * listener.
 */
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SquarePuzzleView extends View {
    private PuzzleLayout puzzleLayout;
    private final List<Bitmap> pieces = new ArrayList<>();
    private float piecePadding;
    private float pieceRadian;
    private boolean needDrawLine;
    private boolean needDrawOuterLine;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();

    public SquarePuzzleView(Context context) {
        this(context, null);
    }

    public SquarePuzzleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquarePuzzleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(side, side);
    }

    public void setPuzzleLayout(PuzzleLayout puzzleLayout) {
        this.puzzleLayout = puzzleLayout;
        invalidate();
    }

    /**
     * Pieces fill the areas in order; pieces beyond the area count are not drawn.
     */
    public void addPiece(Bitmap bitmap) {
        pieces.add(bitmap);
        invalidate();
    }

    public void addPieces(List<Bitmap> bitmaps) {
        for (Bitmap bitmap : bitmaps) addPiece(bitmap);
    }

    /**
     * Removes every piece; the layout stays.
     */
    public void clearPieces() {
        pieces.clear();
        invalidate();
    }

    /**
     * Border width in pixels: kept around the square and between neighbouring pieces.
     */
    public void setPiecePadding(float padding) {
        this.piecePadding = padding;
        invalidate();
    }

    /**
     * Corner radius of every piece in pixels.
     */
    public void setPieceRadian(float radian) {
        this.pieceRadian = radian;
        invalidate();
    }

    /**
     * Lines between areas.
     */
    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    /**
     * The line around the square.
     */
    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    /**
     * Kept for callers; this replacement moves no piece by touch either way.
     */
    public void setTouchEnable(boolean touchEnable) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (puzzleLayout == null) return;
        int w = getWidth();
        int h = getHeight();
        for (int i = 0; i < puzzleLayout.getAreaCount(); i++) {
            RectF area = puzzleLayout.getArea(i);
            if (i < pieces.size()) {
                // Half the padding on an inner edge, so that the gap between two pieces is as
                // wide as the border around the square.
                rect.set(area.left * w + inset(area.left), area.top * h + inset(area.top),
                        area.right * w - inset(1 - area.right), area.bottom * h - inset(1 - area.bottom));
                drawPiece(canvas, pieces.get(i), rect);
            }
        }
        for (int i = 0; i < puzzleLayout.getAreaCount(); i++) {
            drawLines(canvas, puzzleLayout.getArea(i), w, h);
        }
    }

    private float inset(float distanceToSide) {
        return onSide(distanceToSide) ? piecePadding : piecePadding / 2;
    }

    private static boolean onSide(float distanceToSide) {
        return distanceToSide < 0.001f;
    }

    private void drawPiece(Canvas canvas, Bitmap bitmap, RectF dst) {
        if (dst.width() <= 0 || dst.height() <= 0) return;
        float scale = Math.max(dst.width() / bitmap.getWidth(), dst.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(dst.centerX() - bitmap.getWidth() * scale / 2,
                dst.centerY() - bitmap.getHeight() * scale / 2);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        piecePaint.setShader(shader);
        canvas.drawRoundRect(dst, pieceRadian, pieceRadian, piecePaint);
    }

    /**
     * Each edge of an area is an outer line when it lies on the square's side, else an inner one.
     */
    private void drawLines(Canvas canvas, RectF area, int w, int h) {
        float l = area.left * w, t = area.top * h, r = area.right * w, b = area.bottom * h;
        if (drawsEdge(area.left)) canvas.drawLine(l, t, l, b, linePaint);
        if (drawsEdge(area.top)) canvas.drawLine(l, t, r, t, linePaint);
        if (drawsEdge(1 - area.right)) canvas.drawLine(r, t, r, b, linePaint);
        if (drawsEdge(1 - area.bottom)) canvas.drawLine(l, b, r, b, linePaint);
    }

    private boolean drawsEdge(float distanceToSide) {
        return onSide(distanceToSide) ? needDrawOuterLine : needDrawLine;
    }
}
