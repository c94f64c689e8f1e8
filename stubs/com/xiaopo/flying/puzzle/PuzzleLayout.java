/*
 * Working replacement for the puzzle library's layout: a division of a square into rectangular
 * areas, one photo each. Areas are kept in fractions (0..1) of the square's side.
 */
package com.xiaopo.flying.puzzle;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class PuzzleLayout {
    private final List<RectF> areas = new ArrayList<>();

    public int getAreaCount() {
        return areas.size();
    }

    /**
     * The area at index, in fractions of the square's side.
     */
    public RectF getArea(int index) {
        return areas.get(index);
    }

    /**
     * Adds count equal areas that fill the given box, side by side (across) or stacked.
     */
    protected void addStrip(float left, float top, float right, float bottom, int count, boolean across) {
        for (int i = 0; i < count; i++) {
            if (across) {
                float w = (right - left) / count;
                areas.add(new RectF(left + i * w, top, left + (i + 1) * w, bottom));
            } else {
                float h = (bottom - top) / count;
                areas.add(new RectF(left, top + i * h, right, top + (i + 1) * h));
            }
        }
    }

    /**
     * Mirrors every area across the square's diagonal: rows become columns.
     */
    protected void transpose() {
        for (RectF a : areas) {
            a.set(a.top, a.left, a.bottom, a.right);
        }
    }
}
