package com.elrelin.mirrorphotoeditor.ui.mirrorView.filter;

/**
 * M7: the left part of the picture, and on the right half the same part turned 180°.
 */
public class MirrorModeSevenFilter extends MirrorFilter {

    public MirrorModeSevenFilter() {
        super(2, 1, NONE, NONE, ROTATE);
    }
}
