/*
 * Groups a named list of Frame objects with an integer position and parcels them together, nesting
 * each Frame through its own CREATOR. The position is stored as given, with no check against the
 * size of the list.
 */
package com.solvenor.catcamera.frame.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FrameType implements Parcelable {
    private String name;
    private List<Frame> list;
    private int position;

    public FrameType() {
    }

    public FrameType(String name, List<Frame> list,int position) {
        this.name = name;
        this.list = list;
        this.position = position;
    }

    /**
     * Must read name, list, then position, to match writeToParcel; the list is rebuilt element by
     * element with Frame.CREATOR.
     */
    public FrameType(Parcel in) {
        name = in.readString();
        list = in.createTypedArrayList(Frame.CREATOR);
        position = in.readInt();
    }

    public static final Creator<FrameType> CREATOR = new Creator<FrameType>() {
        @Override
        public FrameType createFromParcel(Parcel in) {
            return new FrameType(in);
        }

        @Override
        public FrameType[] newArray(int size) {
            return new FrameType[size];
        }
    };

    public List<Frame> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public void setList(List<Frame> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        // Writes the element count and then each Frame; a null list is written as a marker that
        // createTypedArrayList turns back into null.
        parcel.writeTypedList(list);
        parcel.writeInt(position);
    }
}
