/*
 * Exercises a container of cards with touches sent straight to the cards. Two cards are added from
 * the same 200x100 bitmap at fractional positions, and the container is measured and laid out at
 * 400x400 before any touch. A callback logs each click and each remove request as a string keyed
 * by the card's index in the cards list, so their order can be compared in one assertion. Checked
 * in turn are the card's placement, a plain tap versus a tap on the selected card's marker, a drag
 * that moves the card by translation without a click, and removal clearing the selection.
 */
package com.prineto.android.collageviews;

import static com.elrelin.mirrorphotoeditor.Host.render;
import static com.elrelin.mirrorphotoeditor.Host.touch;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.collage.CardCallback;

@RunWith(RobolectricTestRunner.class)
public class CollageViewTest {
    /**
     * Log of callback calls in the order they arrive; compared as one whole list below.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void cardsAreTappedDraggedAndRemovedThroughTheirMarker() {
        CollageView collage = new CollageView(RuntimeEnvironment.getApplication());
        collage.setCallback(new CardCallback() {
            @Override
            public void onCardRemoveRequested(CardView card) {
                events.add("remove " + collage.cards.indexOf(card));
            }

            @Override
            public void onCardClicked(CardView card) {
                events.add("click " + collage.cards.indexOf(card));
            }
        });
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        collage.addCard(bitmap, 0.5f, 0.5f);
        collage.addCard(bitmap, 0.25f, 0.25f);
        collage.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        collage.layout(0, 0, 400, 400);
        // Location 0.25 of 400 is 100; centred there, the 200x100 card spans 0 to 200 across and
        // 50 to 150 down, so its left is 0 and its top 50.
        CardView second = collage.cards.get(1);
        // At its bitmap's size, centred on its location.
        assertEquals(0, second.getLeft());
        assertEquals(50, second.getTop());
        assertEquals(200, second.getWidth());

        // The card is not selected yet, so a down and up at (20, 20) counts as a plain click.
        touch(second, MotionEvent.ACTION_DOWN, 20, 20);
        touch(second, MotionEvent.ACTION_UP, 20, 20);
        collage.setCardSelected(second);
        // Rendered after selecting and before the same corner is tapped again; this time that tap
        // is expected to ask for removal instead of clicking.
        render(collage);
        // The selected card's marker, then its middle.
        touch(second, MotionEvent.ACTION_DOWN, 20, 20);
        touch(second, MotionEvent.ACTION_UP, 20, 20);
        touch(second, MotionEvent.ACTION_DOWN, 100, 50);
        touch(second, MotionEvent.ACTION_UP, 100, 50);
        // The remove request doesn't remove the card itself: it still has index 1 when the tap in
        // its middle clicks.
        assertEquals(List.of("click 1", "remove 1", "click 1"), events);

        CardView first = collage.cards.get(0);
        touch(first, MotionEvent.ACTION_DOWN, 50, 50);
        // Moving from (50, 50) to (80, 90) drags the card 30 right and 40 down as translation, and
        // the up that follows adds no click, so the log stays at three.
        touch(first, MotionEvent.ACTION_MOVE, 80, 90);
        touch(first, MotionEvent.ACTION_UP, 80, 90);
        assertEquals(30f, first.getTranslationX(), 0.01f);
        assertEquals(40f, first.getTranslationY(), 0.01f);
        assertEquals(3, events.size());

        // Removing the selected card leaves one card and resets the selected position to -1.
        collage.removeCard(second);
        assertEquals(1, collage.getCount());
        assertEquals(-1, collage.getSelectedPosition());
    }
}
