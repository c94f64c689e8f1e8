package com.elrelin.mirrorphotoeditor.ui.mirrorView.filter;

/**
 * M5: the left part of the picture, and on the right half the same part upside down.
 */
public class MirrorModeFiveFilter extends MirrorFilter {

    public MirrorModeFiveFilter() {
        super(2, 1, NONE, NONE, FLIP_V);
    }
}
