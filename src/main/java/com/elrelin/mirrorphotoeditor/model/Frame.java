package com.elrelin.mirrorphotoeditor.model;

/**
 * One entry of the mirror frame catalogue (assets/frames_mirror.json, read by Gson). nameFrame is
 * the file name the frame is downloaded to in getFilesDir(), pathFrame its path in the Storage
 * bucket, and thumbFrame the thumbnail URL. A frame with no thumbnail is loaded straight from
 * pathFrame without a download.
 */
public class Frame {
    private String nameFrame;
    private String pathFrame;
    private String thumbFrame;

    public String getNameFrame() {
        return nameFrame;
    }

    public String getPathFrame() {
        return pathFrame;
    }

    public String getThumbFrame() {
        return thumbFrame;
    }
}
