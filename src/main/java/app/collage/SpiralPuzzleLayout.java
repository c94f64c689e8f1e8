package app.collage;

import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * Each piece takes half of what is left, turning round the square (left, top, right, bottom,
 * left...); the last piece takes the rest. Value 1 is the same mirrored across the diagonal.
 * Made for 3 to 5 pieces.
 */
public class SpiralPuzzleLayout extends PuzzleLayout {
    public int value;

    public SpiralPuzzleLayout(int count, int value) {
        this.value = value;
        float left = 0, top = 0, right = 1, bottom = 1;
        for (int i = 0; i < count - 1; i++) {
            float midX = (left + right) / 2, midY = (top + bottom) / 2;
            switch (i % 4) {
                case 0:
                    addStrip(left, top, midX, bottom, 1, true);
                    left = midX;
                    break;
                case 1:
                    addStrip(left, top, right, midY, 1, true);
                    top = midY;
                    break;
                case 2:
                    addStrip(midX, top, right, bottom, 1, true);
                    right = midX;
                    break;
                default:
                    addStrip(left, midY, right, bottom, 1, true);
                    bottom = midY;
                    break;
            }
        }
        addStrip(left, top, right, bottom, 1, true);
        if (value == 1) transpose();
    }

    public int getValue() {
        return value;
    }
}
