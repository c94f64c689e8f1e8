package com.solvenor.catcamera.photoeditor;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;

import com.xiaopo.flying.sticker.TextSticker;

/**
 * Holds a sticker's text settings so they can be passed between components as a Parcelable.
 */
public class TextInfo implements Parcelable {
    public String text;
    public int color;
    public int fontSize;
    public boolean bold;
    public Layout.Alignment alignment;
    public int lineSpacing;

    /**
     * Copies the current values from the given object once; later changes to that object are not
     * reflected here.
     */
    public TextInfo(TextSticker stickerView) {
        this.text = stickerView.getText();
        this.color = stickerView.getTextColor();
        this.fontSize = stickerView.getTextBackgroundColor();
        // bold is true only when the style is exactly 2; any other value counts as not bold.
        this.bold = stickerView.getTypefaceStyle() == 2;
        this.alignment = stickerView.getTextAlign();
        this.lineSpacing = stickerView.getPaintFlags();
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public int getColor() {
        return color;
    }

    public String getText() {
        return text;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getLineSpacing() {
        return this.lineSpacing;
    }

    public boolean isBold() {
        return bold;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setLineSpacing(int spacing) {
        this.lineSpacing = spacing;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in TextInfo(Parcel); reordering either side shifts
        // every later field.
        dest.writeString(this.text);
        dest.writeInt(this.color);
        dest.writeInt(this.fontSize);
        dest.writeByte((byte) (this.bold ? 1 : 0));
        dest.writeInt(this.lineSpacing);
        dest.writeSerializable(this.alignment);
    }

    /**
     * Leaves text and alignment null and the numeric fields 0 until setters are called.
     */
    public TextInfo() {
    }

    public TextInfo(Parcel in) {
        this.text = in.readString();
        this.color = in.readInt();
        this.fontSize = in.readInt();
        // Any nonzero byte reads as bold, matching the 1/0 written in writeToParcel.
        this.bold = in.readByte() != 0;
        this.lineSpacing = in.readInt();
        this.alignment = (Layout.Alignment) in.readSerializable();
    }

    public static final Creator<TextInfo> CREATOR = new Creator<TextInfo>() {
        @Override
        public TextInfo createFromParcel(Parcel source) {
            return new TextInfo(source);
        }

        @Override
        public TextInfo[] newArray(int size) {
            return new TextInfo[size];
        }
    };

}
