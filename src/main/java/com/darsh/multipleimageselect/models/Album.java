package com.darsh.multipleimageselect.models;

/**
 * An album of the media store: its bucket name and the path of its newest photo as the cover.
 */
public class Album {
    public String name;
    public String cover;

    public Album(String name, String cover) {
        this.name = name;
        this.cover = cover;
    }
}
