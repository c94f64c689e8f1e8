/*
 * Holds one frame's name, full image and thumbnail strings plus a lock flag, and passes them
 * between Android components as a Parcelable; writeToParcel and the Parcel constructor must handle
 * the same fields in the same order.
 */
package com.solvenor.catcamera.frame.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Frame implements Parcelable {
    private String name;
    private String full;
    private String thumbnail;
    /**
     * Not part of the parcel, so a Frame rebuilt through CREATOR reports false here.
     */
    private boolean locked;

    public Frame() {
    }
    public Frame(String name, String full, String thumbnail) {
        this.name = name;
        this.full = full;
        this.thumbnail = thumbnail;
    }

    /**
     * Reads the strings in the order writeToParcel writes them: name, full, thumbnail. Reordering
     * either side swaps the field values.
     */
    public Frame(Parcel in) {
        name = in.readString();
        full = in.readString();
        thumbnail = in.readString();
    }

    public static final Creator<Frame> CREATOR = new Creator<Frame>() {
        @Override
        public Frame createFromParcel(Parcel in) {
            return new Frame(in);
        }

        @Override
        public Frame[] newArray(int size) {
            return new Frame[size];
        }
    };

    public boolean isLocked() {
        return locked;
    }

    public String getFull() {
        return full;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public void setName(String name) {
        this.name = name;
    }
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public String toString() {
        // Gives three labelled lines, for example name:a, full:b and thumbnail:c, separated by
        // newlines.
        return "name:" + name + "\n" +
                "full:" + full + "\n" +
                "thumbnail:" + thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(full);
        parcel.writeString(thumbnail);
    }
}
