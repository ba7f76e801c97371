/*
 * Shows a square, gW-wide view that builds the date (top row), a strip of weekday blocks and the
 * 12-hour time (lower half) out of rounded dots, adding one dot per frame to a cached bitmap.
 * onCreate sizes the square from intent extras, reads the colour theme counter from preferences
 * and creates FullTimeClockView; each click advances and stores the counter and restarts the
 * drawing. The view's initialize() reads the calendar, lays out every dot and picks one of five
 * orders in which the dots appear. onDraw then draws the next element and posts a delayed message
 * through UpdateTimeHandler, whose invalidate() leads to the next onDraw, until every dot and
 * weekday block is drawn. Pausing finishes the activity.
 */
package com.galrira.fofoclockstyler.activity;

import static com.galrira.fofoclockstyler.util.LogUtil.LOGD;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.galrira.fofoclockstyler.Constant;
import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.util.Util;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class DateTimeActivity extends Activity {
    private static final String TAG = LogUtil.makeLogTag(DateTimeActivity.class);

    private static final String PREF_NAME = "DateTimeActivity";
    /**
     * The theme counter is kept under this key in its own private preferences file; it only grows,
     * and the view uses its remainder mod 2.
     */
    private static final String PREF_KEY = "colorTheme";

    /**
     * gBW is a quarter of the width left after padding: for gW 320 it is 80 on a square screen and
     * 57 on a round one.
     */
    private int gW, // global width
            gBW; // dot block width
    /**
     * Not reduced here; the view takes colorTheme % 2 to pick rows of RAINBOW and COLOR_ARRAY.
     */
    private int colorTheme;
    private SharedPreferences pref;

    /**
     * Inset applied on round screens so the content fits inside the circle.
     */
    private int mPadding;

    /**
     * Colors of the weekday blocks, one per block, for each color theme.
     */
    private static final int RAINBOW[][] = {
            {
                    -11382190, -11382190,
                    -9539986, -7895161,
                    -5855578, -4342339,
                    -2829100, -1315861
            },
            {
                    -65536, -65536,
                    -33024, -256,
                    -16711936, -16711681,
                    -16776961, -7667457
            }
    };

    /**
     * Color blocks for Year, Month, Day, Hour, Minute, and full clock background.
     */
    private static final int COLOR_ARRAY[][] = {
            {
                    -5723992,
                    -5723992,
                    -5723992,
                    -5723992,
                    -5723992,
                    -16777216, // background if it's day
                    -16777216, // background if it's night
            },
            {
                    -33024,
                    -16711936,
                    -7667457,
                    -33024,
                    -16711681,
                    -6619393, // background if it's day
                    -16777216, // background if it's night
            }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOGD(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        gW = getIntent().getIntExtra("gW", 320);
        boolean isRound = getIntent().getBooleanExtra("isRound",
                false);
        mPadding = 0;
        if (isRound) {
            // The round-screen inset is twice floor(gW·(√2−1)/(4√2)): for gW 320 that is
            // floor(23.43) = 23, doubled to 46, leaving 228 px across.
            mPadding = (int) Math.floor(gW * (Math.sqrt(2) - 1)
                    / (4 * Math.sqrt(2)));
            mPadding *= 2;
        }
        // Four blocks span the inner width; the date row puts two digits in each block and the
        // time row one.
        gBW = (gW - mPadding * 2) / 4;

        pref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // 0 when nothing has been stored yet, which selects the first theme.
        colorTheme = pref.getInt(PREF_KEY, 0);

        // init() must run after gW, mPadding and gBW are set above, since it builds the bitmap and
        // the dot positions from them.
        FullTimeClockView view = new FullTimeClockView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                gW, gW);
        view.setLayoutParams(layoutParams);
        view.init(colorTheme);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Util.vibrate(DateTimeActivity.this);
                SharedPreferences.Editor edit = pref.edit();
                // The counter is incremented before storing, so the first click on a fresh install
                // writes 1 and shows the second theme, and the next writes 2 and returns to the
                // first.
                edit.putInt(PREF_KEY, ++colorTheme);
                edit.apply();
                // The clicked view is the FullTimeClockView this listener was set on, so the cast
                // holds.
                FullTimeClockView clockView = (FullTimeClockView) view;
                // Restarts the dot animation from a blank bitmap with the new colours and the
                // current time.
                clockView.switchColorTheme(colorTheme);
            }
        });
        // No long press action
        view.setOnLongClickListener(null);

        setContentView(view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LOGD(TAG, "onPause()");
        // Leaving the screen closes the activity, so a later launch builds a new instance that
        // reads the time again.
        finish();
    }

    class FullTimeClockView extends View {
        /**
         * Indices into a COLOR_ARRAY row: five digit-group colours, then the day and night
         * backgrounds.
         */
        public static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3,
                MINUTE = 4;
        public static final int FULL_CLOCK_BG_DAY = 5, FULL_CLOCK_BG_NIGHT = 6;
        public static final int RADIUS_YEAR = 3, RADIUS_HOUR = 10,
                RADIUS_WEEKDAY = 5;
        /**
         * Each dot is drawn PADDING px inside its cell on every side (onDraw subtracts 4 from the
         * width), leaving a gap between neighbours.
         */
        public static final int PADDING = 2; // padding for the Dot...
        /**
         * Tags an entry of mDotIndexArray as belonging to mDotArr2; smaller entries index
         * mDotArr1, so the date row must have fewer than 1000 dots.
         */
        private static final int ARRAY2_INDEX = 1000;

        /**
         * Hours 7 through 18 inclusive use the day background; all other hours use the night one.
         */
        public static final int NIGHT_START = 18, NIGHT_END = 7;
        /**
         * Brightness percent lost per digit within a group: date digits get 100, 75, 50, 25, time
         * digits 100, 50.
         */
        public static final int BRIGHT_PERCENT_YEAR = 25,
                BRIGHT_PERCENT_HOUR = 50;

        /**
         * Milliseconds between frames; each frame adds one dot or one weekday block.
         */
        public static final int DRAW_DELAY = 20;
        public static final int MSG_DRAW = 0, MSG_REDRAW = 1;

        /**
         * x and y are the top-left corner of a layout cell in bitmap pixels and width its side;
         * radius and color shape the rounded square drawn inside it.
         */
        private class Dot {
            int x, y, width;

            int radius;
            int color;
        }

        /**
         * Created when the view is constructed, so it posts to the looper of the thread that
         * builds the view in onCreate.
         */
        final Handler mUpdateTimeHandler = new UpdateTimeHandler(this);

        Canvas mCacheCanvas;
        /**
         * Accumulates drawing across frames; onDraw copies it to the screen every time, so earlier
         * dots stay visible without being redrawn.
         */
        Bitmap mCache;
        /**
         * Position of the next entry of mDotIndexArray to draw; initialize() resets it to 0.
         */
        int mDotIndex;
        Dot[] mDotArr1, mDotArr2;
        Dot mWeekday;
        /**
         * mWeekday_i is the next weekday block to draw (0 to 7); mWeekday_today is the day of week
         * with Sunday as 0.
         */
        int mWeekday_i, mWeekday_today;
        int mDrawDirection;
        /**
         * Drawing order: each entry is an index into mDotArr1, or ARRAY2_INDEX plus an index into
         * mDotArr2.
         */
        int[] mDotIndexArray;
        Paint mPaintWeekday, mPaintToday, mPaintDot;
        int[] mWeekday_RAINBOW;
        int[] mColorArray;

        /**
         * The last date and time strings; the dot arrays are reallocated only when these change.
         */
        String mStr0, mStr1;

        boolean mIsAfternoon;
        int mBgColor;

        /**
         * Reused for each dot so that onDraw allocates no rectangle per frame.
         */
        RectF mDotPos;

        int mColorTheme;

        /**
         * Called through UpdateTimeHandler; MSG_DRAW requests the next onDraw, other codes do
         * nothing.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DRAW:
                    invalidate();
                    break;
            }
        }

        public FullTimeClockView(Context context) {
            super(context);
        }

        public void init(int colorTheme) {
            mColorTheme = colorTheme;
            initialize();
        }

        /**
         * Reads the clock once and returns the date digits and the time digits. It also sets the
         * weekday, background, afternoon flag and drawing order, clears the bitmap and resizes the
         * dot arrays, so mColorArray and mCache must be set before it runs.
         */
        private String[] initCalendarVariables() {

            String[] retStr = new String[2];

            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, hence the +1.
            String month = addZero(calendar.get(Calendar.MONTH) + 1);
            String day = addZero(calendar.get(Calendar.DAY_OF_MONTH));
            // The minute becomes the last two digits of retStr[1].
            String minute = addZero(calendar.get(Calendar.MINUTE));

            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this yields 0 to 6.
            mWeekday_today = calendar.get(Calendar.DAY_OF_WEEK) - 1;

            byte bgColorIndex;
            int hour24 = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour24 <= NIGHT_START && hour24 >= NIGHT_END) {
                bgColorIndex = FULL_CLOCK_BG_DAY;
            } else {
                bgColorIndex = FULL_CLOCK_BG_NIGHT;
            }

            mBgColor = mColorArray[bgColorIndex];
            // Wipes everything drawn so far, so each initialize() starts the animation on an empty
            // background.
            mCache.eraseColor(mBgColor);

            // Milliseconds since the epoch modulo 5, giving 0 to 4 for any current time; 4 falls
            // to the default case in initialize().
            mDrawDirection = (int) (calendar.getTimeInMillis() % 5);

            mIsAfternoon = false;
            // Noon and later count as afternoon, which moves today's marker to the lower square of
            // its block.
            if (hour24 > 11) {
                mIsAfternoon = true;
            }
            // Hours 13 to 23 become 1 to 11; 12 stays 12 and midnight stays 0, shown as 00.
            if (hour24 > 12) {
                hour24 -= 12;
            }
            // With a four-digit year, year, month and day fill digits 0–3, 4–5 and 6–7, which the
            // colour switches in initializeDotArray rely on.
            retStr[0] = Integer.toString(year) + month + day;
            // At 14:05 this gives 0205.
            retStr[1] = addZero(hour24) + minute;

            String str;
            str = retStr[0];
            // The same string has the same digits and so the same dot count, so an unchanged
            // string keeps its array, which is then refilled.
            if (!str.equals(mStr0)) {
                mStr0 = str;
                int len = 0;
                for (int i = 0; i < str.length(); i++) {
                    int numberValue = Character.getNumericValue(str.charAt(i));
                    // Each DIGITS entry lists the cells of one digit glyph, so the sum is the
                    // number of dots the string needs.
                    len += Constant.DIGITS[numberValue].length;
                }
                mDotArr1 = new Dot[len];
            }
            str = retStr[1];
            if (!str.equals(mStr1)) {
                mStr1 = str;
                int len = 0;
                for (int i = 0; i < str.length(); i++) {
                    int numberValue = Character.getNumericValue(str.charAt(i));
                    len += Constant.DIGITS[numberValue].length;
                }
                mDotArr2 = new Dot[len];
            }

            return retStr;
        }

        /**
         * Fills mDotArr1 and mDotArr2 with one Dot per glyph cell in string order, the date in the
         * top row and the time in the lower half.
         */
        private void initializeDotArray(String[] strs) {
            int brightPercent, radius, color;
            Dot[] dotArr;
            for (int istr = 0; istr < strs.length; istr++) {
                String time = strs[istr];

                if (istr == 0) {
                    dotArr = mDotArr1;
                    brightPercent = BRIGHT_PERCENT_YEAR;
                } else {
                    dotArr = mDotArr2;
                    brightPercent = BRIGHT_PERCENT_HOUR;
                }

                int dotArrIndex = 0;
                color = 0;
                int x = 0, y = 0, cellSize = 0, currentBrightPercent = 0;
                for (int i = 0; i < time.length(); i++) {
                    if (istr == 0) {
                        // Indices 0, 4 and 6 start year, month and day, each with its own colour
                        // at full brightness.
                        switch (i) {
                            case 0:
                                color = mColorArray[YEAR];
                                currentBrightPercent = 100;
                                break;
                            case 4:
                                color = mColorArray[MONTH];
                                currentBrightPercent = 100;
                                break;
                            case 6:
                                color = mColorArray[DAY];
                                currentBrightPercent = 100;
                                break;
                            default:
                                break;
                        }
                        // Date digits are half a block wide: with gBW 80 and no padding, digit 5
                        // sits at x 200 with 20 px cells.
                        x = mPadding + gBW * i / 2;
                        y = mPadding;
                        cellSize = gBW / 4;
                        radius = RADIUS_YEAR;
                    } else {
                        switch (i) {
                            case 0:
                                color = mColorArray[HOUR];
                                currentBrightPercent = 100;
                                break;
                            case 2:
                                color = mColorArray[MINUTE];
                                currentBrightPercent = 100;
                                break;
                            default:
                                break;
                        }
                        // Time digits get a whole block each: digit 3 sits at x 240, y 160 with 40
                        // px cells when gW is 320 and nothing is inset.
                        x = mPadding + gBW * i;
                        y = gW / 2;
                        cellSize = gBW / 2;
                        radius = RADIUS_HOUR;
                    }
                    // Computed once per digit, so all dots of one digit share a colour.
                    int digitColor = Util.increaseBrightness2(color,
                            currentBrightPercent);
                    int len = Constant.DIGITS[Character.getNumericValue(time
                            .charAt(i))].length;
                    for (int j = 0; j < len; j++) {
                        Dot dot = new Dot();
                        // Glyph cell coordinates [column, row] are scaled by cellSize and offset
                        // by the digit's origin.
                        dot.x = x
                                + Constant.DIGITS[Character.getNumericValue(time
                                .charAt(i))][j][0] * cellSize;
                        dot.y = y
                                + Constant.DIGITS[Character.getNumericValue(time
                                .charAt(i))][j][1] * cellSize;
                        dot.width = cellSize;
                        dot.color = digitColor;
                        dot.radius = radius;
                        dotArr[dotArrIndex++] = dot;
                    }
                    // The next digit of the same group is fainter; a group's first digit resets
                    // this to 100.
                    currentBrightPercent -= brightPercent;
                }
            }
        }

        /**
         * Order 0: all date dots front to back, then all time dots.
         */
        private void doArr1ToArr2() {
            int index = 0;
            for (int k = 0; k < mDotArr1.length; k++) {
                mDotIndexArray[index++] = k;
            }
            for (int k = 0; k < mDotArr2.length; k++) {
                mDotIndexArray[index++] = k + ARRAY2_INDEX;
            }
        }

        /**
         * Order 1: time dots from last to first, then date dots from last to first.
         */
        private void doArr2ToArr1Reversely() {
            int index = 0;
            for (int k = mDotArr2.length; k > 0; k--) {
                mDotIndexArray[index++] = k - 1 + ARRAY2_INDEX;
            }
            for (int k = mDotArr1.length; k > 0; k--) {
                mDotIndexArray[index++] = k - 1;
            }
        }

        /**
         * Order 2: one date dot and one time dot in turn, date first; when one side runs out, the
         * other fills every later step. j walks mDotArr1 and i walks mDotArr2. With three date
         * dots and one time dot the order is d0, t0, d1, d2. The loop stops once both sides have
         * found themselves exhausted, after exactly every dot is written.
         */
        private void doArr1AndArr2() {
            int index = 0;
            int i = 0, j = 0;
            boolean arr1Done = false, arr2Done = false;
            for (int k = 0; true; k++) {
                if (arr2Done || k % 2 == 0) {
                    if (j < mDotArr1.length) {
                        mDotIndexArray[index++] = j;
                        j++;
                    } else {
                        arr1Done = true;
                    }
                }
                if (arr1Done || k % 2 == 1) {
                    if (i < mDotArr2.length) {
                        mDotIndexArray[index++] = i + ARRAY2_INDEX;
                        i++;
                    } else {
                        arr2Done = true;
                    }
                }
                if (arr1Done && arr2Done) {
                    break;
                }
            }
        }

        /**
         * Order 3: the same alternation, run from the last dot of each array backwards.
         */
        private void doArr1AndArr2Reversely() {
            int index = 0;
            int i = mDotArr1.length, j = mDotArr2.length;
            boolean arr1Done = false, arr2Done = false;
            for (int k = 0; true; k++) {
                if (arr2Done || k % 2 == 0) {
                    if (i > 0) {
                        i--;
                        mDotIndexArray[index++] = i;
                    } else {
                        arr1Done = true;
                    }
                }
                if (arr1Done || k % 2 == 1) {
                    if (j > 0) {
                        j--;
                        mDotIndexArray[index++] = j + ARRAY2_INDEX;
                    } else {
                        arr2Done = true;
                    }
                }
                if (arr1Done && arr2Done) {
                    break;
                }
            }
        }

        /**
         * Order 4: date dots front to back, alternating with time dots back to front.
         */
        private void doArr1AndArr2Crossly() {
            int index = 0;
            int i = mDotArr2.length, j = 0;
            boolean arr1Done = false, arr2Done = false;
            for (int k = 0; true; k++) {
                if (arr2Done || k % 2 == 0) {
                    if (j < mDotArr1.length) {
                        mDotIndexArray[index++] = j;
                        j++;
                    } else {
                        arr1Done = true;
                    }
                }
                if (arr1Done || k % 2 == 1) {
                    if (i > 0) {
                        i--;
                        mDotIndexArray[index++] = i + ARRAY2_INDEX;
                    } else {
                        arr2Done = true;
                    }
                }
                if (arr1Done && arr2Done) {
                    break;
                }
            }
        }

        /**
         * Resets progress and rebuilds what depends on theme or time; paints, bitmap and weekday
         * Dot are made only on the first call. The theme rows must be set before
         * initCalendarVariables reads mColorArray, and the dot arrays must exist before the index
         * array is sized from them.
         */
        void initialize() {
            mDotIndex = 0;
            mWeekday_i = 0;

            if (mPaintWeekday == null) {
                mPaintWeekday = new Paint();
                mPaintWeekday.setStyle(Paint.Style.STROKE);
                mPaintToday = new Paint();
                mPaintToday.setStyle(Paint.Style.FILL);
                mPaintDot = new Paint();
                mDotPos = new RectF();
            }
            if (mCache == null) {
                mCache = Bitmap.createBitmap(gW, gW,
                        Bitmap.Config.ARGB_8888);
                mCacheCanvas = new Canvas(mCache);
            }

            if (mWeekday == null) {
                mWeekday = new Dot();
                mWeekday.x = mPadding;
                // With gW 320 and no padding the strip starts at y 80 and each block is 40 px wide
                // with two stacked squares, reaching y 160 where the time row begins; eight blocks
                // fill the width.
                mWeekday.y = mPadding + (gW - mPadding * 2) / 4;
                mWeekday.width = (gW - mPadding * 2) / 4 / 2;
                mWeekday.radius = RADIUS_WEEKDAY;
            } else {
                // renderWeekday moves x right by one block per call, so it goes back to the left
                // edge here.
                mWeekday.x = mPadding;
            }

            // Only the remainder mod 2 matters, so the stored counter alternates between the two
            // themes.
            mWeekday_RAINBOW = RAINBOW[mColorTheme % 2];
            mColorArray = COLOR_ARRAY[mColorTheme % 2];

            // Init Calendar related variables
            String[] strs = initCalendarVariables();

            initializeDotArray(strs);

            mDotIndexArray = new int[mDotArr1.length + mDotArr2.length];

            switch (mDrawDirection) {
                case 0:
                    doArr1ToArr2();
                    break;
                case 1:
                    doArr2ToArr1Reversely();
                    break;
                case 2:
                    doArr1AndArr2();
                    break;
                case 3:
                    doArr1AndArr2Reversely();
                    break;
                default:
                    doArr1AndArr2Crossly();
                    break;
            }
        }

        /**
         * Draws block mWeekday_i as two outlined squares and, if it stands for today, fills the
         * upper square before noon or the lower one after, then moves right. Returns true while
         * blocks remain, so onDraw keeps the frame chain going through the eighth block and stops
         * after it.
         */
        boolean renderWeekday() {
            int cellW = mWeekday.width;
            int x = mWeekday.x;
            int y = mWeekday.y;
            int w = cellW;
            int radius = mWeekday.radius;

            int color = mWeekday_RAINBOW[mWeekday_i];
            mPaintWeekday.setColor(color);
            mPaintToday.setColor(color);
            if (mWeekday_i == 0 || mWeekday_i == 1) {
                // The width stays on the shared paint, so later blocks are outlined at 2 px as
                // well.
                mPaintWeekday.setStrokeWidth(2);
            }

            mCacheCanvas.drawRoundRect(
                    new RectF(x + 2, y + 2, x + w - 2, y + w - 2), radius,
                    radius, mPaintWeekday);
            y += w;
            mCacheCanvas.drawRoundRect(
                    new RectF(x + 2, y + 2, x + w - 2, y + w - 2), radius,
                    radius, mPaintWeekday);

            // inner filled block marking today (upper: morning, lower: afternoon)
            x = mWeekday.x + 4;
            y = mWeekday.y + 4;
            // The inner square is inset 4 px on each side of the cell.
            w = cellW - 8;
            // Sunday marks block 0 here and also block 1 through the test below; Monday (1) marks
            // block 2, up to Saturday (6) at block 7.
            if (mWeekday_today == 0 && mWeekday_i == 0) {
                // is Sunday and the first block
                if (mIsAfternoon) {
                    mCacheCanvas.drawRoundRect(
                            new RectF(x, y + cellW, x + w, y + cellW + w),
                            radius, radius, mPaintToday);
                } else {
                    mCacheCanvas.drawRoundRect(new RectF(x, y, x + w, y + w),
                            radius, radius, mPaintToday);
                }
            }
            if (mWeekday_today + 1 == mWeekday_i) {
                // This is today
                if (mIsAfternoon) {
                    mCacheCanvas.drawRoundRect(
                            new RectF(x, y + cellW, x + w, y + cellW + w),
                            radius, radius, mPaintToday);
                } else {
                    mCacheCanvas.drawRoundRect(new RectF(x, y, x + w, y + w),
                            radius, radius, mPaintToday);
                }
            }
            mWeekday.x += cellW;

            if (mWeekday_i < mWeekday_RAINBOW.length - 1) {
                mWeekday_i++;
                return true;
            }
            return false;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Each frame adds at most one element: every dot in mDotIndexArray order, then the
            // weekday blocks. A next frame is requested only while work remains, so afterwards the
            // view just shows the finished bitmap.
            if (mDotIndex < mDotIndexArray.length) {
                // start render
                Dot dot;
                int k = mDotIndexArray[mDotIndex++];
                // Entries at or above ARRAY2_INDEX belong to the time row.
                if (k >= ARRAY2_INDEX) {
                    dot = mDotArr2[k - ARRAY2_INDEX];
                } else {
                    dot = mDotArr1[k];
                }
                mPaintDot.setColor(dot.color);
                // PADDING is added on the left and top, and w loses 4 = 2 × PADDING, so the right
                // and bottom are inset by the same amount.
                float x = dot.x + PADDING, y = dot.y + PADDING, w = dot.width - 4;
                mDotPos.set(x, y, x + w, y + w);
                mCacheCanvas.drawRoundRect(mDotPos,
                        dot.radius, dot.radius, mPaintDot);
                mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_DRAW,
                        DRAW_DELAY);
            } else if (renderWeekday()) {
                // end render
                mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_DRAW,
                        DRAW_DELAY);
            }
            // Copying the whole bitmap each frame keeps every earlier dot on screen.
            canvas.drawBitmap(mCache, 0.0f, 0.0f, null);
        }

        public void switchColorTheme(int colorTheme) {
            // Dropping pending frames keeps a second message chain from starting, which would
            // double the drawing speed. invalidate() joins a draw already requested, whose onDraw
            // goes on with the one chain.
            mUpdateTimeHandler.removeMessages(MSG_DRAW);
            // A theme change also rereads the clock and may choose another drawing order.
            mColorTheme = colorTheme;
            initialize();
            invalidate();
        }

        /**
         * Pads a value below 10 to two digits: 7 becomes 07, 12 stays 12.
         */
        private String addZero(int i) {
            return (i < 10 ? ("0" + i) : ("" + i));
        }

    }

    /**
     * Holding the view only weakly means a pending MSG_DRAW does not keep it reachable; once it is
     * collected, the message is dropped.
     */
    static class UpdateTimeHandler extends Handler {
        private final WeakReference<FullTimeClockView> mView;

        UpdateTimeHandler(FullTimeClockView view) {
            mView = new WeakReference<FullTimeClockView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            FullTimeClockView view = mView.get();
            if (view != null) {
                view.handleMessage(msg);
            }
        }
    }

}
