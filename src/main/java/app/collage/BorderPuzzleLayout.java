package app.collage;

import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * One large piece over two thirds of the square, the others in a row along its border: value 0
 * along the bottom, value 1 along the right side. Needs at least 2 pieces.
 */
public class BorderPuzzleLayout extends PuzzleLayout {
    public int value;

    public BorderPuzzleLayout(int count, int value) {
        this.value = value;
        addStrip(0, 0, 1, 2 / 3f, 1, true);
        addStrip(0, 2 / 3f, 1, 1, count - 1, true);
        if (value == 1) transpose();
    }

    public int getValue() {
        return value;
    }
}
