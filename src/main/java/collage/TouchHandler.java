package collage;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.prineto.android.collageviews.CardView;

import app.collage.CardCallback;

/**
 * Moves a collage card with one finger and scales and rotates it with two, through the view's
 * translation, scale and rotation. A tap is reported as a click, or as a remove request when the
 * card is selected and the tap falls in the remove marker's area at its top-left corner.
 */
public class TouchHandler implements View.OnTouchListener {
    public boolean dragging, rotating, scaling;
    public CardCallback callback;
    public CardView view;
    public int removeAreaWidth, removeAreaHeight;

    /** Set once the touch moves beyond the touch slop, or a second finger comes down. */
    public boolean moved;
    public float downX, downY, lastX, lastY;
    public float startDistance, startAngle, startScale, startRotation;
    public final float[] point = new float[2];

    public TouchHandler() {
    }

    public void setCallback(CardCallback callback) {
        this.callback = callback;
    }

    public void setView(CardView view) {
        this.view = view;
    }

    /**
     * The size of the remove marker's touch area, in the card's own coordinates.
     */
    public void setRemoveAreaSize(int width, int height) {
        removeAreaWidth = width;
        removeAreaHeight = height;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                toParent(v, event, 0);
                downX = lastX = point[0];
                downY = lastY = point[1];
                moved = false;
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    moved = true;
                    dragging = false;
                    scaling = rotating = true;
                    startDistance = distance(v, event);
                    startAngle = angle(v, event);
                    startScale = v.getScaleX();
                    startRotation = v.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scaling && event.getPointerCount() >= 2) {
                    float distance = distance(v, event);
                    if (startDistance > 0 && distance > 0) {
                        float scale = startScale * distance / startDistance;
                        v.setScaleX(scale);
                        v.setScaleY(scale);
                    }
                    v.setRotation(startRotation + angle(v, event) - startAngle);
                    v.invalidate();
                } else if (dragging) {
                    toParent(v, event, 0);
                    float x = point[0];
                    float y = point[1];
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (!moved && Math.hypot(x - downX, y - downY) > slop) {
                        moved = true;
                    }
                    if (moved) {
                        v.setTranslationX(v.getTranslationX() + x - lastX);
                        v.setTranslationY(v.getTranslationY() + y - lastY);
                    }
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger drags on only after it is lifted and put down again.
                scaling = rotating = false;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && callback != null && view != null) {
                    if (view.isSelected && event.getX() < removeAreaWidth && event.getY() < removeAreaHeight) {
                        callback.onCardRemoveRequested(view);
                    } else {
                        callback.onCardClicked(view);
                    }
                }
                dragging = scaling = rotating = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = scaling = rotating = false;
                break;
        }
        return true;
    }

    /**
     * Puts pointer index's position in the parent's coordinates into point, so that moving the
     * view does not move the reference of the touch.
     */
    public final void toParent(View v, MotionEvent event, int index) {
        point[0] = event.getX(index);
        point[1] = event.getY(index);
        Matrix matrix = v.getMatrix();
        matrix.mapPoints(point);
        point[0] += v.getLeft();
        point[1] += v.getTop();
    }

    public final float distance(View v, MotionEvent event) {
        toParent(v, event, 0);
        float x0 = point[0], y0 = point[1];
        toParent(v, event, 1);
        return (float) Math.hypot(point[0] - x0, point[1] - y0);
    }

    public final float angle(View v, MotionEvent event) {
        toParent(v, event, 0);
        float x0 = point[0], y0 = point[1];
        toParent(v, event, 1);
        return (float) Math.toDegrees(Math.atan2(point[1] - y0, point[0] - x0));
    }
}
