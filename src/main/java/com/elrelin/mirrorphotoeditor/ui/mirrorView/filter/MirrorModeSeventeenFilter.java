package com.elrelin.mirrorphotoeditor.ui.mirrorView.filter;

/**
 * M17: the top-left part of the picture and its left-right mirror, repeated in both rows.
 */
public class MirrorModeSeventeenFilter extends MirrorFilter {

    public MirrorModeSeventeenFilter() {
        super(2, 2, NONE, NONE, FLIP_H, NONE, FLIP_H);
    }
}
