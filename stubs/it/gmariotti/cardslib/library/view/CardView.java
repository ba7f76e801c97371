/* Stand-in for the cardslib library's CardView (it.gmariotti.cardslib), written from this project's calls: only what it calls. */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.ViewToClickToExpand;

/**
 * Shows a {@link Card}, built in code from top to bottom: the header (title, "other" button,
 * overflow button with the header's popup menu), the frame with the inflated inner layout, and
 * the expand area. The card's background resource goes on this view.
 */
public class CardView extends LinearLayout {

    private Card mCard;
    private FrameLayout mExpandLayout;

    public CardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows the card in this view, replacing whatever was shown.
     */
    public void setCard(Card card) {
        mCard = card;
        card.setCardView(this);
        build();
    }

    /**
     * Builds the views again from the card's present state.
     */
    public void refreshCard(Card card) {
        setCard(card);
    }

    /**
     * Shows or hides the expand area by the card's expanded state.
     */
    public void refreshExpand() {
        if (mExpandLayout != null) {
            mExpandLayout.setVisibility(mCard.isExpanded() ? VISIBLE : GONE);
        }
        ViewToClickToExpand viewToClickToExpand = mCard.getViewToClickToExpand();
        if (viewToClickToExpand != null && viewToClickToExpand.isHighlightView()) {
            setActivated(mCard.isExpanded());
        }
    }

    private void build() {
        removeAllViews();
        Context context = getContext();

        CardHeader header = mCard.getCardHeader();
        if (header != null) {
            addView(buildHeader(context, header),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // Inner content: the card's layout inflated into its own frame, then filled by the card.
        FrameLayout innerFrame = new FrameLayout(context);
        addView(innerFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        View innerView = null;
        if (mCard.getInnerLayout() != 0) {
            innerView = LayoutInflater.from(mCard.getContext())
                    .inflate(mCard.getInnerLayout(), innerFrame, false);
            innerFrame.addView(innerView);
        }
        mCard.setupInnerViewElements(innerFrame, innerView);

        mExpandLayout = null;
        if (mCard.getCardExpand() != null) {
            mExpandLayout = new FrameLayout(context);
            addView(mExpandLayout,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        refreshExpand();

        // After setupInnerViewElements, which may change the background resource.
        if (mCard.getBackgroundResourceId() != 0) {
            setBackgroundResource(mCard.getBackgroundResourceId());
        }

        setupListeners();
    }

    private View buildHeader(Context context, final CardHeader header) {
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);

        TextView title = new TextView(context);
        title.setText(header.getTitle());
        title.setPadding(pad, pad, pad, pad);
        row.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        if (header.isOtherButtonVisible()) {
            ImageButton other = new ImageButton(context);
            other.setImageResource(android.R.drawable.ic_menu_add);
            other.setBackground(null);
            other.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    header.getOtherButtonClickListener().onButtonItemClick(mCard, v);
                }
            });
            row.addView(other);
        }

        if (header.isButtonOverflowVisible() && header.getPopupMenu() != 0) {
            ImageButton overflow = new ImageButton(context);
            overflow.setImageResource(android.R.drawable.ic_menu_more);
            overflow.setBackground(null);
            overflow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(header, v);
                }
            });
            row.addView(overflow);
        }
        return row;
    }

    private void showPopupMenu(final CardHeader header, View anchor) {
        final Card card = mCard;
        PopupMenu popup = new PopupMenu(getContext(), anchor);
        popup.inflate(header.getPopupMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                header.getPopupMenuListener().onMenuItemClick(card, item);
                return true;
            }
        });
        popup.show();
    }

    private void setupListeners() {
        final Card card = mCard;
        final Card.OnCardClickListener clickListener = card.getOnClickListener();
        ViewToClickToExpand viewToClickToExpand = card.getViewToClickToExpand();
        if (clickListener != null) {
            // The card's own click listener takes the click.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(card, CardView.this);
                }
            });
        } else if (card.getCardExpand() != null && viewToClickToExpand != null
                && viewToClickToExpand.getCardElementUI() == ViewToClickToExpand.CardElementUI.CARD) {
            // Otherwise a click on the card toggles the expand area when the card asks for it.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    card.doToogleExpand();
                }
            });
        } else {
            // A recycled row may still carry the listener of an earlier card.
            setOnClickListener(null);
            setClickable(false);
        }

        final Card.OnLongCardClickListener longClickListener = card.getOnLongClickListener();
        if (longClickListener != null) {
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return longClickListener.onLongClick(card, CardView.this);
                }
            });
        } else {
            setOnLongClickListener(null);
            setLongClickable(false);
        }
    }
}
