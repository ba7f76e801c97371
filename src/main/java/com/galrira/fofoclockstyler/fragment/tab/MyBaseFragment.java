/*
 * Abstract base for tab fragments that logs lifecycle events under a tag passed in by each
 * subclass. Each helper writes a debug line and then forwards to the matching Fragment callback,
 * so subclasses call these from their own overrides with their tag. The Up button takes the user
 * back to the parent activity, and other menu items get the default handling.
 */
package com.galrira.fofoclockstyler.fragment.tab;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.galrira.fofoclockstyler.util.LogUtil;

/**
 * 
 * Base Fragment for each Tab-Fragment.
 *
 */
public abstract class MyBaseFragment extends Fragment {
    // Default no argument constructor. Required for Activity restart. 
    public MyBaseFragment(){}
    
    // This constructor is used to LOG fragment construction.
    MyBaseFragment(String TAG){
        // Only logs, so fragments can still be rebuilt through the no-argument constructor.
        LogUtil.LOGD(TAG, "No argument constructor.");
    }

    void onAttach(String TAG, Activity activity){
        LogUtil.LOGD(TAG, "onAttach()");
        super.onAttach(activity);
    }

    void onCreate(String TAG, Bundle savedInstanceState){
        LogUtil.LOGD(TAG, "onCreate(), savedInstanceState=" + savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Only logs and never calls super, so the subclass inflates and returns its own view.
     */
    void onCreateView(String TAG, Bundle savedInstanceState) {
        LogUtil.LOGD(TAG, "onCreateView(), savedInstanceState=" + savedInstanceState);
    }

    void onViewStateRestored(String TAG, Bundle inState) {
        LogUtil.LOGD(TAG, "onViewStateRestored(), inState=" + inState);
        super.onViewStateRestored(inState);
    }

    void onSaveInstanceState(String TAG, Bundle outState) {
        LogUtil.LOGD(TAG, "onSaveInstanceState(), outState=" + outState);
        super.onSaveInstanceState(outState);
    }

    void onDestroyView(String TAG) {
        LogUtil.LOGD(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet;

        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Up button. 
                NavUtils.navigateUpFromSameTask(getActivity());
                // Returning true marks the Up press as handled.
                bRet = true;
                break;

            default:
                // Any other item falls back to the default Fragment handling.
                bRet = super.onOptionsItemSelected(item);
        }
        return bRet;
    }
}
