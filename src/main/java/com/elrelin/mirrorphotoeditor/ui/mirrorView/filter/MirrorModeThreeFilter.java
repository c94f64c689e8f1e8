package com.elrelin.mirrorphotoeditor.ui.mirrorView.filter;

/**
 * M3: the top part of the picture, mirrored onto the bottom half.
 */
public class MirrorModeThreeFilter extends MirrorFilter {

    public MirrorModeThreeFilter() {
        super(1, 2, NONE, NONE, FLIP_V);
    }
}
