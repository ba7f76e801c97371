/* Stand-in for the cardslib library's Card (it.gmariotti.cardslib), written from this project's calls: only what it calls. */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.base.BaseCard;
import it.gmariotti.cardslib.library.view.CardView;

/**
 * The model of a card: an inner layout, an optional header and expand area, a background
 * resource and click listeners. A {@link CardView} shows it.
 */
public class Card extends BaseCard {

    public interface OnCardClickListener {
        void onClick(Card card, View view);
    }

    public interface OnLongCardClickListener {
        boolean onLongClick(Card card, View view);
    }

    private final int mInnerLayout;
    private CardHeader mCardHeader;
    private CardExpand mCardExpand;
    private ViewToClickToExpand mViewToClickToExpand;
    private boolean mExpanded;
    private int mBackgroundResourceId;
    private OnCardClickListener mOnClickListener;
    private OnLongCardClickListener mOnLongClickListener;
    private CardView mCardView;

    /**
     * @param innerLayout layout resource inflated as the card's content
     */
    public Card(Context context, int innerLayout) {
        super(context);
        mInnerLayout = innerLayout;
    }

    /**
     * Called by the CardView after it inflated the inner layout.
     *
     * @param parent the frame holding the inner view
     * @param view   the inflated inner view
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {
        // Override point: the base card has nothing to fill in.
    }

    public int getInnerLayout() {
        return mInnerLayout;
    }

    public void addCardHeader(CardHeader cardHeader) {
        mCardHeader = cardHeader;
    }

    public CardHeader getCardHeader() {
        return mCardHeader;
    }

    public void addCardExpand(CardExpand cardExpand) {
        mCardExpand = cardExpand;
    }

    public CardExpand getCardExpand() {
        return mCardExpand;
    }

    public void setViewToClickToExpand(ViewToClickToExpand viewToClickToExpand) {
        mViewToClickToExpand = viewToClickToExpand;
    }

    public ViewToClickToExpand getViewToClickToExpand() {
        return mViewToClickToExpand;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    /**
     * Sets the expanded state; a shown card updates its expand area at once.
     */
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        if (mCardView != null) {
            mCardView.refreshExpand();
        }
    }

    public void doToogleExpand() {
        setExpanded(!mExpanded);
    }

    public void setBackgroundResourceId(int backgroundResourceId) {
        mBackgroundResourceId = backgroundResourceId;
    }

    public int getBackgroundResourceId() {
        return mBackgroundResourceId;
    }

    public void setOnClickListener(OnCardClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public OnCardClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnLongClickListener(OnLongCardClickListener onLongClickListener) {
        mOnLongClickListener = onLongClickListener;
    }

    public OnLongCardClickListener getOnLongClickListener() {
        return mOnLongClickListener;
    }

    /**
     * @return the CardView that shows this card at present, null before it is set on one
     */
    public CardView getCardView() {
        return mCardView;
    }

    public void setCardView(CardView cardView) {
        mCardView = cardView;
    }
}
