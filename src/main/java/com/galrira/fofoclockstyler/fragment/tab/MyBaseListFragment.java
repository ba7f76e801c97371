package com.galrira.fofoclockstyler.fragment.tab;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.galrira.fofoclockstyler.R;

/**
 * Base of the tab fragments that show a list which is loaded in the background. Until the list
 * is ready a progress view stands in its place.
 */
public abstract class MyBaseListFragment extends MyBaseFragment {
    private View mListView;
    private View mProgressView;

    public MyBaseListFragment() {
    }

    MyBaseListFragment(String TAG) {
        super(TAG);
    }

    /**
     * Finds the list and the progress view in the fragment's inflated layout.
     */
    protected void setupListFragment(View root) {
        mListView = root.findViewById(R.id.carddemo_list_cursor);
        mProgressView = root.findViewById(R.id.list_progress);
    }

    /**
     * Hides the list and shows the progress view, fading when animate is true.
     */
    protected void hideList(boolean animate) {
        switchViews(mProgressView, mListView, animate);
    }

    /**
     * Shows the loaded list in place of the progress view.
     */
    protected void displayList() {
        switchViews(mListView, mProgressView, true);
    }

    private void switchViews(View shown, View hidden, boolean animate) {
        if (animate && getActivity() != null) {
            shown.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            hidden.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
        }
        shown.setVisibility(View.VISIBLE);
        hidden.setVisibility(View.GONE);
    }
}
