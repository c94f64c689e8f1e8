/*
 * Lays out one to nine items. getPositions gives each item a pair of fractions between 0 and 1,
 * and getItemWidth gives a pixel width that shrinks as the count grows. Both switch on the item
 * count, so callers should pass the same count to both. Outside one to nine, getPositions returns
 * an empty list, while getItemWidth falls back to a quarter of the screen width.
 */
package app.data2;

import android.content.Context;
import android.graphics.Point;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import app.display.DisplayHelper;

public class GridPositions {

    /**
     * Pairs come in item order. For example, 4 gives (0.25,0.3), (0.25,0.7), (0.75,0.3) and
     * (0.75,0.7). A count of zero, a negative count or one above nine matches no case and yields
     * an empty list, not null.
     */
    public static List<Pair<Float, Float>> getPositions(int numberOfItems) {
        List<Pair<Float, Float>> positions = new ArrayList<>();

        switch (numberOfItems) {
            case 1:
                positions.add(new Pair<>(0.5f, 0.5f));
                break;

            case 2:
                positions.add(new Pair<>(0.4f, 0.3f)); // Vị trí của item 1
                positions.add(new Pair<>(0.6f, 0.7f)); // Vị trí của item 2
                break;

            case 3:
                positions.add(new Pair<>(0.25f, 0.25f)); // Vị trí của item 1
                positions.add(new Pair<>(0.5f, 0.5f));   // Vị trí của item 2
                positions.add(new Pair<>(0.75f, 0.75f)); // Vị trí của item 3
                break;

            case 4:
                positions.add(new Pair<>(0.25f, 0.3f)); // Vị trí của item 1
                positions.add(new Pair<>(0.25f, 0.7f)); // Vị trí của item 2
                positions.add(new Pair<>(0.75f, 0.3f)); // Vị trí của item 3
                positions.add(new Pair<>(0.75f, 0.7f)); // Vị trí của item 4
                break;
            // Five reuses the four-item pairs and adds one more at (0.5, 0.5).
            case 5:
                positions.add(new Pair<>(0.25f, 0.3f)); // Vị trí của item 1
                positions.add(new Pair<>(0.25f, 0.7f)); // Vị trí của item 2
                positions.add(new Pair<>(0.75f, 0.3f)); // Vị trí của item 3
                positions.add(new Pair<>(0.75f, 0.7f)); // Vị trí của item 4
                positions.add(new Pair<>(0.5f, 0.5f)); // Vị trí của item 5
                break;
            // From six items up, the second values step through 0.2, 0.5 and 0.8. Seven puts its
            // last item alone at 0.5, and eight puts its last two at 0.33 and 0.67, symmetric
            // about 0.5.
            case 6:
                positions.add(new Pair<>(0.25f, 0.2f));
                positions.add(new Pair<>(0.25f, 0.5f));
                positions.add(new Pair<>(0.25f, 0.8f));
                positions.add(new Pair<>(0.75f, 0.2f));
                positions.add(new Pair<>(0.75f, 0.5f));
                positions.add(new Pair<>(0.75f, 0.8f));
                break;

            case 7:
                positions.add(new Pair<>(0.2f, 0.2f));
                positions.add(new Pair<>(0.5f, 0.2f));
                positions.add(new Pair<>(0.8f, 0.2f));
                positions.add(new Pair<>(0.2f, 0.5f));
                positions.add(new Pair<>(0.5f, 0.5f));
                positions.add(new Pair<>(0.8f, 0.5f));
                positions.add(new Pair<>(0.5f, 0.8f));
                break;

            case 8:
                positions.add(new Pair<>(0.2f, 0.2f));
                positions.add(new Pair<>(0.5f, 0.2f));
                positions.add(new Pair<>(0.8f, 0.2f));
                positions.add(new Pair<>(0.2f, 0.5f));
                positions.add(new Pair<>(0.5f, 0.5f));
                positions.add(new Pair<>(0.8f, 0.5f));
                positions.add(new Pair<>(0.33f, 0.8f));
                positions.add(new Pair<>(0.67f, 0.8f));
                break;

            case 9:
                positions.add(new Pair<>(0.2f, 0.2f));
                positions.add(new Pair<>(0.5f, 0.2f));
                positions.add(new Pair<>(0.8f, 0.2f));
                positions.add(new Pair<>(0.2f, 0.5f));
                positions.add(new Pair<>(0.5f, 0.5f));
                positions.add(new Pair<>(0.8f, 0.5f));
                positions.add(new Pair<>(0.2f, 0.8f));
                positions.add(new Pair<>(0.5f, 0.8f));
                positions.add(new Pair<>(0.8f, 0.8f));
                break;
        }
        return positions;
    }

    public static int getItemWidth(Context context, int numberOfItems) {
        // Reads the screen size in pixels from DisplayHelper on each call; only the x component is
        // used.
        Point size = DisplayHelper.getInstance(context).getScreenSize();
        int width;

        switch (numberOfItems) {
            case 1:
                // The division runs before the multiplication. For example, 1082 gives 1082 / 3 =
                // 360, then 360 * 2 = 720, which is one pixel less than 1082 * 2 / 3 = 721.
                width = size.x / 3 * 2;
                break;
            case 2:
                width = size.x / 2;
                break;
            case 3:
                width = size.x / 3;
                break;

            // Three to six items each get a third of the width. Seven or more, and any other count
            // including zero or a negative one, get a quarter.
            case 4:
                width = size.x / 3;
                break;

            case 5:
                width = size.x / 3;
                break;

            case 6:
                width = size.x / 3;
                break;

            case 7:
                width = size.x / 4;
                break;

            case 8:
                width = size.x / 4;
                break;

            case 9:
                width = size.x / 4;
                break;

            default:
                width = size.x / 4;
                break;
        }
        return width;
    }
}
