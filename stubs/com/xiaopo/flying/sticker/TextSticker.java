/*
 * Working replacement for the sticker view library (com.xiaopo.flying.sticker), written from its
 * callers: a sticker showing text.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Text on an optional background colour. The box fits the text plus a padding; when the text or
 * its style changes the box is measured again around the same centre.
 */
public class TextSticker extends Sticker {
    public final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final Paint backgroundPaint = new Paint();
    public final int padding;
    public String text = "";
    public Layout.Alignment textAlign = Layout.Alignment.ALIGN_CENTER;
    public Typeface typeface = Typeface.DEFAULT;
    public int typefaceStyle = Typeface.NORMAL;
    public int alpha = 255;
    public StaticLayout layout;
    public int width;
    public int height;

    public TextSticker(Context context) {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28,
                context.getResources().getDisplayMetrics());
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setColor(Color.BLACK);
        backgroundPaint.setColor(Color.TRANSPARENT);
    }

    /**
     * A new sticker with the text and the whole style of the given one (not its place).
     */
    public static TextSticker copy(Context context, TextSticker source) {
        TextSticker sticker = new TextSticker(context);
        sticker.text = source.text;
        sticker.textAlign = source.textAlign;
        sticker.typeface = source.typeface;
        sticker.typefaceStyle = source.typefaceStyle;
        sticker.alpha = source.alpha;
        sticker.paint.set(source.paint);
        sticker.backgroundPaint.setColor(source.backgroundPaint.getColor());
        return sticker;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        layout = null;
    }

    public Layout.Alignment getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(Layout.Alignment textAlign) {
        this.textAlign = textAlign;
        layout = null;
    }

    public int getTextColor() {
        return paint.getColor();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public int getTextBackgroundColor() {
        return backgroundPaint.getColor();
    }

    public void setTextBackgroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    /**
     * The text paint's flags: Paint.FAKE_BOLD_TEXT_FLAG, UNDERLINE_TEXT_FLAG, STRIKE_THRU_TEXT_FLAG…
     */
    public int getPaintFlags() {
        return paint.getFlags();
    }

    public void setPaintFlags(int flags) {
        paint.setFlags(flags);
        layout = null;
    }

    /**
     * Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC, applied to the current typeface.
     */
    public int getTypefaceStyle() {
        return typefaceStyle;
    }

    public void setTypefaceStyle(int style) {
        typefaceStyle = style;
        paint.setTypeface(Typeface.create(typeface, style));
        layout = null;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        paint.setTypeface(Typeface.create(typeface, typefaceStyle));
        layout = null;
    }

    /**
     * Measures the box again for the current text and style.
     */
    public void resizeText() {
        layout = null;
        layoutText();
    }

    /**
     * Lays the text out when something changed since the last time, keeping the box's centre.
     */
    public void layoutText() {
        if (layout != null) {
            return;
        }
        float textWidth = 1;
        for (String line : text.split("\n", -1)) {
            textWidth = Math.max(textWidth, Layout.getDesiredWidth(line, paint));
        }
        layout = new StaticLayout(text, paint, (int) Math.ceil(textWidth), textAlign, 1f, 0f, false);
        int newWidth = layout.getWidth() + 2 * padding;
        int newHeight = layout.getHeight() + 2 * padding;
        if (width > 0) {
            matrix.preTranslate((width - newWidth) / 2f, (height - newHeight) / 2f);
        }
        width = newWidth;
        height = newHeight;
    }

    @Override
    public int getWidth() {
        layoutText();
        return width;
    }

    @Override
    public int getHeight() {
        layoutText();
        return height;
    }

    @Override
    public Drawable getDrawable() {
        return null;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        layoutText();
        canvas.saveLayerAlpha(0, 0, width, height, alpha);
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        canvas.translate(padding, padding);
        layout.draw(canvas);
        canvas.restore();
    }
}
