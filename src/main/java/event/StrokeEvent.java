package event;

/**
 * Points of one part of a stroke: x,y pairs in points, the first getLength() floats of it.
 * The action is that of the touch: ACTION_DOWN (0) starts a stroke, ACTION_UP (1) ends it,
 * anything else continues it.
 */
public class StrokeEvent {
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;
    public static final int ACTION_MOVE = 2;

    public float[] points = new float[2];
    public int length;
    public int action;

    /**
     * Starts the event over with the given action and no points.
     */
    public void reset(int action) {
        this.action = action;
        length = 0;
    }

    public void addPoint(float x, float y) {
        if (length + 2 > points.length) {
            float[] grown = new float[points.length * 2];
            System.arraycopy(points, 0, grown, 0, length);
            points = grown;
        }
        points[length++] = x;
        points[length++] = y;
    }

    public int getAction() {
        return action;
    }

    public int getLength() {
        return length;
    }
}
