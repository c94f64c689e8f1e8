package app.collage;

import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * One large piece in the top left corner, the others around it: half of them stacked along the
 * right side, the rest in a row along the bottom. Value 1 is the same mirrored across the
 * diagonal. Needs at least 3 pieces.
 */
public class CornerPuzzleLayout extends PuzzleLayout {
    public int value;

    public CornerPuzzleLayout(int count, int value) {
        this.value = value;
        int right = (count - 1) / 2;
        addStrip(0, 0, 2 / 3f, 2 / 3f, 1, true);
        addStrip(2 / 3f, 0, 1, 2 / 3f, right, false);
        addStrip(0, 2 / 3f, 1, 1, count - 1 - right, true);
        if (value == 1) transpose();
    }

    public int getValue() {
        return value;
    }
}
