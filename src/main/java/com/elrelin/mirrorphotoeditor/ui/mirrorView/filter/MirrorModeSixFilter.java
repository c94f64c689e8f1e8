package com.elrelin.mirrorphotoeditor.ui.mirrorView.filter;

/**
 * M6: the top part of the picture, and below it the same part mirrored left to right.
 */
public class MirrorModeSixFilter extends MirrorFilter {

    public MirrorModeSixFilter() {
        super(1, 2, NONE, NONE, FLIP_H);
    }
}
