package com.solvenor.catcamera.frame.models;

/**
 * One overlay, read by Gson from the overlay catalogue: a name, a thumbnail URL and the remote
 * path of the full image.
 */
public class Overlay {
    public String name;
    public String thumb;
    public String full;
    public boolean locked;

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getFull() {
        return full;
    }
}
