/* Stand-in for the cardslib library's CardCursorAdapter (it.gmariotti.cardslib), written from this project's calls: only what it calls. */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import it.gmariotti.cardslib.library.view.CardView;

/**
 * A CursorAdapter whose rows are CardViews; each row's Card comes from
 * {@link #getCardFromCursor(Cursor)}.
 */
public abstract class CardCursorAdapter extends CursorAdapter {

    /**
     * Starts without a cursor; a loader hands it one with swapCursor.
     */
    protected CardCursorAdapter(Context context) {
        super(context, null, 0);
    }

    /**
     * @return a new Card for the cursor's current row
     */
    protected abstract Card getCardFromCursor(Cursor cursor);

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new CardView(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((CardView) view).setCard(getCardFromCursor(cursor));
    }
}
