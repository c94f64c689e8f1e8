package com.elrelin.mirrorphotoeditor.ui.mirrorView.filter;

/**
 * M13: the top-left part of the picture mirrored into all four quarters.
 */
public class MirrorModeThirteenFilter extends MirrorFilter {

    public MirrorModeThirteenFilter() {
        super(2, 2, NONE, NONE, FLIP_H, FLIP_V, ROTATE);
    }
}
