/*
 * Shows a usage tip for a tab position and tells the target fragment whether the user wants it
 * hidden from now on. newInstance stores the position, onCreate reads it back, and onCreateView
 * uses it to pick the tint and the body text. A tap on the don't-show button stores
 * "dont_show_anymore", any other tapped button stores "cancelled", and both dismiss. onDismiss
 * then sends that value through the activity's Intent, while onStart widens the window to the
 * screen width less a margin.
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

public class TipDialogFragment extends DialogFragment implements
        View.OnClickListener {

    private static final String TAG = LogUtil.makeLogTag(TipDialogFragment.class);
    private static final String ARG_POSITION = "position";
    /**
     * Any dismissal not started by a button tap keeps this default.
     */
    private String mResult = "cancelled";
    private int mPosition;

    public TipDialogFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param position The tab position the tip is shown for.
     * @return A new instance of fragment TipDialogFragment.
     */
    public static TipDialogFragment newInstance(int position) {
        TipDialogFragment fragment = new TipDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mPosition = getArguments().getInt(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        View view = inflater.inflate(R.layout.fragment_dialog_tip, container, false);

        ViewGroup styleAlertPane = (ViewGroup) view.findViewById(R.id.styleAlertPane);
        int colorRes = 0;
        int textId = 0;
        // Only positions 2 and 3 set a color and body text; 0, 1 and any other value leave both at
        // 0.
        switch (mPosition) {
            default:
            case 0:
                break;
            case 1:
                break;
            case 2:
                colorRes = R.color.tab_action;
                textId = R.string.usage_tab3_wearable_tap;
                break;
            case 3:
                colorRes = R.color.tab_background;
                textId = R.string.usage_tab4_wearable_tap;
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

        // This is the "don't show" button.
        FButton buttonDontShow = (FButton) view.findViewById(R.id.Button_dont_show);
        buttonDontShow.setOnClickListener(this);
        buttonDontShow.setButtonColor(color);

        // The header only gets a background color here; its text comes from the layout.
        TextView textViewHeader = (TextView)view.findViewById(R.id.textViewHeader);
        textViewHeader.setBackgroundColor(color);
        TextView textViewBody = (TextView)view.findViewById(R.id.textViewBody);

        textViewBody.setText(textId);

        // This is the OK button, and it reports "cancelled".
        FButton buttonOk = (FButton) view.findViewById(R.id.Button_ok);
        buttonOk.setOnClickListener(this);
        buttonOk.setButtonColor(color);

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
            // E.g. a 720 px wide screen at density 2.0 gives a 48 px margin and a 672 px wide
            // window; the height keeps the window attributes' value.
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
            // RESULT_OK is sent whatever the choice, so the caller reads the "result" extra; a
            // target fragment must be set before the dialog is shown.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, resultIntent);
        }
    }

    @Override
    public void onClick(View view) {
        // Any id other than Button_dont_show maps to "cancelled".
        switch (view.getId()) {
            case R.id.Button_dont_show:
                mResult = "dont_show_anymore";
                break;
            default:
                mResult = "cancelled";
                break;
        }
        // mResult is set first because dismissing runs onDismiss, which sends it.
        dismiss();
    }

}
