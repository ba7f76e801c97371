/*
 * Shows a choice when a style is loaded or saved, and sends that choice plus the style id back to
 * the target fragment. newInstance packs the style id and alert type into the arguments, and
 * onCreate copies them out. onCreateView uses the type to choose colors, header and body text, and
 * whether the discard button shows. Each button tap stores a result string and dismisses, and
 * onDismiss puts that string and the style id into the activity's Intent. onStart widens the
 * window to the screen width less a margin.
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

public class SaveLoadStyleAlertFragment extends DialogFragment implements
        View.OnClickListener {

    private static final String TAG = LogUtil.makeLogTag(SaveLoadStyleAlertFragment.class);
    private static final String ARG_ALERT_TYPE = "alert";
    /**
     * Stays "cancelled" unless a button is tapped, so a dialog closed by other means reports
     * "cancelled".
     */
    private String mResult = "cancelled";
    /**
     * Never used to build the view; it only goes back out under "style_id" in onDismiss.
     */
    private int mStyleId;
    private int mAlertType;

    public SaveLoadStyleAlertFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param styleId The id of this style.
     * @return A new instance of fragment SaveLoadStyleAlertFragment.
     */
    public static SaveLoadStyleAlertFragment newInstance(int styleId, int alertType) {
        SaveLoadStyleAlertFragment fragment = new SaveLoadStyleAlertFragment();
        Bundle args = new Bundle();
        args.putInt("style_id", styleId);
        args.putInt(ARG_ALERT_TYPE, alertType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing key reads as 0.
            mStyleId = getArguments().getInt("style_id");
            mAlertType = getArguments().getInt(ARG_ALERT_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        View view = inflater.inflate(R.layout.fragment_dialog_style_alert, container, false);

        ViewGroup styleAlertPane = (ViewGroup) view.findViewById(R.id.styleAlertPane);
        int colorRes = 0;
        // Every type other than 1 and 2 falls into the case 0 branch and leaves colorRes at 0.
        switch (mAlertType) {
            default:
            case 0:
                break;
            case 1:
                colorRes = R.color.tab_style;
                break;
            case 2:
                colorRes = R.color.tab_action;
                break;
        }
        // One resource gives the full color for header and buttons and, through the 0.7f factor,
        // the pane background.
        int color = getResources().getColor(colorRes);
        int background_color = Util.changeColorBySaturation(getActivity(), colorRes, 0.7f);

        GradientDrawable bg = (GradientDrawable)getResources().getDrawable(R.drawable.custom_toast_style);
        if (bg != null) {
            bg.setColor(background_color);
            styleAlertPane.setBackground(bg);
        }

        FButton buttonDiscard = (FButton) view.findViewById(R.id.Button_discard);
        buttonDiscard.setButtonColor(color);

        TextView textViewHeader = (TextView)view.findViewById(R.id.textViewHeader);
        textViewHeader.setBackgroundColor(color);
        TextView textViewBody = (TextView)view.findViewById(R.id.textViewBody);

        int headerTextId = -1;
        int bodyTextId = -1;
        // Type 1 wires the discard button and uses the under-editing texts; type 2 hides it with
        // GONE, leaving only overwrite and save-as-new, and uses the under-saving texts.
        if (mAlertType == 1) {
            buttonDiscard.setOnClickListener(this);
            headerTextId = R.string.under_editing;
            bodyTextId = R.string.do_before_loading;
        } else if (mAlertType == 2) {
            buttonDiscard.setVisibility(View.GONE);
            headerTextId = R.string.under_saving;
            bodyTextId = R.string.do_before_saving;
        }
        textViewHeader.setText(headerTextId);
        textViewBody.setText(bodyTextId);

        // Overwrite and save-as-new are wired for every type, unlike discard.
        FButton buttonOverwrite = (FButton) view.findViewById(R.id.Button_overwrite);
        buttonOverwrite.setOnClickListener(this);
        buttonOverwrite.setButtonColor(color);

        FButton buttonSaveAsNew = (FButton) view.findViewById(R.id.Button_save_as_new);
        buttonSaveAsNew.setOnClickListener(this);
        buttonSaveAsNew.setButtonColor(color);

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
            // E.g. a 1440 px wide screen at density 4.0 gives a 96 px margin and a 1344 px wide
            // window; the height is left as the window attributes have it.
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
            resultIntent.putExtra("result", mResult);
            resultIntent.putExtra("style_id", mStyleId);
            // RESULT_OK is sent whatever the choice; the "result" extra carries "save_as_new",
            // "overwrite", "just_load" or "cancelled", and a target fragment must be set before
            // showing.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, resultIntent);
        }
    }

    @Override
    public void onClick(View view) {
        // A view id matching none of the three cases leaves mResult as it was.
        switch (view.getId()) {
            case R.id.Button_save_as_new:
                mResult = "save_as_new";
                break;
            case R.id.Button_overwrite:
                mResult = "overwrite";
                break;
            case R.id.Button_discard:
                mResult = "just_load";
                break;
        }
        // mResult is set first because dismissing runs onDismiss, which sends it.
        dismiss();
    }

}
