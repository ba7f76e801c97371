/* Stand-in for the cardslib library's ViewToClickToExpand (it.gmariotti.cardslib), written from this project's calls: only what it calls. */
package it.gmariotti.cardslib.library.internal;

/**
 * Names the part of a card whose click toggles the card's expand area (when the card has no
 * click listener of its own).
 */
public class ViewToClickToExpand {

    public enum CardElementUI {
        CARD
    }

    private boolean mHighlightView;
    private CardElementUI mCardElementUI;

    public static ViewToClickToExpand builder() {
        return new ViewToClickToExpand();
    }

    /**
     * @param highlightView true to mark the clicked view as activated while the card is expanded
     */
    public ViewToClickToExpand highlightView(boolean highlightView) {
        mHighlightView = highlightView;
        return this;
    }

    public ViewToClickToExpand setupCardElement(CardElementUI cardElementUI) {
        mCardElementUI = cardElementUI;
        return this;
    }

    public boolean isHighlightView() {
        return mHighlightView;
    }

    public CardElementUI getCardElementUI() {
        return mCardElementUI;
    }
}
