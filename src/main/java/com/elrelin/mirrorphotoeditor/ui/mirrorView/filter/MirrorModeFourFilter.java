package com.elrelin.mirrorphotoeditor.ui.mirrorView.filter;

/**
 * M4: the bottom part of the picture, mirrored onto the top half.
 */
public class MirrorModeFourFilter extends MirrorFilter {

    public MirrorModeFourFilter() {
        super(1, 2, FLIP_V, NONE, FLIP_V);
    }
}
