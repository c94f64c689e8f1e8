/*
 * Holds one mirror option: its MirrorType, a preview bitmap and whether it is the chosen one.
 * Every field can be changed through setters.
 */
package com.elrelin.mirrorphotoeditor.model;

import android.graphics.Bitmap;

import app.bitmap.MirrorType;

public class Mirror {

    private MirrorType mirrorType;
    private Bitmap bitmapMirror;
    private boolean chooseMirror;

    /**
     * Leaves the type and bitmap null and the choice false until the setters run.
     */
    public Mirror() {
    }

    public Mirror(MirrorType mirrorType, Bitmap bitmapMirror, boolean chooseMirror) {
        this.mirrorType = mirrorType;
        this.bitmapMirror = bitmapMirror;
        this.chooseMirror = chooseMirror;
    }

    /**
     * Returns the bitmap stored by the constructor or setBitmapMirror.
     */
    public Bitmap getBitmapItemMirror() {
        return bitmapMirror;
    }

    public MirrorType getMirrorType() {
        return mirrorType;
    }

    public boolean isChooseMirror() {
        return chooseMirror;
    }

    public void setBitmapMirror(Bitmap bitmapMirror) {
        this.bitmapMirror = bitmapMirror;
    }

    public void setChooseMirror(boolean chooseMirror) {
        this.chooseMirror = chooseMirror;
    }

    public void setMirrorType(MirrorType mirrorType) {
        this.mirrorType = mirrorType;
    }
}
