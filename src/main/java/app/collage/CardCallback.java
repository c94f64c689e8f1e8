package app.collage;

import com.prineto.android.collageviews.CardView;

/**
 * Touch events of a collage card, reported by its {@link collage.TouchHandler}.
 */
public interface CardCallback {
    /**
     * The remove marker of the selected card was tapped.
     */
    void onCardRemoveRequested(CardView card);

    /**
     * The card was tapped (touched and released without moving).
     */
    void onCardClicked(CardView card);
}
