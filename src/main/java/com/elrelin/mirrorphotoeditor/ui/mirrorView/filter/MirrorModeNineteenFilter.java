package com.elrelin.mirrorphotoeditor.ui.mirrorView.filter;

/**
 * M19: the bottom-left part of the picture upside down and its left-right mirror, repeated in both rows.
 */
public class MirrorModeNineteenFilter extends MirrorFilter {

    public MirrorModeNineteenFilter() {
        super(2, 2, FLIP_V, NONE, FLIP_H, NONE, FLIP_H);
    }
}
