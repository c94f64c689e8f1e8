/*
 * Working replacement for the DrawingView library (com.raed.drawingview), written from its
 * callers: the colour, the selected brush and each brush's size that a DrawingView draws with.
 */
package com.raed.drawingview.brushes;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * One colour for every brush, and a size per brush as a fraction of the brush's full size (1 is
 * full size; callers may pass more). Listeners hear of every change.
 */
public class BrushSettings {
    private int color = Color.BLACK;
    private int selectedBrush = Brushes.PENCIL;
    private final float[] sizes = new float[Brushes.COUNT];
    private final List<Runnable> listeners = new ArrayList<>();

    public BrushSettings() {
        java.util.Arrays.fill(sizes, 0.5f);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        changed();
    }

    public int getSelectedBrush() {
        return selectedBrush;
    }

    /**
     * @param brushId one of the ids in Brushes
     */
    public void setSelectedBrush(int brushId) {
        if (brushId < 0 || brushId >= Brushes.COUNT) {
            throw new IllegalArgumentException("There is no brush with id " + brushId);
        }
        selectedBrush = brushId;
        changed();
    }

    public float getSelectedBrushSize() {
        return sizes[selectedBrush];
    }

    public void setSelectedBrushSize(float size) {
        sizes[selectedBrush] = size;
        changed();
    }

    public void addOnChangeListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeOnChangeListener(Runnable listener) {
        listeners.remove(listener);
    }

    private void changed() {
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }
}
