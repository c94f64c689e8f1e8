/*
 * Working replacement for the DrawingView library (com.raed.drawingview), written from its
 * callers: the ids of the brushes a DrawingView draws with.
 */
package com.raed.drawingview.brushes;

public class Brushes {
    public static final int PEN = 0;
    public static final int PENCIL = 1;
    public static final int CALLIGRAPHY = 2;
    public static final int AIR_BRUSH = 3;
    public static final int ERASER = 4;

    /**
     * How many brushes there are; ids run from 0 to COUNT - 1.
     */
    public static final int COUNT = 5;
}
