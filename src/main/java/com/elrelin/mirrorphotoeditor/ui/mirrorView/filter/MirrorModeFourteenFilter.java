package com.elrelin.mirrorphotoeditor.ui.mirrorView.filter;

/**
 * M14: the top-right part of the picture mirrored into all four quarters.
 */
public class MirrorModeFourteenFilter extends MirrorFilter {

    public MirrorModeFourteenFilter() {
        super(2, 2, FLIP_H, NONE, FLIP_H, FLIP_V, ROTATE);
    }
}
