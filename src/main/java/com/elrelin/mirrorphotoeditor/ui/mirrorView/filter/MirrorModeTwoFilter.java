package com.elrelin.mirrorphotoeditor.ui.mirrorView.filter;

/**
 * M2: the right part of the picture, mirrored onto the left half.
 */
public class MirrorModeTwoFilter extends MirrorFilter {

    public MirrorModeTwoFilter() {
        super(2, 1, FLIP_H, NONE, FLIP_H);
    }
}
