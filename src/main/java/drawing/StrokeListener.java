package drawing;

import android.graphics.Canvas;

import event.StrokeEvent;

/**
 * Draws strokes as their events come in, with the brush it is given.
 */
public interface StrokeListener {
    void onStroke(StrokeEvent event);

    void setBrush(BaseShape brush);

    void draw(Canvas canvas);
}
