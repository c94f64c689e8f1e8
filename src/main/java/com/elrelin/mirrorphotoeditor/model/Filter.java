/*
 * Plain mutable holder for one filter entry: text fields describing it and its images, pro and
 * selected flags, and an optional in-memory Bitmap. Every field has a public getter and setter.
 */
package com.elrelin.mirrorphotoeditor.model;

import android.graphics.Bitmap;

public class Filter {
    /**
     * transient keeps the Bitmap out of Java serialization and, by default, out of Gson output, so
     * it is null after such data is read back.
     */
    private transient Bitmap bitmap;
    private String config;
    private String name;
    private String path;
    private String nameBitmap;
    private String thumbnail;
    private boolean isPro;
    private boolean isChoose;

    public Filter() {

    }

    /**
     * Leaves path, nameBitmap and thumbnail null and isPro false.
     */
    public Filter(String name, String config, boolean isChoose) {
        this.name = name;
        this.config = config;
        this.isChoose = isChoose;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getConfig() {
        return config;
    }

    public String getName() {
        return name;
    }

    public String getNameBitmap() {
        return nameBitmap;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public boolean isPro() {
        return isPro;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameBitmap(String nameBitmap) {
        this.nameBitmap = nameBitmap;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPro(boolean pro) {
        isPro = pro;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public String toString() {
        // Joins name, nameBitmap and isPro with two spaces; unset strings print as null.
        return name + "  " + nameBitmap + "  " + isPro;
    }
}
