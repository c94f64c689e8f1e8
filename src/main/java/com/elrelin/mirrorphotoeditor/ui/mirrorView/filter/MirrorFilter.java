package com.elrelin.mirrorphotoeditor.ui.mirrorView.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws one window of the picture into the cells of a MirrorView, each cell flipped as the mode
 * says. Two cells side by side pan along x with a window W/2 wide; two stacked cells pan along y
 * with a window H/2 tall; four cells (W/2 x H/2 each) pan along y for a portrait source and along
 * x otherwise, as MirrorView's onDraw picks the axis. Across the pan axis the window starts at
 * the working copy's edge, as MirrorView's own M9 and M10 take rows from 0.
 * Cells that show the window flipped along the pan axis are the ones where MirrorView reverses
 * the drag, so every cell follows the finger.
 */
public abstract class MirrorFilter {

    /** How a cell or the working copy is turned. */
    public static final int NONE = 0;
    public static final int FLIP_H = 1;
    public static final int FLIP_V = 2;
    public static final int ROTATE = FLIP_H | FLIP_V;

    /**
     * Set to rebuild the working copy on the next process even when the source and the view size
     * are unchanged.
     */
    public boolean needsRefresh;

    private final int columns;
    private final int rows;
    private final int seed;
    private final int[] cells;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private Bitmap result;
    private Bitmap source;
    private int viewWidth;
    private int viewHeight;
    private boolean vertical;

    /**
     * @param seed  turn of the working copy, which picks the part of the source that the window
     *              starts on (FLIP_H: the right part, FLIP_V: the bottom part)
     * @param cells turn of each cell, row by row
     */
    protected MirrorFilter(int columns, int rows, int seed, int... cells) {
        this.columns = columns;
        this.rows = rows;
        this.seed = seed;
        this.cells = cells;
    }

    /**
     * Builds the working copy: the source scaled to cover one cell and turned by the seed. It is
     * kept while the source and the view size stay the same, since MirrorView calls this on
     * every frame. A view smaller than one pixel per cell builds nothing.
     */
    public synchronized void process(Bitmap source, int viewWidth, int viewHeight) {
        int cellWidth = viewWidth / columns;
        int cellHeight = viewHeight / rows;
        if (cellWidth <= 0 || cellHeight <= 0) {
            return;
        }
        if (!needsRefresh && result != null && !result.isRecycled() && source == this.source
                && viewWidth == this.viewWidth && viewHeight == this.viewHeight) {
            return;
        }
        release();
        this.source = source;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        vertical = rows > 1 && (columns == 1 || source.getHeight() > source.getWidth());

        int width = source.getWidth();
        int height = source.getHeight();
        int resultWidth;
        int resultHeight;
        if ((long) width * cellHeight >= (long) height * cellWidth) {
            resultHeight = cellHeight;
            resultWidth = (int) ((long) width * cellHeight / height);
        } else {
            resultWidth = cellWidth;
            resultHeight = (int) ((long) height * cellWidth / width);
        }
        Bitmap copy = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(copy);
        canvas.scale((seed & FLIP_H) != 0 ? -1f : 1f, (seed & FLIP_V) != 0 ? -1f : 1f,
                resultWidth / 2f, resultHeight / 2f);
        canvas.drawBitmap(source, null, new Rect(0, 0, resultWidth, resultHeight), paint);
        result = copy;
        needsRefresh = false;
    }

    /**
     * The working copy, null before the first process and recycled after release. MirrorView
     * clamps the window to its size.
     */
    public Bitmap getResult() {
        return result;
    }

    /**
     * Draws the window [offset, end) along the pan axis into every cell.
     */
    public synchronized void draw(Canvas canvas, int end, int offset) {
        if (result == null || result.isRecycled()) {
            return;
        }
        int cellWidth = viewWidth / columns;
        int cellHeight = viewHeight / rows;
        Rect window = vertical ? new Rect(0, offset, cellWidth, end)
                : new Rect(offset, 0, end, cellHeight);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int turn = cells[row * columns + column];
                Rect cell = new Rect(column * viewWidth / columns, row * viewHeight / rows,
                        (column + 1) * viewWidth / columns, (row + 1) * viewHeight / rows);
                canvas.save();
                canvas.scale((turn & FLIP_H) != 0 ? -1f : 1f, (turn & FLIP_V) != 0 ? -1f : 1f,
                        cell.exactCenterX(), cell.exactCenterY());
                canvas.drawBitmap(result, window, cell, paint);
                canvas.restore();
            }
        }
    }

    /**
     * Recycles the working copy only; the source belongs to the view. Safe to call twice. The
     * recycled copy stays readable through getResult, so a frame drawn on the main thread while
     * updateFilter swaps filters in the background sees it recycled, not null.
     */
    public synchronized void release() {
        if (result != null && !result.isRecycled()) {
            result.recycle();
        }
    }
}
