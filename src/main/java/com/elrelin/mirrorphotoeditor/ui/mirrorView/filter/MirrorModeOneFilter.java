package com.elrelin.mirrorphotoeditor.ui.mirrorView.filter;

/**
 * M1: the left part of the picture, mirrored onto the right half.
 */
public class MirrorModeOneFilter extends MirrorFilter {

    public MirrorModeOneFilter() {
        super(2, 1, NONE, NONE, FLIP_H);
    }
}
