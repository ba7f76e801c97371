/* Stand-in for the cardslib library's CardHeader (it.gmariotti.cardslib), written from this project's calls: only what it calls. */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import it.gmariotti.cardslib.library.internal.base.BaseCard;

/**
 * The header of a card: a title, an "other" button and an overflow button that opens a popup
 * menu.
 */
public class CardHeader extends BaseCard {

    public interface OnClickCardHeaderOtherButtonListener {
        void onButtonItemClick(Card card, View view);
    }

    public interface OnClickCardHeaderPopupMenuListener {
        void onMenuItemClick(BaseCard card, MenuItem item);
    }

    private String mTitle;
    private boolean mOtherButtonVisible;
    private OnClickCardHeaderOtherButtonListener mOtherButtonClickListener;
    private boolean mButtonOverflowVisible;
    private int mPopupMenu;
    private OnClickCardHeaderPopupMenuListener mPopupMenuListener;

    public CardHeader(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setOtherButtonVisible(boolean visible) {
        mOtherButtonVisible = visible;
    }

    public boolean isOtherButtonVisible() {
        return mOtherButtonVisible;
    }

    public void setOtherButtonClickListener(OnClickCardHeaderOtherButtonListener listener) {
        mOtherButtonClickListener = listener;
    }

    public OnClickCardHeaderOtherButtonListener getOtherButtonClickListener() {
        return mOtherButtonClickListener;
    }

    public void setButtonOverflowVisible(boolean visible) {
        mButtonOverflowVisible = visible;
    }

    public boolean isButtonOverflowVisible() {
        return mButtonOverflowVisible;
    }

    /**
     * @param menuRes  menu resource the overflow button's popup inflates
     * @param listener called with the card and the chosen item
     */
    public void setPopupMenu(int menuRes, OnClickCardHeaderPopupMenuListener listener) {
        mPopupMenu = menuRes;
        mPopupMenuListener = listener;
    }

    public int getPopupMenu() {
        return mPopupMenu;
    }

    public OnClickCardHeaderPopupMenuListener getPopupMenuListener() {
        return mPopupMenuListener;
    }
}
