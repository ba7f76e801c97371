/*
 * Shows a preview of the wearable in which the current time is drawn as a 4×4 grid of unit-block
 * images, lets the user pick the shown hour, minute and (on round models) an edge padding with
 * spinner wheels, and drives a save/edit action button. The host activity must implement
 * OnActionFragmentInteractionListener; onAttach casts it, and every method then reads the model,
 * rule, blocks, background and button state through it. onCreateView builds the views and then
 * startTimer, whose Timer thread posts two runnables to a main-thread Handler once at start and
 * then every minute to reset the wheels and redraw the block image. Results from the save dialog
 * and the tip dialog return through onActivityResult, and while resumed a local broadcast receiver
 * reports the outcome of a transfer.
 */
package com.galrira.fofoclockstyler.fragment.tab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelClickedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.galrira.fofoclockstyler.Constant;
import com.galrira.fofoclockstyler.MainActivity;
import com.galrira.fofoclockstyler.R;
import com.galrira.fofoclockstyler.fragment.dialog.SaveLoadStyleAlertFragment;
import com.galrira.fofoclockstyler.fragment.dialog.TipDialogFragment;
import com.galrira.fofoclockstyler.json.Background;
import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.util.Util;
import com.galrira.fofoclockstyler.view.WearableView;

import info.hoang8f.widget.FButton;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import static com.galrira.fofoclockstyler.util.LogUtil.LOGD;
import static com.galrira.fofoclockstyler.util.LogUtil.LOGE;

public class Tab3ActionFragment extends MyBaseFragment {

    private static final String TAG = LogUtil.makeLogTag(Tab3ActionFragment.class);
    /**
     * Padding added per item of the padding wheel, in the same units as the model width, so item
     * index i means a padding of i * 2 on each side.
     */
    private static final int PADDING_STEP = 2;

    private OnActionFragmentInteractionListener mListener;
    private WearableView mWearableView;
    private Runnable mUpdateTimeBlocksRunnable;
    private Runnable mUpdateTimeWheelsRunnable;
    private Timer mTimer;
    private Bitmap mTimeBlockBitmap;
    private WheelVerticalView mWheelHour;
    private WheelVerticalView mWheelMinute;
    private AbstractWheel mWheelPadding;
    private SparseArray<BitmapDrawable> mUnitBlockBitmapDrawableArray;
    private FButton mButtonActions;
    /**
     * -1 means no state has been set yet; getActionButtonState turns it into 1. The codes used
     * here are 1 (edit), 2 (save shown but disabled) and 3 (save enabled).
     */
    private int mActionButtonState = -1;
    /**
     * Created on the thread that builds the fragment, so runnables posted from the Timer thread
     * run there and may touch views.
     */
    private final Handler mHandler = new Handler();
    private MainActivity.WearableModelInfo mWearModelInfo;
    private ImageView mOverlay;
    /**
     * Gates openTipDialog and decides whether the dimming overlay is shown when the view is
     * rebuilt; it stays false until toggleOverlay(false) is called.
     */
    private Boolean mActionFragmentAvailable = false;

    public Tab3ActionFragment() {
        super(TAG);
    }

