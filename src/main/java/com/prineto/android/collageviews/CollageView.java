package com.prineto.android.collageviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.collage.CardCallback;

/**
 * A collage of movable photo cards ({@link CardView}s). Each card is laid out at its bitmap's size,
 * shrunk to fit inside this view, with its centre at its location (fractions of this view's width
 * and height); its touch handler then moves, scales and rotates it. The last card is drawn on top.
 * One card can be selected: it shows the remove marker.
 */
public class CollageView extends FrameLayout {
    public final List<CardView> cards = new ArrayList<>();
    public CardView selectedCard;
    public CardCallback callback;
    public String cardBorderColor;
    public int cardBorderWidth;

    public CollageView(Context context) {
        super(context);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds a card showing bitmap (null gives an empty card) with its centre at (locX, locY).
     */
    public void addCard(Bitmap bitmap, float locX, float locY) {
        CardView card = new CardView(getContext());
        card.applyBitmap(bitmap);
        card.setLocation(locX, locY);
        if (cardBorderColor != null) {
            card.setBorderColor(cardBorderColor);
        }
        card.setBorderStrokeWidth(cardBorderWidth);
        if (callback != null) {
            card.setCallback(callback);
        }
        cards.add(card);
        addView(card, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows bitmap in the card at index, keeping its place, size and turn.
     */
    public void setCardBitmap(int index, Bitmap bitmap) {
        if (index >= 0 && index < cards.size()) {
            cards.get(index).applyBitmap(bitmap);
        }
    }

    /**
     * Shows bitmap in the card at index and puts the card back, unturned and at its own size, with
     * its centre at (locX, locY). With no card at index, adds one.
     */
    public void resetCard(int index, Bitmap bitmap, float locX, float locY) {
        if (index < 0 || index >= cards.size()) {
            addCard(bitmap, locX, locY);
            return;
        }
        CardView card = cards.get(index);
        card.applyBitmap(bitmap);
        card.setLocation(locX, locY);
        card.setTranslationX(0);
        card.setTranslationY(0);
        card.setScaleX(1);
        card.setScaleY(1);
        card.setRotation(0);
    }

    /**
     * Shows bitmap in the selected card; does nothing when none is selected.
     */
    public void setSelectedBitmap(Bitmap bitmap) {
        if (selectedCard != null) {
            selectedCard.applyBitmap(bitmap);
        }
    }

    /**
     * Removes the card; a removed selected card leaves nothing selected.
     */
    public void removeCard(CardView card) {
        if (card == selectedCard) {
            selectedCard = null;
        }
        cards.remove(card);
        removeView(card);
    }

    /** Turns the selected card's bitmap 90 degrees clockwise. */
    public void rotateSelected() {
        if (selectedCard != null && selectedCard.getBitmap() != null) {
            selectedCard.rotateClockwise();
        }
    }

    /** Flips the selected card's bitmap horizontally. */
    public void flipSelectedHorizontally() {
        if (selectedCard != null && selectedCard.getBitmap() != null) {
            selectedCard.flipHorizontally();
        }
    }

    /** Flips the selected card's bitmap vertically. */
    public void flipSelectedVertically() {
        if (selectedCard != null && selectedCard.getBitmap() != null) {
            selectedCard.flipVertically();
        }
    }

    /** Clears the selection. */
    public void clearSelection() {
        setCardSelected(null);
    }

    /** Brings the selected card to the front: it becomes the last card. */
    public void bringSelectedToFront() {
        if (selectedCard != null) {
            cards.remove(selectedCard);
            cards.add(selectedCard);
            selectedCard.bringToFront();
        }
    }

    public int getCount() {
        return cards.size();
    }

    /**
     * The selected card's index, or -1 when none is selected.
     */
    public int getSelectedPosition() {
        return cards.indexOf(selectedCard);
    }

    public void setSelectedPosition(int position) {
        setCardSelected(position >= 0 && position < cards.size() ? cards.get(position) : null);
    }

    /**
     * Selects card (null selects none).
     */
    public void setCardSelected(CardView card) {
        if (selectedCard != null) {
            selectedCard.setIsSelected(false);
        }
        selectedCard = card;
        if (card != null) {
            card.setIsSelected(true);
        }
    }

    public void setCardBorderColor(String color) {
        cardBorderColor = color;
        for (CardView card : cards) {
            card.setBorderColor(color);
        }
    }

    public void setCardBorderWidth(int width) {
        cardBorderWidth = width;
        for (CardView card : cards) {
            card.setBorderStrokeWidth(width);
        }
    }

    /**
     * The callback of every card, including cards added later.
     */
    public void setCallback(CardCallback callback) {
        this.callback = callback;
        for (CardView card : cards) {
            card.setCallback(callback);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (CardView card : cards) {
            Bitmap bitmap = card.getBitmap();
            int cardWidth = 0;
            int cardHeight = 0;
            if (bitmap != null && width > 0 && height > 0) {
                float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(),
                        (float) height / bitmap.getHeight()));
                cardWidth = Math.round(bitmap.getWidth() * scale);
                cardHeight = Math.round(bitmap.getHeight() * scale);
            }
            card.measure(MeasureSpec.makeMeasureSpec(cardWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cardHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (CardView card : cards) {
            int x = Math.round(card.getLocationX() * width - card.getMeasuredWidth() / 2f);
            int y = Math.round(card.getLocationY() * height - card.getMeasuredHeight() / 2f);
            card.layout(x, y, x + card.getMeasuredWidth(), y + card.getMeasuredHeight());
        }
    }

}
