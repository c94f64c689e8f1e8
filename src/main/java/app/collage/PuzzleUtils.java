package app.collage;

import com.xiaopo.flying.puzzle.PuzzleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage layouts for a number of photos.
 */
public class PuzzleUtils {

    /**
     * Every layout divides the whole square into pieceCount areas. One photo has one layout; for
     * more, the value 0 layouts come first, then the value 1 ones: grid (3 photos and up; a
     * square grid has no value 1), row/column, border, corner (3 and up) and spiral (3 to 5;
     * each piece halves the rest, so more would leave specks).
     */
    public static List<PuzzleLayout> getLayoutsByCount(int pieceCount) {
        List<PuzzleLayout> layouts = new ArrayList<>();
        if (pieceCount == 1) {
            layouts.add(new RatioPuzzleLayout(1, 0));
            return layouts;
        }
        int root = Math.round((float) Math.sqrt(pieceCount));
        for (int value = 0; value < 2; value++) {
            if (pieceCount >= 3 && (value == 0 || root * root != pieceCount)) {
                layouts.add(new SlantPuzzleLayout(pieceCount, value));
            }
            layouts.add(new RatioPuzzleLayout(pieceCount, value));
            layouts.add(new BorderPuzzleLayout(pieceCount, value));
            if (pieceCount >= 3) layouts.add(new CornerPuzzleLayout(pieceCount, value));
            if (pieceCount >= 3 && pieceCount <= 5) layouts.add(new SpiralPuzzleLayout(pieceCount, value));
        }
        return layouts;
    }
}
