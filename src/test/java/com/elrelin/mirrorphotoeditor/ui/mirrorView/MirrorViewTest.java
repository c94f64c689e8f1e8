package com.elrelin.mirrorphotoeditor.ui.mirrorView;

import static com.elrelin.mirrorphotoeditor.Host.await;
import static com.elrelin.mirrorphotoeditor.Host.render;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import app.bitmap.MirrorType;

@RunWith(RobolectricTestRunner.class)
public class MirrorViewTest {

    @Test
    public void firstModeMirrorsTheLeftHalfAndFollowsTheDrag() {
        // 200x100: left half red, right half blue
        Bitmap photo = photo(200, 100, 0, 0);
        Canvas canvas = new Canvas(photo);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        canvas.drawRect(100, 0, 200, 100, blue);

        MirrorView view = new MirrorView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 200, 100);
        view.setBitmapFlip(photo);
        AtomicBoolean applied = new AtomicBoolean();
        view.setOnDrawMirrorListener(new MirrorView.OnDrawMirrorListener() {
            @Override
            public void onMirrorStarted() {
            }

            @Override
            public void onMirrorApplied() {
                applied.set(true);
            }
        });
        view.setTypeMirror(MirrorType.M1);
        await(applied::get);

        // The red left half, and its mirror on the right
        assertRow(render(view), Color.RED, Color.RED, Color.RED, Color.RED);

        // Dragging 50 px left on the left half moves the window onto the red/blue border; the
        // right half shows it mirrored.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 50, 0));
        assertRow(render(view), Color.RED, Color.BLUE, Color.BLUE, Color.RED);
    }

    @Test
    public void verticalModeMirrorsTopOntoBottomAndFourWayModeMirrorsBothWays() {
        // red with a green square in the top-left corner
        MirrorView vertical = new MirrorView(RuntimeEnvironment.getApplication());
        vertical.layout(0, 0, 200, 100);
        vertical.setBitmapFlip(photo(200, 200, 40, 40));
        vertical.setMirrorTypeForThumbnail(MirrorType.M3);
        Bitmap picture = render(vertical);
        assertEquals(Color.GREEN, picture.getPixel(20, 20));
        assertEquals(Color.RED, picture.getPixel(20, 55));
        assertEquals(Color.GREEN, picture.getPixel(20, 80));
        assertEquals(Color.RED, picture.getPixel(180, 80));

        // M13: the square lands in all four corners; the source is scaled to 100x100 quarters.
        MirrorView fourWay = new MirrorView(RuntimeEnvironment.getApplication());
        fourWay.layout(0, 0, 200, 200);
        fourWay.setBitmapFlip(photo(200, 200, 40, 40));
        fourWay.setMirrorTypeForThumbnail(MirrorType.M13);
        picture = render(fourWay);
        for (int x : new int[]{10, 189}) {
            for (int y : new int[]{10, 189}) {
                assertEquals(Color.GREEN, picture.getPixel(x, y));
            }
        }
        assertEquals(Color.RED, picture.getPixel(50, 50));
        assertEquals(Color.RED, picture.getPixel(150, 150));
        assertEquals(Color.RED, picture.getPixel(110, 10));
    }

    /** A red photo with a green top-left square of the given size. */
    private static Bitmap photo(int width, int height, int squareWidth, int squareHeight) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        new Canvas(photo).drawRect(0, 0, squareWidth, squareHeight, green);
        return photo;
    }

    /** Colours at x = 25, 75, 125, 175 on the middle row. */
    private static void assertRow(Bitmap picture, int... colours) {
        for (int i = 0; i < colours.length; i++) {
            assertEquals("x=" + (25 + 50 * i), colours[i], picture.getPixel(25 + 50 * i, 50));
        }
    }
}
