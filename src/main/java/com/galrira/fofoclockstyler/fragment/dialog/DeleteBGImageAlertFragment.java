/*
 * Asks the user to confirm a deletion in a borderless dialog and hands the answer back to the
 * fragment that opened it. newInstance stores the delete type in the arguments. onCreate turns
 * that type into a button color, a tinted pane background and an optional title, and onCreateView
 * applies them to the inflated layout. onStart widens the window, and a tap on either button sets
 * mDelete and dismisses. onDismiss then reports "delete_all", "delete_bg" or "cancelled" to the
 * target fragment through the activity's Intent.
 */
package com.galrira.fofoclockstyler.fragment.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.galrira.fofoclockstyler.R;
import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.util.Util;

import info.hoang8f.widget.FButton;

import static com.galrira.fofoclockstyler.util.LogUtil.LOGD;

public class DeleteBGImageAlertFragment extends DialogFragment implements
        View.OnClickListener {

    private static final String TAG = LogUtil.makeLogTag(DeleteBGImageAlertFragment.class);
    private static final String ARG_DELETE_TYPE = "delete_type";
    private int mDeleteType;
    private String mTitle;
    private int mButtonColor;
    private GradientDrawable mBackgroundDrawable;

    /**
     * Only onClick sets this, right before dismiss(), and onDismiss reads it; a dialog closed any
     * other way, such as by the back key, keeps false and reports "cancelled".
     */
    private Boolean mDelete = false;

    public DeleteBGImageAlertFragment() {
        LOGD(TAG, "DeleteBGImageAlertFragment()");
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param deleteType the kind of deletion to confirm
     * @return A new instance of fragment DeleteBGImageAlertFragment.
     */
    public static DeleteBGImageAlertFragment newInstance(int deleteType) {
        DeleteBGImageAlertFragment fragment = new DeleteBGImageAlertFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DELETE_TYPE, deleteType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOGD(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setRetainInstance(false);

        if (getArguments() != null) {
            // Without the argument the type falls back to 555; 555 and 999 each pick their own
            // color resource, only 999 adds a title, and any other value takes tab_block with no
            // title.
            mDeleteType = getArguments().getInt(ARG_DELETE_TYPE, 555);
            int colorRes;
            switch(mDeleteType) {
                case 555:
                    colorRes = R.color.tab_background;
                    mTitle = null;
                    break;
                case 999:
                    colorRes = R.color.tab_style;
                    mTitle = getString(R.string.delete_all_cards);
                    break;
                default:
                    colorRes = R.color.tab_block;
                    mTitle = null;
                    break;
            }
            // Both colors come from one resource: factor 1.0f for the header and buttons, 0.7f for
            // the pane background.
            mButtonColor = Util.changeColorBySaturation(getActivity(), colorRes, 1.0f);
            int background_color = Util.changeColorBySaturation(getActivity(), colorRes, 0.7f);

            // mutate() gives this drawable its own state, so setColor does not tint other
            // drawables loaded from the same resource. Without arguments this block never runs,
            // and onCreateView then sets a null pane background and color 0.
            mBackgroundDrawable = (GradientDrawable)getResources().getDrawable(R.drawable.custom_toast_background).mutate();
            if (mBackgroundDrawable != null) {
                mBackgroundDrawable.setColor(background_color);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LOGD(TAG, "onCreateView()");
        if (getDialog() != null) {
            // Both calls need a dialog, which is absent when the fragment is embedded as a plain
            // view; requestFeature has to come before the dialog's content is set, and that
            // happens after onCreateView.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        View view = inflater.inflate(R.layout.fragment_dialog_delete_alert, container, false);

        ViewGroup deleteAlertPane = (ViewGroup) view.findViewById(R.id.deleteAlertPane);
        deleteAlertPane.setBackground(mBackgroundDrawable);

        View header = view.findViewById(R.id.header);
        header.setBackgroundColor(mButtonColor);
        // With no title, the layout's own title text stays.
        if (mTitle != null) {
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(mTitle);
        }

        FButton buttonDeleteYes = (FButton) view.findViewById(R.id.Button_delete_yes);
        buttonDeleteYes.setOnClickListener(this);
        buttonDeleteYes.setButtonColor(mButtonColor);

        FButton buttonDeleteNo = (FButton) view.findViewById(R.id.Button_delete_no);
        buttonDeleteNo.setOnClickListener(this);
        buttonDeleteNo.setButtonColor(mButtonColor);

        return view;
    }

    @Override
    public void onStart() {
        LOGD(TAG, "onStart");
        super.onStart();

        if (getDialog() != null) {
            int width;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                width = size.x;
            } else {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                width = display.getWidth();
            }
            // Width is the screen width less 24dp, e.g. a 1080 px screen at density 3.0 gives 1080
            // - 72 = 1008 px; the height keeps whatever the window attributes already hold.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, getResources().getDisplayMetrics());
            width = width - margin;
            int height = getDialog().getWindow().getAttributes().height;
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LOGD(TAG, "onDismiss()");
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent resultIntent = activity.getIntent();
            String result = "cancelled";
            if (mDelete) {
                // For a confirmed deletion, type 999 maps to "delete_all" and every other type to
                // "delete_bg".
                result = mDeleteType == 999 ? "delete_all" : "delete_bg";
            }
            resultIntent.putExtra("result", result);
            // RESULT_OK is sent whatever the choice, so the caller reads the "result" extra; a
            // target fragment must be set before the dialog is shown.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, resultIntent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Button_delete_yes:
                mDelete = true;
                break;
            case R.id.Button_delete_no:
                mDelete = false;
                break;
            default:
                mDelete = false;
                break;
        }
        // The flag is set first because dismissing runs onDismiss, which reads it.
        dismiss();
    }

}
