package app.collage;

import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * Pieces in equal strips: value 0 side by side in a row, value 1 stacked in a column.
 */
public class RatioPuzzleLayout extends PuzzleLayout {
    public int value;

    public RatioPuzzleLayout(int count, int value) {
        this.value = value;
        addStrip(0, 0, 1, 1, count, true);
        if (value == 1) transpose();
    }

    public int getValue() {
        return value;
    }
}
