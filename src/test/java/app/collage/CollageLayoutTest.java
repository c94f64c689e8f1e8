/*
 * Checks the collage layouts from PuzzleUtils in two ways. The first test checks, for 1 to 9
 * photos, that each layout's areas split the unit square with no gaps or overlaps. The second
 * renders a three-photo SquarePuzzleView at 300 px and checks the pixel colours inside and at the
 * edge of each area.
 */
package app.collage;

import static com.elrelin.mirrorphotoeditor.Host.render;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.SquarePuzzleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollageLayoutTest {
    @Test
    public void everyLayoutDividesTheSquareIntoOneAreaPerPhoto() {
        for (int count = 1; count <= 9; count++) {
            for (PuzzleLayout layout : PuzzleUtils.getLayoutsByCount(count)) {
                // A layout for count photos must offer exactly count areas.
                assertEquals(count, layout.getAreaCount());
                // Every sample point of the square lies in exactly one area.
                for (int i = 0; i < 23; i++) {
                    for (int j = 0; j < 23; j++) {
                        int hits = 0;
                        for (int a = 0; a < count; a++) {
                            // The sample points are the centres of a 23 by 23 grid in unit
                            // coordinates. RectF.contains is half-open (left <= x < right), so a
                            // point on a shared edge counts for one area only. For example, i = 11
                            // gives 11.5 / 23 = 0.5 exactly.
                            if (layout.getArea(a).contains((i + .5f) / 23, (j + .5f) / 23)) hits++;
                        }
                        assertEquals(1, hits);
                    }
                }
            }
        }
    }

    @Test
    public void drawsEachPhotoFillingItsAreaWithTheBorderAround() {
        // The first three-photo layout; colours[i] goes with area i because the pieces are added
        // in that order.
        PuzzleLayout layout = PuzzleUtils.getLayoutsByCount(3).get(0);
        SquarePuzzleView view = new SquarePuzzleView(RuntimeEnvironment.getApplication());
        view.setPuzzleLayout(layout);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int color : colors) {
            // The pieces are 2:1 solid blocks, a different shape from the areas, so the corner
            // checks show that each piece covers its whole area.
            Bitmap piece = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
            piece.eraseColor(color);
            view.addPiece(piece);
        }
        view.setPiecePadding(10);
        view.setBackgroundColor(Color.WHITE);
        // With an exact 300 by 300 size, the area fractions turn into pixels by multiplying by
        // 300.
        int spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 300, 300);
        Bitmap out = render(view);

        for (int i = 0; i < colors.length; i++) {
            RectF a = layout.getArea(i);
            // For example, an area from 0.5 to 1.0 gives l = 150 and r = 299; the minus 1 turns
            // the exclusive right and bottom edges into the last pixel inside.
            int l = (int) (a.left * 300), t = (int) (a.top * 300);
            int r = (int) (a.right * 300) - 1, b = (int) (a.bottom * 300) - 1;
            // Inside the padding the photo fills the area up to its corners...
            assertEquals(colors[i], out.getPixel(l + 12, t + 12));
            assertEquals(colors[i], out.getPixel(r - 12, b - 12));
            // ...and the padding at the area's edge shows the border colour.
            assertEquals(Color.WHITE, out.getPixel(l + 2, t + 2));
            assertEquals(Color.WHITE, out.getPixel(r - 2, b - 2));
        }
    }
}
