/*
 * Holds a snapshot of a TextSticker's text, colours, italic flag, alignment and paint flags as an
 * editable value that can be passed between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must stay in step: both handle text, color, backgroundColor, italic,
 * paintFlags and alignment in that order. CREATOR uses the Parcel constructor to rebuild
 * instances.
 */
package com.solvenor.catcamera.photoeditor;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;

import com.xiaopo.flying.sticker.TextSticker;

public class TextInfo implements Parcelable {
    public String text;
    public int color;
    public int backgroundColor;
    public boolean italic;
    public Layout.Alignment alignment;
    public int paintFlags;

    /**
     * Values are read from the sticker once. Later changes to the sticker do not reach this
     * object, and the setters here do not reach the sticker.
     */
    public TextInfo(TextSticker sticker) {
        this.text = sticker.getText();
        this.color = sticker.getTextColor();
        this.backgroundColor = sticker.getTextBackgroundColor();
        // italic is true only when the style is exactly ITALIC; BOLD_ITALIC counts as not italic.
        this.italic = sticker.getTypefaceStyle() == Typeface.ITALIC;
        this.alignment = sticker.getTextAlign();
        this.paintFlags = sticker.getPaintFlags();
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

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getPaintFlags() {
        return this.paintFlags;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setPaintFlags(int flags) {
        this.paintFlags = flags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding or reordering a field here needs the same change in the Parcel constructor, or
        // every later field will be read from the wrong position.
        dest.writeString(this.text);
        dest.writeInt(this.color);
        dest.writeInt(this.backgroundColor);
        dest.writeByte((byte) (this.italic ? 1 : 0));
        dest.writeInt(this.paintFlags);
        // Layout.Alignment is an enum and therefore Serializable, so it can go through
        // writeSerializable without a custom encoding.
        dest.writeSerializable(this.alignment);
    }

    /**
     * Leaves text and alignment null, the colours and paint flags zero and italic false until the
     * setters fill them.
     */
    public TextInfo() {
    }

    public TextInfo(Parcel in) {
        this.text = in.readString();
        this.color = in.readInt();
        this.backgroundColor = in.readInt();
        // Any nonzero byte reads as italic, matching the 1/0 written in writeToParcel.
        this.italic = in.readByte() != 0;
        this.paintFlags = in.readInt();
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
