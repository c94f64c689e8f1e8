package com.elrelin.mirrorphotoeditor.ui.mirrorView.filter;

/**
 * M8: the top part of the picture, and below it the same part turned 180°.
 */
public class MirrorModeEightFilter extends MirrorFilter {

    public MirrorModeEightFilter() {
        super(1, 2, NONE, NONE, ROTATE);
    }
}
