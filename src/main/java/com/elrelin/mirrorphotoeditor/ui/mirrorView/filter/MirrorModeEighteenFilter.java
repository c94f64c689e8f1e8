package com.elrelin.mirrorphotoeditor.ui.mirrorView.filter;

/**
 * M18: the top-right part of the picture and its left-right mirror, repeated in both rows.
 */
public class MirrorModeEighteenFilter extends MirrorFilter {

    public MirrorModeEighteenFilter() {
        super(2, 2, FLIP_H, NONE, FLIP_H, NONE, FLIP_H);
    }
}
