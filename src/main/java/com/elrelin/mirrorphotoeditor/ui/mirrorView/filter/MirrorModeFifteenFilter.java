package com.elrelin.mirrorphotoeditor.ui.mirrorView.filter;

/**
 * M15: the bottom-left part of the picture mirrored into all four quarters.
 */
public class MirrorModeFifteenFilter extends MirrorFilter {

    public MirrorModeFifteenFilter() {
        super(2, 2, FLIP_V, NONE, FLIP_H, FLIP_V, ROTATE);
    }
}
