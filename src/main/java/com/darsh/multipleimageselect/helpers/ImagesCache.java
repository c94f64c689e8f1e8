package com.darsh.multipleimageselect.helpers;

import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos picked so far in the album screen, in the order they were picked. A photo picked
 * twice is in the list twice.
 */
public class ImagesCache {
    private static ImagesCache instance;

    private final List<Image> images = new ArrayList<>();

    public static ImagesCache getInstance() {
        if (instance == null) {
            instance = new ImagesCache();
        }
        return instance;
    }

    public List<Image> getImages() {
        return images;
    }

    public boolean contains(String path) {
        for (Image image : images) {
            if (image.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    public void add(Image image) {
        images.add(image);
    }

    public Image remove(int position) {
        return images.remove(position);
    }

    public void clear() {
        images.clear();
    }
}
