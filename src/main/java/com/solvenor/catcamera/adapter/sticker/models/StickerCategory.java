package com.solvenor.catcamera.adapter.sticker.models;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * A named group of stickers, read by Gson from the sticker catalogues or built from the assets.
 */
public class StickerCategory {
    public String name;
    public String thumb;
    public List<StickerIcon> list;
    // Set only for the categories built from the assets.
    public transient Drawable drawable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public List<StickerIcon> getList() {
        return list;
    }

    public void setList(List<StickerIcon> list) {
        this.list = list;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
