package com.solvenor.catcamera.frame.models;

/**
 * One background image, read by Gson from the background catalogue: a name, a thumbnail URL and
 * the remote path of the full image.
 */
public class Background {
    public String name;
    public String thumb;
    public String full;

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
