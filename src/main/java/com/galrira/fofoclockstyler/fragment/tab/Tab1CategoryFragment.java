package com.galrira.fofoclockstyler.fragment.tab;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrira.fofoclockstyler.Constant;
import com.galrira.fofoclockstyler.R;
import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.util.Util;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Fragment to show styles by category.
 *
 */
public class Tab1CategoryFragment
        extends MyBaseFragment
        implements CardHeader.OnClickCardHeaderOtherButtonListener
                ,Card.OnCardClickListener
{
    // Nested classes
    /**
     * This interface will be implemented by host(activity or fragment) class
     * in order to communicate from this Fragment to the host.
     */
    public interface OnCategoryFragmentInteractionListener {
        /**
         * The host activity must implement this interface; onAttach throws if it does not.
         */
        public void setSelectedCategoryId(int categoryId);
        public int getSelectedCategoryId();
        public void restartStyleLoader();
        public boolean getUnderCreatingDB();
    }

    /**
     * Card for each category
     *
     */
    private class CategoryCard extends Card {
        private final int mIndex;
        private final int mImageId;
        private int mState; // 0 for normal state, 1 for shown state.

        /**
         * Constructor for a category card.
         * 
         * @param context         Context
         * @param index           Index of a category
         * @param categoryImageId Resource ID of category image
         * @param state           0 for normal(unshown) state, 1 for current state shown
         */
        public CategoryCard(Context context,
                             int index,
                             int categoryImageId,
                             int state) {
            
            // Call super constructor
            super(context, R.layout.category_card_inner_content);

            mIndex = index;
            mImageId = categoryImageId;
            mState = state;
        }

        @Override
        public void setupInnerViewElements(ViewGroup parent, View view) {
            super.setupInnerViewElements(parent, view);

            if (view != null) {
                // Retrieve elements

                // Image
                ImageView cardImageView = (ImageView) view.findViewById(R.id.category_card_image);
                cardImageView.setImageResource(mImageId);

                int bgColor;
                // The state picks both the card's background selector and its image background
                // color.
                if (mState == 1) { // Current state
                    setBackgroundResourceId(R.drawable.card_category_selected_selector);
                    bgColor = Tab1CategoryFragment.this.getResources().getColor(R.color.tab_category);
                } else { // Normal state
                    setBackgroundResourceId(R.drawable.card_category_selector);
                    bgColor = Tab1CategoryFragment.this.getResources().getColor(R.color.category_card_image_background);
                }
                cardImageView.setBackgroundColor(bgColor);
            }
        }

        public void setState(int state){
            mState = state;
        }
        public int getIndex(){
            return mIndex;
        }
    }

    // Constants
    // TAG for debug log.
    private static final String TAG = LogUtil.makeLogTag(Tab1CategoryFragment.class);

    // ARG_COUNT_OF_STYLE for saveInstanceState() and onCreate()
    private static final String ARG_COUNT_OF_STYLE = "count_of_style";

    // Indexes into each row of Constant.CATEGORY_RES_IDS
    private static final int INDEX_TITLE = 0;
    /**
     * Each row of Constant.CATEGORY_RES_IDS is {title string resource, image drawable resource,
     * CardView view id}. The row index is also the category id.
     */
    private static final int INDEX_IMAGE = 1;
    private static final int INDEX_VIEW = 2;

    // Members
    // Interface listener
    private OnCategoryFragmentInteractionListener mListener;

    // Card array
    private final List<CategoryCard> mCardArray = new ArrayList<>();

    // Old clicked card.
    private CategoryCard mOldCard;

    // Array for count of style.
    private int[] mCountOfStyleArray;

    // Overlay when creating DB is inprogress
    private ImageView mOverlay;

    /**
     * Factory method
     * Use the {@link Tab1CategoryFragment#newInstance} factory method to
     * create an instance of this fragment.
     * 
     * @return A new instance of fragment Tab1CategoryFragment.
     */

    public Tab1CategoryFragment() {
        // Logs construction under this class's tag. The framework needs this public no-argument
        // constructor to re-create the fragment.
        super(TAG);
    }
    public static Tab1CategoryFragment newInstance() {
        return new Tab1CategoryFragment();
    }

    // Overrides around Activity create/destroy (init/release) process

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(TAG, activity);
        
        // If the listener is implemented in the host class,
        // this Fragment can communicate with the host.
        try {
            // The cast failure is rethrown with a message naming the host and the required
            // interface.
            mListener = (OnCategoryFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " +
                                         OnCategoryFragmentInteractionListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(TAG, savedInstanceState);

        if (savedInstanceState != null) {
            // This restores the cached counts so a re-created fragment does not reread
            // preferences. The value may be null, and then getCountOfStyle rebuilds the cache
            // lazily.
            mCountOfStyleArray = savedInstanceState.getIntArray(ARG_COUNT_OF_STYLE);
        }

        // The instance is not retained, so it is destroyed and re-created on configuration change.
        // That is why the counts go through onSaveInstanceState.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inherits super
        super.onCreateView(TAG, savedInstanceState);
        
        View RetView = inflater.inflate(R.layout.tab_fragment_1_category, container, false);
        
        Context context = getActivity();

        // Overlay
        onCreateView_addOverlay(RetView);

        // Create cards
        int selectedCategory = mListener.getSelectedCategoryId();
        // onCreateView can run again on the same instance. Clearing the list keeps exactly one
        // card per category in index order, which is what mCardArray.get(i) in
        // invalidateCountOfStyle expects.
        mCardArray.clear();
        for(int i = 0; i < Constant.CATEGORY_RES_IDS.length; i ++) {
            int[] idArray = Constant.CATEGORY_RES_IDS[i];           

            // Create a CardHeader for top
            CardHeader header = new CardHeader(context);
            
            // Get count of styles
            int countOfStyleInCategory = getCountOfStyle(i, false);
            
            // Set title with number of count of styles
            header.setTitle(getString(idArray[INDEX_TITLE]) + " (" + countOfStyleInCategory + ")");
            
            // Set no buttons.
            header.setOtherButtonVisible(false);
            header.setOtherButtonClickListener(this);

            // A category id is compared to the row index, so ids and rows must stay aligned.
            boolean isCurrentCategory = (selectedCategory == i);
            // Create a CategoryCard
            CategoryCard card = 
                new CategoryCard(context,
                                  i,
                                  idArray[INDEX_IMAGE],
                                  isCurrentCategory?1:0); // Current state.
            if(isCurrentCategory){
                // mOldCard records the selected card so that onClick can return it to normal
                // state.
                mOldCard = card;
                mOldCard.setBackgroundResourceId(R.drawable.card_category_selected_selector);
            }
            card.setOnClickListener(this);
            card.addCardHeader(header);

            // Set cardView
            CardView cardView = (CardView)RetView.findViewById(idArray[INDEX_VIEW]);
            cardView.setCard(card);

            // Register the CategoryCard to Array for invalidation purpose.
            mCardArray.add(i, card);
        }

        return RetView;
    }
    private void onCreateView_addOverlay(View view) {
        mOverlay = (ImageView) view.findViewById(R.id.overlay_category);

        // Semi-transparent color
        int overlayColor = getResources().getColor(R.color.tab_category);
        // The AND keeps the RGB of tab_category and masks the alpha with 0x90. For example, an
        // opaque alpha 0xFF becomes 0x90, about 56% opacity. An alpha of 0x7F would become 0x10.
        overlayColor = overlayColor & 0x90FFFFFF;
        mOverlay.setImageDrawable(new ColorDrawable(overlayColor));
    }


    // Overrides for finalization process of destroying Activity.
    
	@Override
    public void onDestroyView() {
        super.onDestroyView(TAG);
        // Count changes reach this fragment only while its view is shown (the pager's off-screen
        // pages are unregistered), so the next view reads the counts from preferences again.
        mCountOfStyleArray = null;
    }

    /**
     * Override of saveInstanceState method.
     * Store instance states.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(TAG, outState);
        // This may store null if no count was ever read. Restoring null simply re-creates the
        // cache.
        outState.putIntArray(ARG_COUNT_OF_STYLE, mCountOfStyleArray);
    }

    // Overrides for listeners
    
    /**
     * Override of OnClickCardHeaderOtherButtonListener.onButtonItemClick()
     */
    @Override
    public void onButtonItemClick(Card card, View view) {
        LogUtil.LOGV(TAG, "onButtonItemClick()");

        // No process.
    }

    @Override
    public void onClick(Card card, View view) {
        // We just want to process while not creating DB
        if (!mListener.getUnderCreatingDB()) {

            // Only CategoryCard instances register this fragment as their click listener, so the
            // cast holds.
            CategoryCard thisCard = (CategoryCard) card;
            CardView cv = (CardView) view;

            // Clicking the already selected card does not restart the loader.
            if (thisCard != mOldCard) { // If (card==mOldCard) then nothing to do.
                thisCard.setState(1); // Card state
                cv.refreshCard(card);

                if (mOldCard != null) { // If there is oldCard
                    mOldCard.setState(0); // Old card to normal state.
                    mOldCard.getCardView().refreshCard(mOldCard);
                }

                mOldCard = thisCard; // Now this card becomes oldCard.

                // for communicating 
                mListener.setSelectedCategoryId(thisCard.getIndex());
                // The selected id is stored before the loader restarts, so a restart that reads
                // the selection sees the new category.
                mListener.restartStyleLoader();
            }
        }
    }

    /**
     * Public methods to be called from outer class
     */

    public void invalidateCountOfStyle(int categoryId, int countOfStyle, int countOfTrashStyle){
        /* invalidate count of style array in Pref*/
        Util.setCountOfStylesInCategoryFromPref(getActivity()
                                                    , categoryId
                                                    , countOfStyle
                                                    , countOfTrashStyle);

        /* Re-draw all cards */
        for(int i = 0; i < Constant.CATEGORY_RES_IDS.length; i ++) {
            int[] idArray = Constant.CATEGORY_RES_IDS[i];           
            // This requires onCreateView to have filled mCardArray; before that, get(i) throws
            // IndexOutOfBoundsException.
            CategoryCard card = mCardArray.get(i);

            // Every category is reread, not only categoryId, so the value just written to
            // preferences replaces any cached count.
            int count = getCountOfStyle(i, true); // true for forced reading
            
            CardHeader header = card.getCardHeader(); // get CardHeader to invalidate the title

            header.setTitle(getString(idArray[INDEX_TITLE]) + " (" + count + ")"); // Set new title

            card.getCardView().refreshCard(card);
        }
    }

    /**
     * Enable or disable the overlay(callable from outer class)
     * 
     * @param flgEnable true for enabling, otherwise for disabling overlay.
     */
    public void toggleActionOverlay(Boolean flgEnable) {
        // Callers may be on a worker thread, so the visibility change is posted to the UI thread.
        // The fragment must be attached and its view created, otherwise getActivity() or mOverlay
        // is null. A null flgEnable throws on unboxing.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (flgEnable) {
                    mOverlay.setVisibility(View.VISIBLE);
                } else {
                    mOverlay.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Get count of style for the inputed category with cache mechanism.
     * 
     * @param categoryId   The target category ID.
     * @param forceReading The flag whether have to refresh cache.
     * @return   Count of styles of the inputed category.
     */
    private int getCountOfStyle(int categoryId, Boolean forceReading){
        LogUtil.LOGD(TAG, "getCountOfStyle(): categoryId=" + categoryId);

        // -1 marks an entry not yet read from preferences.
        if (mCountOfStyleArray == null) {
            // Initialize
            mCountOfStyleArray = new int[Constant.CATEGORY_RES_IDS.length];
            for(int i=0; i < Constant.CATEGORY_RES_IDS.length; i++){
                mCountOfStyleArray[i] = -1;
            }
        }
        
        // categoryId must be in 0..CATEGORY_RES_IDS.length-1.
        int ret = mCountOfStyleArray[categoryId];
        
        // If value is not set, get from preferences and set
        if ((ret == -1) || forceReading) {
            // If preferences return -1, the entry stays unset and is reread on every call.
            ret = Util.getCountOfStylesInCategoryFromPref(getActivity(), categoryId);
            mCountOfStyleArray[categoryId] = ret;
        }

        return ret;
    }
}
