package app.collage;

import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * Pieces in a grid of rows (about as many rows as pieces per row); where the count does not
 * divide, the lower rows take one piece more, so their cuts are staggered. Value 0 is rows,
 * value 1 the same grid in columns. Needs at least 3 pieces.
 */
public class SlantPuzzleLayout extends PuzzleLayout {
    public int value;

    public SlantPuzzleLayout(int count, int value) {
        this.value = value;
        int rows = Math.max(2, Math.round((float) Math.sqrt(count)));
        for (int row = 0; row < rows; row++) {
            int inRow = count / rows + (row >= rows - count % rows ? 1 : 0);
            addStrip(0, (float) row / rows, 1, (float) (row + 1) / rows, inRow, true);
        }
        if (value == 1) transpose();
    }

    public int getValue() {
        return value;
    }
}
