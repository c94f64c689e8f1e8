package com.solvenor.storyview.icon;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.solvenor.storyview.action.IconAction;
import com.solvenor.storyview.widget.StoryView;

/**
 * A handle drawn at one corner or edge of the selected sticker. StoryView places it (x, y and
 * matrix) and hit-tests it by its radius; touches on it go to its action.
 */
public class StickerIcon2 {
    public final Drawable drawable;
    /**
     * 0..3 the corners, 4 the right edge, 5 the left edge, 6 the top edge.
     */
    public final int position;
    public final Matrix matrix = new Matrix();
    public float x;
    public float y;
    public float iconRadius;
    public IconAction iconEvent;

    public StickerIcon2(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
    }

    public void setIconEvent(IconAction iconEvent) {
        this.iconEvent = iconEvent;
    }

    /**
     * The drawable is drawn as a square of twice the radius.
     */
    public void setIconRadius(float iconRadius) {
        this.iconRadius = iconRadius;
        int size = Math.round(iconRadius * 2);
        drawable.setBounds(0, 0, size, size);
    }

    public float getIconRadius() {
        return iconRadius;
    }

    public int getPosition() {
        return position;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getWidth() {
        return drawable.getBounds().width();
    }

    public int getHeight() {
        return drawable.getBounds().height();
    }

    public void draw(Canvas canvas, Paint paint) {
        canvas.drawCircle(x, y, iconRadius, paint);
        canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
    }

    public void onActionDown(StoryView storyView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionDown(storyView, event);
        }
    }

    public void onActionMove(StoryView storyView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionMove(storyView, event);
        }
    }

    public void onActionUp(StoryView storyView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionUp(storyView, event);
        }
    }
}
