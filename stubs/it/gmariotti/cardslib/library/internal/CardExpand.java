/* Stand-in for the cardslib library's CardExpand (it.gmariotti.cardslib), written from this project's calls: only what it calls. */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

import it.gmariotti.cardslib.library.internal.base.BaseCard;

/**
 * The expand area of a card. This project adds it without content; the CardView shows or hides
 * the area with the card's expanded state.
 */
public class CardExpand extends BaseCard {

    public CardExpand(Context context) {
        super(context);
    }
}