    public static Tab3ActionFragment newInstance() {
        return new Tab3ActionFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(TAG, activity);
        try {
            // Fails fast with a clearer message if the hosting activity does not implement the
            // listener, since every later step depends on it.
            mListener = (OnActionFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " +
                    OnActionFragmentInteractionListener.class.getSimpleName());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(TAG, savedInstanceState);
        LOGD(TAG, "onCreate");

        // The retained fragment keeps mWearModelInfo and mTimeBlockBitmap across configuration
        // changes because onCreate is not run again; only the views and the Timer are rebuilt in
        // onCreateView.
        setRetainInstance(true);

        mWearModelInfo = mListener.getMyWearableModel();
        int wh = mWearModelInfo.width;
        // A square bitmap of side equal to the model width, reused and cleared on each redraw by
        // createCurrentTimeBitmap.
        mTimeBlockBitmap = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_8888);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(TAG, savedInstanceState);

        View view = inflater.inflate(R.layout.tab_fragment_3_action, container, false);

        // Overlay
        onCreateView_addOverlay(view);
        LOGD(TAG, "onCreateView_addOverlay end");

        // Buttons
        onCreateView_addButtons(view);
        LOGD(TAG, "onCreateView_addButtons end");

        // Wheels
        onCreateView_addWheels(view);
        LOGD(TAG, "onCreateView_addWheels end");

        onCreateView_addWearableView(view);
        LOGD(TAG, "onCreateView_addWearableView end");

        // Wheels (for padding)
        if(mWearModelInfo.shapeType == MainActivity.WearableModelInfo.SHAPE_ROUND) {
            onCreateView_addPaddingWheels(view);
        }

        // Must come after the wheels and the wearable view exist, because the runnables it posts
        // read both.
        startTimer();

        LOGD(TAG, "onCreateView end");

        // The button was already drawn inside onCreateView_addButtons, so that drawing used the
        // value this field held before this line, or state 1 if it was still -1.
        mActionButtonState = mListener.getTab3SetActionButtonState();
        LOGE(TAG, "getTab3SetActionButtonState(): " + mActionButtonState);


        return view;
    }

