/* Stand-in for the cardslib library's BaseCard (it.gmariotti.cardslib), written from this project's calls: only what it calls. */
package it.gmariotti.cardslib.library.internal.base;

import android.content.Context;

/**
 * Common base of a card and its parts; it keeps the context they were made with.
 */
public abstract class BaseCard {

    private final Context mContext;

    protected BaseCard(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
