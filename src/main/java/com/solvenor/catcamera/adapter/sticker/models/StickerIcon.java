/*
 * Holds one sticker: its name, its thumbnail and full-image locations, and the fromAssets flag
 * that decides how those locations are read. The adapters and the collage editor use it through
 * plain getters and setters.
 */
package com.solvenor.catcamera.adapter.sticker.models;

/**
 * One sticker: its thumbnail and full image, either asset paths or remote file names.
 */
public class StickerIcon {
    public String name;
    public String thumb;
    public String full;
    /**
     * When true, thumb and full are asset paths that are opened directly and never downloaded.
     */
    public boolean fromAssets;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getFull() {
        return full;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public boolean isFromAssets() {
        return fromAssets;
    }

    public void setFromAssets(boolean fromAssets) {
        this.fromAssets = fromAssets;
    }
}
