package com.solvenor.catcamera.adapter.filters;

import android.graphics.Bitmap;

/**
 * One filter: a built-in preset (name and config string), or a downloadable one read by Gson from
 * the filter catalogue, whose look-up image is stored remotely at path and locally as nameBitmap.
 */
public class FilterItem {
    public String name;
    public String config;
    public String path;
    public String nameBitmap;
    public String thumbnail;
    public boolean isPro;
    // The rendered preview; never part of the catalogue.
    public transient Bitmap bitmap;

    public FilterItem() {
    }

    public FilterItem(String name, String config) {
        this.name = name;
        this.config = config;
    }

    public String getName() {
        return name;
    }

    public String getConfig() {
        return config;
    }

    public String getPath() {
        return path;
    }

    public String getNameBitmap() {
        return nameBitmap;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isPro() {
        return isPro;
    }

    public void setPro(boolean pro) {
        isPro = pro;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