    private void onCreateView_addWearableView(View view) {
        mWearableView = (WearableView) view.findViewById(R.id.wearableView);
        mWearableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LOGD(TAG, "WearableView clicked...");
                mListener.changeNextColoredModelImage();
            }
        });
        // Passing 0 keeps the model's current image id and just draws it.
        changeColoredModelImage(0); // init model image

        LOGD(TAG, "onCreateView_addWearableView end");
    }

    private void onCreateView_addOverlay(View view) {
        mOverlay = (ImageView) view.findViewById(R.id.overlay_action);
        int color = getResources().getColor(R.color.tab_action);
        // Keeps the RGB bits of the colour and ANDs its alpha with 0x90, so an opaque colour
        // becomes about 56 percent opaque (144 of 255).
        mOverlay.setImageDrawable(new ColorDrawable(color & 0x90ffffff));

        mOverlay.setVisibility(mActionFragmentAvailable ? View.GONE : View.VISIBLE);

        LOGD(TAG, "onCreateView_addOverlay end");
    }

    private void onCreateView_addButtons(View view) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.Button_xfer:
                        Util.lockOrientation(getActivity());
                        mListener.process_transfer();
                        break;
                    case R.id.Button_actions:
                        int actionButtonState = getActionButtonState();
                        // State 1 (edit): asks the host to switch to state 2, redraws the button,
                        // moves to the next tab and unlocks the editing tabs.
                        if (1 == actionButtonState) {
                            mListener.setActionButtonState(2);
                            // updateActionButtonView draws from this fragment's own
                            // mActionButtonState, not from the value just handed to the host.
                            updateActionButtonView(); // Set Save Icon
                            mListener.gotoNextTab();
                            /*
                             * Enable the editing tabs
                             * ==> disabled again in gotoEditStateAfterSaveOrLoad()
                             */
                            mListener.enableEditingTabs(true);
                        } else if (3 == actionButtonState) {
                            // For a style id below the length of Constant.RULES no dialog is
                            // shown; the save-as-new result is fed straight into onActivityResult
                            // with the same request code 888 the dialog would use.
                            if (mListener.getOpenedStyleId() < Constant.RULES.length) {
                                // Save as new style
                                Intent intent = new Intent();
                                intent.putExtra("result", "save_as_new");
                                onActivityResult(888, Activity.RESULT_OK, intent);
                            } else {
                                // Ask whether to overwrite or save as new
                                SaveLoadStyleAlertFragment f = SaveLoadStyleAlertFragment.newInstance(-1, 2);
                                // The dialog answers through this fragment's onActivityResult with
                                // request code 888 and a "result" extra.
                                f.setTargetFragment(Tab3ActionFragment.this, 888);
                                f.show(getActivity().getSupportFragmentManager(), null);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        Button buttonXfer = (Button) view.findViewById(R.id.Button_xfer);
        buttonXfer.setOnClickListener(onClickListener);
        mButtonActions = (FButton) view.findViewById(R.id.Button_actions);
        mButtonActions.setOnClickListener(onClickListener);
        updateActionButtonView();
    }

    private void onCreateView_addWheels(View view) {
        OnWheelScrollListener timeScrolledListener = new OnWheelScrollListener() {
            public void onScrollingStarted(AbstractWheel wheel) {
            }

            public void onScrollingFinished(AbstractWheel wheel) {
                // Redraws the block image only once a scroll has come to rest, from the wheel
                // values at that moment.
                mHandler.post(mUpdateTimeBlocksRunnable);
            }
        };
        OnWheelClickedListener timeClickedListener = new OnWheelClickedListener() {
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                int currentItem = wheel.getCurrentItem();
                // Scrolls by the distance from the centred item to the clicked one; for example
                // current 5 and clicked 8 scrolls 3 items over 100 ms.
                int items = itemIndex - currentItem;
                wheel.scroll(items, 100);
            }
        };

        // Indices 0 to 11 show hours 01 to 12, so the index is the hour minus one;
        // createCurrentTimeBitmap and mUpdateTimeWheelsRunnable both rely on this offset.
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(getActivity(), 1, 12, "%02d");
        hourAdapter.setItemResource(R.layout.wheel_text_centered);
        hourAdapter.setItemTextResource(R.id.text);
        mWheelHour = (WheelVerticalView) view.findViewById(R.id.wheel_hour);
        mWheelHour.setCyclic(true);
        mWheelHour.setViewAdapter(hourAdapter);
        mWheelHour.addScrollingListener(timeScrolledListener);
        mWheelHour.addClickingListener(timeClickedListener);

        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(getActivity(), 0, 59, "%02d");
        minuteAdapter.setItemResource(R.layout.wheel_text_centered);
        minuteAdapter.setItemTextResource(R.id.text);
        mWheelMinute = (WheelVerticalView) view.findViewById(R.id.wheel_minute);
        mWheelMinute.setCyclic(true);
        mWheelMinute.setViewAdapter(minuteAdapter);
        mWheelMinute.addScrollingListener(timeScrolledListener);
        mWheelMinute.addClickingListener(timeClickedListener);
    }

    /**
     * Only called for round models, so mWheelPadding stays null on other shapes and padding counts
     * as 0 there.
     */
    private void onCreateView_addPaddingWheels(View view) {
        View viewText = view.findViewById(R.id.text_padding);
        viewText.setVisibility(View.VISIBLE);
        mWheelPadding = (AbstractWheel) view.findViewById(R.id.wheel_padding);
        mWheelPadding.setVisibility(View.VISIBLE);
        OnWheelScrollListener paddingScrolledListener = new OnWheelScrollListener() {
            public void onScrollingStarted(AbstractWheel wheel) {
            }

            public void onScrollingFinished(AbstractWheel wheel) {
                // Stores the chosen padding with the host (item index times 2) before redrawing,
                // so the host and the preview agree.
                mListener.setModelPadding(wheel.getCurrentItem() * PADDING_STEP);
                mHandler.post(mUpdateTimeBlocksRunnable);
            }
        };
        OnWheelClickedListener paddingClickedListener = new OnWheelClickedListener() {
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                int currentItem = wheel.getCurrentItem();
                int items = itemIndex - currentItem;
                wheel.scroll(items, 100);
                mListener.setModelPadding(wheel.getCurrentItem() * PADDING_STEP);
                mHandler.post(mUpdateTimeBlocksRunnable);
            }
        };
        double sqrt2 = Math.sqrt(2);
        // Largest item count for the padding wheel; for width 320 this is floor(320 × 0.41421 /
        // 5.65685) = floor(23.43) = 23.
        int maxPadding = (int) Math.floor(mWearModelInfo.width * (sqrt2 - 1) / (4 * sqrt2));
        // The adapter offers maxPadding + 1 items, and item i shows and means the value i × 2.
        NumericalStepWheelAdapter numberAdapter = new NumericalStepWheelAdapter(getActivity(), 0, maxPadding, "%02d");
        numberAdapter.setItemResource(R.layout.wheel_text_centered);
        numberAdapter.setItemTextResource(R.id.text);
        mWheelPadding.setCyclic(true);
        mWheelPadding.setViewAdapter(numberAdapter);
        mWheelPadding.addScrollingListener(paddingScrolledListener);
        mWheelPadding.addClickingListener(paddingClickedListener);

        int modelPadding = mListener.getModelPadding();

        LOGE(TAG, "wheel padding=" + modelPadding + "," + PADDING_STEP);
        // -1 from the host means no padding is stored, and the wheel is left at its first item;
        // otherwise integer division maps the value to an item, for example 7 gives item 3.
        if (modelPadding != -1)
            mWheelPadding.setCurrentItem(
                    modelPadding / PADDING_STEP);
    }

    /**
     * Lets the host move the padding wheel; ignored for -1 or when the model has no padding wheel.
     */
    public void setPadding(int padding) {
        if (padding != -1 && mWheelPadding != null)
            mWheelPadding.setCurrentItem(padding / PADDING_STEP);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView(TAG);

        // Stops the minute updates while no view exists; a fresh Timer is created by the next
        // onCreateView.
        if (mTimer != null) {
            mTimer.cancel();
            LOGD(TAG, "Timer cancelled.");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOGE(TAG, "onDestroy()");
    }

    @Override
    public void onResume() {
        super.onResume();
        LOGD(TAG, "onResume");

        // Listens for "SAP.RESULT" only while resumed; onPause unregisters the same receiver
        // instance.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mMessageReceiver,
                        new IntentFilter("SAP.RESULT"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        LOGD(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // For RESULT_OK, data must be non-null and carry a "result" string, as both dialog
            // paths here provide; "cancelled" does nothing.
            String result = data.getStringExtra("result");

            if (!result.equals("cancelled")) {
                switch (requestCode) {
                    case 888:
                        if (result.equals("overwrite")) {
                            LOGD(TAG, "RESULT_OVERWRITE");
                            mListener.overwriteOpenedStyle();
                        } else if (result.equals("save_as_new")) {
                            LOGD(TAG, "RESULT_SAVE_AS_NEW");
                            mListener.saveOpenedStyleAsNew();
                        }
                        // Reached for any non-cancelled 888 result, so the button returns to edit
                        // state even when the result was neither overwrite nor save_as_new.
                        gotoEditStateAfterSaveOrLoad();
                        break;
                    case 123456:
                        if (result.equals("dont_show_anymore")) {
                            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor edit = p.edit();

                            // Turns the tip off both in default preferences and in the host.
                            edit.putBoolean("key.usage.tab3.wearable.image", false);
                            edit.apply();
                            mListener.setShowTab3TipDialogDisable();
                        }
                        break;
                }
            }
        }
    }

    private void startTimer() {
        LOGD(TAG, "startTimer()");
        // Both runnables must exist before updateTimeByTimerThread posts them; they run later on
        // the main thread, after this method has returned.
        mUpdateTimeBlocksRunnable = new Runnable() {
            public void run() {
                if (mWearableView != null) {
                    Log.e("kkk:" + TAG, "mUpdateTimeBlocksRunnable()");
                    mWearableView.setTimeBlocks(
                            createCurrentTimeBitmap());
                }
            }
        };
        mUpdateTimeWheelsRunnable = new Runnable() {
            public void run() {
                final Calendar calendar = Calendar.getInstance();
                int hr = calendar.get(Calendar.HOUR_OF_DAY);
                // Converts the 24-hour clock to the 1 to 12 range of the hour wheel, for example
                // 15 becomes 3 (item 2) and 12 stays 12 (item 11).
                if (hr > 12) hr -= 12;
                int min = calendar.get(Calendar.MINUTE);
                mWheelHour.setCurrentItem(hr - 1);           // 0-11
                mWheelMinute.setCurrentItem(min); // 0-59
            }
        };

        updateTimeByTimerThread(); // first startup

        //
        // Calculate delay to first invocation
        //
        final Calendar calendar = Calendar.getInstance();
        int sec = calendar.get(Calendar.SECOND);
        // Delay to one second past the next minute boundary; at second 42 and millisecond 300 it
        // is 18000 + 700 = 18700 ms, after which the task repeats every 60 s.
        int delaySec = (60 - sec) * 1000;
        int ms = calendar.get(Calendar.MILLISECOND);
        int delayMs = 1000 - ms;
        long delay = delaySec + delayMs;

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            public void run() {
                // Runs on the Timer thread, so it only posts work to the main-thread Handler.
                updateTimeByTimerThread();
            }
        }, delay, 60 * 1000);
        // Runs before the posted runnables, so the unit-block array is already loaded when the
        // first redraw executes.
        updateBackgroundAndTimeBlocksOfWearableView();
    }

    /**
     * Resets the wheels to the current time and then redraws; the posting order means the redraw
     * reads the freshly set wheel values.
     */
    private void updateTimeByTimerThread() {
        mHandler.post(mUpdateTimeWheelsRunnable);
        mHandler.post(mUpdateTimeBlocksRunnable);
    }

    /**
     * Returns null when the host has no rule or no unit blocks yet, otherwise the shared
     * mTimeBlockBitmap redrawn in place, so each call overwrites the image returned by the
     * previous one.
     */
    private Bitmap createCurrentTimeBitmap() {

        Bitmap timeBlocksBitmap = null;

        LOGE("kkk:" + TAG, "createCurrentTimeBitmap()1");
        int[][] rule = mListener.getRule();
        // The empty branch leaves the result null, and setTimeBlocks receives null.
        if (rule == null || mUnitBlockBitmapDrawableArray == null)
            ;
        else {
            LOGE("kkk:" + TAG, "createCurrentTimeBitmap()2");
            mTimeBlockBitmap.eraseColor(0x00000000);
            Canvas canvas = new Canvas(mTimeBlockBitmap);

            // 0. Time
            int i = 0;
            int[] digits = new int[4];
            int hr = mWheelHour.getCurrentItem() + 1;
            int min = mWheelMinute.getCurrentItem();
            // The hour always has a leading 0 or 1; for hour item 9 (10 o'clock) and minute 35 the
            // digits are 1, 0, 3, 5.
            digits[i++] = (hr > 9) ? 1 : 0;
            digits[i++] = hr % 10;
            digits[i++] = min / 10;
            digits[i] = min % 10;

            // 1. Padding
            int padding = 0;
            if (mWheelPadding != null)
                padding = mWheelPadding.getCurrentItem() * PADDING_STEP;

            // 2. Draw 16 unit-blocks
            int wh_block = (mWearModelInfo.width - padding * 2) / 4;
            for (int x = 0; x < 4; x++) {
                // Digit x selects row rule[digit], whose first four entries are the block keys for
                // rows 0 to 3 of column x; the rule needs a row for every digit 0 to 9 and each
                // key must be present in the unit-block array.
                int[] blockNames = rule[digits[x]];
                for (int y = 0; y < 4; y++) {
                    BitmapDrawable bmd =
                            mUnitBlockBitmapDrawableArray.get(blockNames[y]);
                    float left = x * wh_block + padding;
                    // For example block x = 1, y = 2 with padding 6 and side 77 is drawn at left
                    // 83, top 160.
                    float top = y * wh_block + padding;
                    Bitmap unitBitmap = bmd.getBitmap();
                    // FILTER_BITMAP_FLAG smooths the scaling of each unit bitmap into its square.
                    Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
                    canvas.drawBitmap(
                            unitBitmap, null,
                            new RectF(left, top, left + wh_block, top + wh_block)
                            , p);
                }
            }
            LOGE("kkk:" + TAG, "TIME: " + digits[0] + digits[1] + ":" + digits[2] + digits[3]);
            timeBlocksBitmap = mTimeBlockBitmap;
        }

        return timeBlocksBitmap;
    }

    /**
     * Only refreshes the cached unit blocks and the background; the block image picks up new
     * blocks on the next run of mUpdateTimeBlocksRunnable.
     */
    public void updateBackgroundAndTimeBlocksOfWearableView() {
        LOGD(TAG, "updateBackgroundAndTimeBlocksOfWearableView()");

        // Handling time blocks
        mUnitBlockBitmapDrawableArray = mListener.getUnitBlockBitmapDrawableArray();

        LOGD(TAG, "updateBackgroundAndTimeBlocksOfWearableView(1)");

        // Handling background
        Background background = mListener.getBackground();
        // With no background from the host, the view keeps whatever background it had.
        if (background != null) {
            LOGD(TAG, "updateBackgroundAndTimeBlocksOfWearableView(2): background.getColor()=" + background.getColor());
            mWearableView.setBgColor(background.getColor());
            mWearableView.setBgBitmapAlpha(background.getAlpha());
            mWearableView.setBgBitmap(background.getDisplayingBitmap());
        }
    }

    public void updateActionButtonView() {
        LOGD(TAG, "updateActionButtonView");
        Drawable d;
        int h, w, strResId;

        strResId = R.string.save;
        d = getResources().getDrawable(R.drawable.ic_action_save);
        assert d != null;
        h = d.getIntrinsicHeight();
        w = d.getIntrinsicWidth();
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its intrinsic
        // size first.
        d.setBounds(0, 0, w, h);

        int actionButtonState = getActionButtonState();
        // Alpha and enabled are reset first so that leaving state 2 does not keep the button
        // dimmed or disabled.
        mButtonActions.setAlpha(1.0f);
        mButtonActions.setEnabled(true);
        LOGD(TAG, "updateActionButtonView: state=" + actionButtonState);

        // State 3 keeps the enabled save icon and text; state 2 shows save dimmed to half alpha
        // and disabled; any other state shows the edit icon and text.
        if (3 == actionButtonState) {
        } else if (2 == actionButtonState) {
            mButtonActions.setAlpha(0.5f);
            mButtonActions.setEnabled(false);
        } else {
            strResId = R.string.edit;
            d = getResources().getDrawable(R.drawable.ic_action_edit);
            h = d.getIntrinsicHeight();
            w = d.getIntrinsicWidth();
            d.setBounds(0, 0, w, h);
        }

        mButtonActions.setCompoundDrawables(d, null, null, null);
        mButtonActions.setText(strResId);
    }

    /**
     * Returns to edit state after a save or load: tells the host state 1, locks the editing tabs,
     * resets the preview to the current time and removes the overlay.
     */
    public void gotoEditStateAfterSaveOrLoad() {
        LOGD(TAG, "gotoEditStateAfterSaveOrLoad()");
        mListener.setActionButtonState(1); // Set Edit Icon

        // Only the text is changed here; the icon is left as it was.
        mButtonActions.setText(R.string.edit);
        mListener.enableEditingTabs(false);
        updateTimeByTimerThread();
        toggleOverlay(false);
    }

    public int getActionButtonState() {
        LOGD(TAG, "getActionButtonState() called: " + mActionButtonState);
        // Lazily turns the unset value into state 1, so callers never see -1.
        if (mActionButtonState == -1)
            mActionButtonState = 1;
        return mActionButtonState;
    }

    public void setActionButtonState(int actionButtonState) {
        this.mActionButtonState = actionButtonState;
    }

    private void changeWearableModel_org() {
        if (mWearableView != null)
            mWearableView.changeWearableModelImage(mWearModelInfo);
    }

    public void changeColoredModelImage(int resId) {
        if (mWearableView != null) {
            // 0 means keep the current image id; any other id replaces it in the shared model info
            // before redrawing.
            if (resId != 0) {
                mWearModelInfo.imageResId = resId;
            }
            mWearableView.changeWearableModelImage(mWearModelInfo);
        }
    }

    /**
     * Wheel adapter like a numeric one, but item i shows minValue + i × 2 with the given format,
     * for example item 3 with "%02d" shows "06".
     */
    private class NumericalStepWheelAdapter extends AbstractWheelTextAdapter {

        private final int minValue;
        private final int maxValue;
        private final String format;

        public NumericalStepWheelAdapter(Context context, int minValue, int maxValue, String format) {
            super(context);

            this.minValue = minValue;
            this.maxValue = maxValue;
            this.format = format;
        }

        @Override
        public CharSequence getItemText(int index) {
            CharSequence text;
            // Indices outside 0 to count − 1 yield null text.
            if (index >= 0 && index < getItemsCount()) {
                int value = minValue + index * PADDING_STEP;
                text = format != null ? String.format(format, value) : Integer.toString(value);
            } else {
                text = null;
            }
            return text;
        }

        @Override
        public int getItemsCount() {
            return maxValue - minValue + 1;
        }
    }

    /**
     * Contract the host activity must implement; the fragment reads all model, style and state
     * data through it and hands every save, transfer and navigation step back to it.
     */
    public interface OnActionFragmentInteractionListener {
        int changeNextColoredModelImage();

        int getTab3SetActionButtonState();

        MainActivity.WearableModelInfo getMyWearableModel();

        Background getBackground();

        int[][] getRule();

        SparseArray<BitmapDrawable> getUnitBlockBitmapDrawableArray();

        void setActionButtonState(int actionButtonState);

        void gotoNextTab();

        void enableEditingTabs(boolean b);

        void saveOpenedStyleAsNew();

        void overwriteOpenedStyle();

        int getOpenedStyleId();

        int getModelPadding();

        void setModelPadding(int padding);

        void process_transfer();

        void disableBlackHole();

        void playSound(int sound);

        void setShowTab3TipDialogDisable();
    }

    /**
     * true shows the overlay and marks the fragment unavailable; false hides it and makes it
     * available, which openTipDialog checks.
     */
    public void toggleOverlay(Boolean showOverlay) {
        if (showOverlay) {
            mActionFragmentAvailable = false;
            mOverlay.setVisibility(View.VISIBLE);
        } else {
            mActionFragmentAvailable = true;
            mOverlay.setVisibility(View.GONE);
        }
        LOGD(TAG, "toggleActionOverlay: mActionFragmentAvailable=" + mActionFragmentAvailable);
    }

    public void openTipDialog(int tabPosition) {
        // The tip is shown only after the overlay has been removed; its answer returns through
        // onActivityResult with code 123456.
        if (mActionFragmentAvailable) {
            TipDialogFragment f = TipDialogFragment.newInstance(tabPosition);
            f.setTargetFragment(this, 123456);
            f.show(getActivity().getSupportFragmentManager(), null);
        }

    }

    /**
     * Handles a transfer result: shows a toast from a string resource id or a raw "msg" extra,
     * with a missing "duration" passed on as an empty string.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            String duration = intent.getStringExtra("duration");
            if(duration == null) duration = "";
            int sound = intent.getIntExtra("sound", -1);
            // 1. show toast
            int msgId = intent.getIntExtra("msgId", -1);
            String msg;
            if(msgId != -1) {
                // A valid msgId takes precedence over the "msg" extra.
                msg = context.getResources().getString(msgId);
            } else {
                msg = intent.getStringExtra("msg");
            }
            if (!TextUtils.isEmpty(msg)) {
                Util.toast(getActivity(), msg, 2, duration);
            }
            // 2. update UI
            mListener.disableBlackHole();
            // Releases the orientation lock taken when the transfer button was pressed.
            Util.lockOrientation(getActivity(), false);
            // The host plays a sound only when the "sound" extra is exactly 0; a missing extra
            // reads as -1 and plays nothing.
            if(sound == 0) mListener.playSound(sound);
        }
    };
}
