package com.elrelin.mirrorphotoeditor.ui.mirrorView.filter;

/**
 * M16: the bottom-right part of the picture mirrored into all four quarters.
 */
public class MirrorModeSixteenFilter extends MirrorFilter {

    public MirrorModeSixteenFilter() {
        super(2, 2, ROTATE, NONE, FLIP_H, FLIP_V, ROTATE);
    }
}
