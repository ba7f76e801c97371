/*
 * Runs a watch face that draws a 4-by-4 grid of picture blocks showing the time, with small
 * animated cells for seconds, battery and Bluetooth state, and weather, and turns taps on grid
 * cells into actions. On creation the block images are loaded from local PNG files, or from
 * bundled resources when those are missing. When the window insets arrive, they are scaled to the
 * screen and the per-cell canvases and animators are built. One Handler drives four
 * self-rescheduling redraw loops while the face is visible and interactive; ambient mode relies on
 * the minute tick. A local broadcast receiver takes phone connectivity, battery, weather and test
 * commands. Alarms and media players handle the hourly and ten-minute spoken time and a repeating
 * instant timer.
 */
package com.galrira.fofoclockstyler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.galrira.fofoclockstyler.activity.ByeByeActivity;
import com.galrira.fofoclockstyler.activity.Clock10Activity;
import com.galrira.fofoclockstyler.activity.DateTimeActivity;
import com.galrira.fofoclockstyler.activity.InstantTimerActivity;
import com.galrira.fofoclockstyler.activity.LauncherActivity;
import com.galrira.fofoclockstyler.animator.BatteryBTAnimator;
import com.galrira.fofoclockstyler.animator.SecondAnimator;
import com.galrira.fofoclockstyler.animator.TimeBlockAnimator;
import com.galrira.fofoclockstyler.animator.WeatherAnimator;
import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.util.Util;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FoFoClockFaceService extends CanvasWatchFaceService {
    private static final String TAG = LogUtil.makeLogTag(FoFoClockFaceService.class);

    /**
     * Frames per second for the seconds cell; it sets the period of the seconds redraw loop.
     */
    private static final int SEC_HZ = 20;
    private static final long UPDATE_MINUTE_RATE_MS = TimeUnit.MINUTES.toMillis(1);
    /**
     * 1000 ms divided by SEC_HZ, so the seconds loop ticks every 50 ms.
     */
    private static final long UPDATE_SECOND_RATE_MS = TimeUnit.SECONDS.toMillis(1) / SEC_HZ;

    private static final int SCREEN_MODE_MAIN = 1;
    private static final String ACTION_CLOCK10 = "com.galrira.alarmmanager.clock10";
    /**
     * Minute of each hour at which the ten-minute alarm fires. sayTime also skips speaking at this
     * minute while that alarm is enabled.
     */
    private static final int ALARM10_MINUTES = 50;
    /**
     * After one spoken time, further screen-on announcements are ignored for this many minutes.
     */
    private static final int CLOCK_VOICE_TIMEOUT_MINUTES = 10;

    /**
     * Action of the local broadcast that carries phone state and commands into
     * mStateChangedReceiver.
     */
    public static final String ACTION_STATE_CHANGED = "stateChanged";
    public static final String REFRESH_BLOCK = "refreshBlock";
    public static final String POS_X = "x";
    public static final String POS_Y = "y";
    public static final String GW = "gW";
    public static final String IS_ROUND = "isRound";
    public static final String PADDING = "padding";
    /**
     * Flag value that lets sayTime and sayClock10 callers bypass the ten-minute throttle when the
     * command comes from the phone.
     */
    private static final int TEST_SAYTIME_USING_STYLER = 1;

    /**
     * Values put into the launcher intent: the POS_X extra gets left or right, and the POS_Y extra
     * gets upper or lower.
     */
    private static final int TOUCH_FROM_LEFT = 1;
    public static final int TOUCH_FROM_RIGHT = 2;
    public static final int TOUCH_UPPER = 3;
    public static final int TOUCH_LOWER = 4;

    public static final String EXTRA_PHONE_NEARBY = "PhoneIsNearby";
    public static final String EXTRA_PHONE_NODE_ID = "PhoneNodeId";
    /**
     * Pixel margin on each side of the 4x4 grid, read from preferences or forced to mPaddingMax on
     * a round screen when resources were loaded.
     */
    public static int mPadding = 0;
    public static boolean mIsRound = false;
    /**
     * Set only by updateConnectivity: true while a phone node id is known.
     */
    public static boolean mPhoneIsConnected = false;
    /**
     * Set with mPhoneIsConnected: true while that phone is nearby.
     */
    public static boolean mPhoneIsNearby = false;
    /**
     * Category whose block list in Constant.RULES decides which images are loaded and scaled; file
     * names are accepted only for categories 1 to 4.
     */
    public static int mCurrentCategoryId = 1;

    /**
     * Block images keyed by block id; id 100 never goes here, because that id is the background
     * and is stored in mBackgroundBitmap.
     */
    public static final SparseArray<Bitmap> mBlockBitmaps = new SparseArray<>();
    public static Bitmap mBackgroundBitmap;
    public static Bitmap mWeatherBWIcon;
    private static String mWeatherTempStr;

    /**
     * Instant timer durations in minutes; index 0 means no timer.
     */
    private static final int[] INSTANT_TIMERS = new int[] {0, 3, 5, 10, 15, 30};
    public static int gInstantTimerCurrentValueIndex = 0;

    /**
     * Screen width in pixels; it is also used as the height of the square main bitmap.
     */
    public static int gW;
    /**
     * Side of one grid cell: (gW - 2 * mPadding) / 4.
     */
    public static int gBW;
    public static int mChinSize;
    /**
     * Largest even padding that keeps the grid square inside a round screen; see updateDimensions.
     */
    public static int mPaddingMax;

    /**
     * Kept so refreshFoFoClockBlocks can rebuild the engine's cell bitmaps and trigger a redraw.
     */
    private Engine mEngine;
    /**
     * Guard against overlapping speech; set while a voice clip is being set up.
     */
    private boolean mOnPlayingWav;
    /**
     * Set by loadBlockFromResource and consumed once by updateDimensions to switch a round screen
     * to maximum padding.
     */
    private boolean mIsLoadedFromResource;
    private BroadcastReceiver mClock10Receiver;

    private boolean gClock10VoiceEnabled;
    private boolean gClockVoiceEnabled;
    /**
     * Time of the last spoken announcement plus CLOCK_VOICE_TIMEOUT_MINUTES; null means the next
     * announcement is not throttled.
     */
    private Calendar gCalendarSaidTimePlus10Min;
    private TimeBlockAnimator gTimeBlockAnimator;
    private SecondAnimator gSecondAnimator;
    private BatteryBTAnimator gBatteryAnimator;
    private WeatherAnimator gWeatherAnimator;
    /**
     * Time of the previous brightness tap; taps less than 2000 ms apart step the brightness, while
     * a slower tap only shows the current step.
     */
    private long gBrightnessTouchTime;
    private final int gScreenMode = SCREEN_MODE_MAIN;
    /**
     * Brightness step 1 to 5; 0 means it has not yet been read from system settings.
     */
    private int gBrightnessOne2Five = 0;
    /**
     * Time of the previous instant timer tap; the same 2000 ms rule decides between advancing and
     * only showing the value.
     */
    private long gInstantTimerTouchTime;

    /**
     * Created lazily on the first clock-voice toggle and registered only while the clock voice is
     * on.
     */
    private BroadcastReceiver mScreenOnReceiver;
    /**
     * Phone node id from the latest connectivity broadcast; when it is not empty, speech that
     * cannot play on the watch is forwarded to the phone through CommandSender.
     */
    private String mPhoneNodeId;

    @Override
    public void onCreate() {
        LogUtil.LOGD(TAG, "onCreate(): Model="+Build.MODEL);
        super.onCreate();

        // checkFolders only reports whether all four working directories exist or could be
        // created. Only if they do are the local image files tried; otherwise the bundled images
        // are used at once.
        boolean foldersReady = checkFolders();
        LogUtil.LOGD(TAG, "checkFolders(): " + foldersReady);
        if (foldersReady) {
            getBlockUnresizedImagesFromLocalFile();
        } else {
            loadBlockFromResource();
        }

        // The matching unregister is in onDestroy; both use the same receiver instance, so the
        // pairing must be kept.
        LocalBroadcastManager.getInstance(this).registerReceiver(mStateChangedReceiver, new IntentFilter(ACTION_STATE_CHANGED));
        new PeerConnectionProcessor(this).start();
    }

    @Override
    public void onDestroy() {
        LogUtil.LOGD(TAG, " onDestroy()");
        // Unregisters the receiver that onCreate registered, before the framework tears the
        // service down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mStateChangedReceiver);
        // The voice receivers and the hh:50 alarm are registered only while their option is on.
        if (gClockVoiceEnabled)
            unregisterReceiver(mScreenOnReceiver);
        if (gClock10VoiceEnabled) {
            unregisterReceiver(mClock10Receiver);
            cancelClock10Alarm();
        }
        super.onDestroy();
    }

    /**
     * Receives ACTION_STATE_CHANGED broadcasts and routes each one, by which extra key it carries,
     * to one update method. The intent is kept in a field so the helper methods can read its
     * extras.
     */
    private class StateChangeBroadcastReceiver extends BroadcastReceiver {
        private Intent intent;

        /**
         * An empty or missing node id counts as disconnected. It also drops the ambient weather
         * icon so that no stale weather is drawn. The nearby flag is read only when a node id is
         * present.
         */
        private void updateConnectivity() {
            String nodeId = intent.getStringExtra(EXTRA_PHONE_NODE_ID);
            LogUtil.LOGD(TAG, "Node id=" + nodeId);
            boolean phoneIsNearby = false;
            if (TextUtils.isEmpty(nodeId)) {
                mPhoneNodeId = null;
                mPhoneIsConnected = false;
                mWeatherBWIcon = null;
            } else {
                mPhoneNodeId = nodeId;
                mPhoneIsConnected = true;
                phoneIsNearby = intent.getBooleanExtra(EXTRA_PHONE_NEARBY, false);
            }
            mPhoneIsNearby = phoneIsNearby;

            // The animators exist only after onApplyWindowInsets has built them, so a broadcast
            // that comes earlier just updates the static state.
            if (gBatteryAnimator != null) {
                gBatteryAnimator.setCloudState(mPhoneIsConnected, phoneIsNearby);
            }

            if (gWeatherAnimator != null) {
                gWeatherAnimator.setCloudState(mPhoneIsConnected);
            }
        }

        /**
         * Commands unknown to the switch are ignored. The two voice commands pass
         * TEST_SAYTIME_USING_STYLER, so sayTime skips its ten-minute throttle.
         */
        private void executeTestCommand() {
            String cmd = intent.getStringExtra("/commandFromPhone");
            LogUtil.LOGD(TAG, "executeTestCommand(): cmd="+cmd);
            switch (cmd) {
                case REFRESH_BLOCK:
                    refreshFoFoClockBlocks();
                    break;
                case "clockvoice":
                    LogUtil.LOGD(TAG, "executeTestCommand(): COMMAND_CLOCK_VOICE");
                    sayTime(TEST_SAYTIME_USING_STYLER);
                    break;
                case "clock10voice":
                    sayClock10(TEST_SAYTIME_USING_STYLER);
                    break;
            }
        }

        /**
         * A missing batteryLevel extra is passed on as -1. The screen is woken only when the
         * sender asks for it.
         */
        private void updateBattery() {
            LogUtil.LOGE(TAG, "updateBattery");
            int phoneBatteryLevel = intent.getIntExtra("batteryLevel", -1);
            boolean turnScreenOn = intent.getBooleanExtra("turnOnScreen", false);
            if (gBatteryAnimator != null) {
                LogUtil.LOGE(TAG, "gBatteryBTAnimator is setPhoneBatteryLevel:" + phoneBatteryLevel);
                gBatteryAnimator.setPhoneBatteryLevel(phoneBatteryLevel);
            } else {
                LogUtil.LOGE(TAG, "gBatteryBTAnimator is NULLLLL");
            }
            if (turnScreenOn)
                Util.turnOnScreen(FoFoClockFaceService.this);
        }

        /**
         * An empty icon name unloads the weather and empties the ambient text. Otherwise the
         * temperature and icon go to the animator, and the temperature is kept for drawing in
         * ambient mode.
         */
        private void updateWeather() {
            LogUtil.LOGE(TAG, "updateWeather");
            String temp = intent.getStringExtra("weatherTemp");
            String iconName = intent.getStringExtra("weatherIconNamel");
            boolean turnScreenOn = intent.getBooleanExtra("turnOnScreen", false);
            // The animator exists only after onApplyWindowInsets has built it; earlier, only the
            // ambient text is kept.
            if (TextUtils.isEmpty(iconName)) {
                if (gWeatherAnimator != null)
                    gWeatherAnimator.setWeatherUnload();
                mWeatherTempStr = "";
            } else {
                LogUtil.LOGD(TAG, "KEY_WEATHER_DATA: " + temp + ", " + iconName);
                if (gWeatherAnimator != null) {
                    gWeatherAnimator.setWeatherTemperature(temp);
                    gWeatherAnimator.setWeatherIcon(iconName);
                }
                mWeatherTempStr = temp;
            }
            if (turnScreenOn)
                Util.turnOnScreen(FoFoClockFaceService.this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.LOGD(TAG, "onReceive()");
            // Stored before dispatch because the helpers read this.intent instead of taking a
            // parameter.
            this.intent = intent;

            Bundle extras = intent.getExtras();
            // Only the first matching key is handled, in this order: connectivity, command,
            // battery, weather. An intent that carries several keys is treated only as the
            // earliest one.
            if(extras.containsKey(EXTRA_PHONE_NODE_ID)) {
                updateConnectivity();
            } else if(extras.containsKey("/commandFromPhone")) {
                executeTestCommand();
            } else if(extras.containsKey("batteryLevel")) {
                updateBattery();
            }
            else if(extras.containsKey("weatherTemp")) {
                updateWeather();
            }
        }
    }

    private final BroadcastReceiver mStateChangedReceiver = new StateChangeBroadcastReceiver();

    @Override
    public Engine onCreateEngine() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float MOVE_THRESHOLD_DP = 10 * metrics.density;
        LogUtil.LOGD(TAG, "MOVE_THRESHOLD_DP=" + MOVE_THRESHOLD_DP);
        // Stored so service-level methods such as refreshFoFoClockBlocks can reach the engine.
        mEngine = new Engine();
        return mEngine;
    }

    /**
     * Owns the drawing surface, the four timed redraw loops and the tap-to-cell logic. It draws
     * the main block bitmap and overlays the second, battery, weather and touch-highlight bitmaps
     * at fixed grid cells.
     */
    private class Engine extends CanvasWatchFaceService.Engine {
        static final int MSG_UPDATE_MINUTE = 0;
        static final int MSG_UPDATE_SECOND = 1;
        static final int MSG_UPDATE_BATTERY = 2;
        static final int MSG_UPDATE_WEATHER = 3;
        /**
         * True when the pressed area spans two cells, so the taller touch highlight is drawn.
         */
        boolean mTouchCellDouble;
        /**
         * Counts frames drawn since the main bitmap last changed; only the first three interactive
         * frames copy the full main bitmap.
         */
        int mDoubleBuffered = 0;

        Bitmap mMainCanvasBitmap;
        Bitmap mSecondCanvasBitmap;
        Bitmap mBatteryCanvasBitmap;
        Bitmap mWeatherCanvasBitmap;
        Bitmap mTouchArea1;
        Bitmap mTouchArea2;

        WatchFaceStyle mWatchFaceStyle;
        WatchFaceStyle mAmbientWatchFaceStyle;
        Paint mAmbientWeatherTextPaint;

        boolean mLowBitAmbient;
        int mUnreadCount;
        boolean mMuteMode;
        long mOldWatchTime = new Date().getTime();

        final Paint mUnreadCountPaint = new Paint();
        final Paint mUnreadCountAmbientPaint = new Paint();

        final UpdateTimerHandler mUpdateTimeHandler = new UpdateTimerHandler(this);

        /**
         * Grid cell under the current touch; Integer.MIN_VALUE means no touch is in progress and
         * no highlight is drawn.
         */
        int mTouchCellX = Integer.MIN_VALUE;
        int mTouchCellY = Integer.MIN_VALUE;

        /**
         * Queues an immediate minute render on the handler thread, so callers outside the engine
         * can force the time blocks to redraw.
         */
        public void updateTimeBlock() {
            mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_MINUTE);
        }

        /**
         * Each case renders its animator, then, only while visible and interactive, schedules
         * itself again at the next multiple of its period on the wall clock. Every loop therefore
         * stays aligned to the clock instead of drifting. Example for the minute loop at
         * 12:00:42.300: 42300 ms past the minute gives a delay of 60000 - 42300 = 17700 ms, which
         * lands on 12:01:00.
         */
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_UPDATE_MINUTE:
                    LogUtil.LOGD(TAG, "updating minute.");
                    gTimeBlockAnimator.render(isInAmbientMode());
                    // The time blocks just changed, so the next frames must copy the main bitmap
                    // again.
                    mDoubleBuffered = 0;
                    if (shouldTimerBeRunning()) {
                        long timeMs = System.currentTimeMillis();
                        long delayMs = UPDATE_MINUTE_RATE_MS - (timeMs % UPDATE_MINUTE_RATE_MS);
                        mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_MINUTE, delayMs);
                    }
                    invalidate();
                    break;
                case MSG_UPDATE_SECOND:
                    gSecondAnimator.render();
                    if (shouldTimerBeRunning()) {
                        long timeMs = System.currentTimeMillis();
                        // With a 50 ms period, a time ending in 1234 ms gives 1234 % 50 = 34, so
                        // the delay is 16 ms.
                        long delayMs = UPDATE_SECOND_RATE_MS - (timeMs % UPDATE_SECOND_RATE_MS);
                        mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_SECOND, delayMs);
                    }
                    invalidate();
                    break;
                case MSG_UPDATE_BATTERY:
                    // The battery animator returns its own frame period; for example 500 at a time
                    // ending in 1234 ms gives a delay of 500 - 234 = 266 ms.
                    int duration = gBatteryAnimator.render();
                    if (shouldTimerBeRunning()) {
                        long timeMs = System.currentTimeMillis();
                        long delayMs = duration - (timeMs % duration);
                        mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_BATTERY, delayMs);
                    }
                    invalidate();
                    break;
                case MSG_UPDATE_WEATHER:
                    // Reuses the duration local from the battery case, now holding the weather
                    // animator's period.
                    duration = gWeatherAnimator.render();
                    if (shouldTimerBeRunning()) {
                        long timeMs = System.currentTimeMillis();
                        long delayMs = duration - (timeMs % duration);
                        mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_WEATHER, delayMs);
                    }
                    invalidate();
                    break;
            }
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            LogUtil.LOGD(TAG, "Engine.onCreate");
            super.onCreate(holder);

            // The interactive style accepts taps, which is what routes touches to onTapCommand,
            // and protects the status bar area. The ambient style built below sets neither.
            WatchFaceStyle.Builder builder = new WatchFaceStyle.Builder(FoFoClockFaceService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_TRANSLUCENT)
                    .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_HIDDEN)
                    .setShowSystemUiTime(false)
                    .setViewProtectionMode(WatchFaceStyle.PROTECT_STATUS_BAR)
                    .setHotwordIndicatorGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .setAcceptsTapEvents(true)
                    .setStatusBarGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            mWatchFaceStyle = builder.build();
            mAmbientWatchFaceStyle = new WatchFaceStyle.Builder(FoFoClockFaceService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_TRANSLUCENT)
                    .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_HIDDEN)
                    .setShowSystemUiTime(false)
                    .setStatusBarGravity(Gravity.TOP | Gravity.START).build();
            // Starts in the interactive style; onAmbientModeChanged swaps the two styles.
            setWatchFaceStyle(mWatchFaceStyle);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            LogUtil.LOGD(TAG, "onSurfaceChanged: w=" + width + ", h=" + height);
            // Only the width is stored; the main bitmap and the grid math treat the face as a
            // square of this side.
            gW = width;

            // Text for the ambient weather temperature: white, 22 px, left-aligned, so drawText
            // starts at the cell's left edge.
            mAmbientWeatherTextPaint = new Paint();
            mAmbientWeatherTextPaint.setColor(Color.WHITE);
            mAmbientWeatherTextPaint.setTextSize(22f);
            mAmbientWeatherTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mAmbientWeatherTextPaint.setTextAlign(Paint.Align.LEFT);
            mAmbientWeatherTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
            mAmbientWeatherTextPaint.setAntiAlias(true);

            // Filled background drawn over the seconds cell while there are unread notifications
            // in interactive mode.
            mUnreadCountPaint.setColor(getResources().getColor(R.color.unreadcount_background));
            mUnreadCountPaint.setStyle(Paint.Style.FILL);
            mUnreadCountPaint.setAntiAlias(false);
            mUnreadCountPaint.setDither(false);

            // Gray 3 px outline used for the same unread marker in ambient mode.
            mUnreadCountAmbientPaint.setColor(Color.GRAY);
            mUnreadCountAmbientPaint.setAntiAlias(true);
            mUnreadCountAmbientPaint.setStyle(Paint.Style.STROKE);
            mUnreadCountAmbientPaint.setStrokeWidth(3.0f);
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            // The order matters: updateDimensions needs gW from onSurfaceChanged, and initBitmaps
            // needs the gBW that updateDimensions computes. This callback is where all
            // grid-dependent bitmaps are first created.
            mIsRound = insets.isRound();
            mChinSize = insets.getSystemWindowInsetBottom();
            updateDimensions(gW);
            initBitmaps();
            LogUtil.LOGE(TAG, "mIsRound="+mIsRound+", mChinSize="+mChinSize);
        }

        /**
         * The main gW x gW bitmap becomes the time animator's canvas. Background and block images
         * must be scaled to the current gW and gBW before the TimeBlockAnimator is built on that
         * canvas.
         */
        private void initBitmaps() {
            Context context = getApplicationContext();
            mMainCanvasBitmap = Bitmap.createBitmap(gW, gW, Bitmap.Config.ARGB_8888);
            final Canvas mainCanvas = new Canvas();
            mainCanvas.setBitmap(mMainCanvasBitmap);

            resizeBackgroundAndBlockImages();
            gTimeBlockAnimator = new TimeBlockAnimator(mainCanvas);

            initIconBitmaps(context);
        }

        /**
         * Each overlay cell gets its own transparent gBW x gBW bitmap, and its animator draws into
         * it. onDraw then copies the bitmaps onto the face. Calling this again, as
         * refreshFoFoClockBlocks does, replaces the bitmaps and the animators.
         */
        private void initIconBitmaps(final Context context) {
            LogUtil.LOGE(TAG, "initIconBitmaps isRound=" + mIsRound);

            mBatteryCanvasBitmap = Bitmap.createBitmap(gBW, gBW, Bitmap.Config.ARGB_8888);
            mBatteryCanvasBitmap.eraseColor(Color.TRANSPARENT);
            final Canvas batteryCa = new Canvas(mBatteryCanvasBitmap);
            gBatteryAnimator = new BatteryBTAnimator(context, batteryCa, mIsRound);

            mWeatherCanvasBitmap = Bitmap.createBitmap(gBW, gBW, Bitmap.Config.ARGB_8888);
            mWeatherCanvasBitmap.eraseColor(Color.TRANSPARENT);
            final Canvas weatherCa = new Canvas(mWeatherCanvasBitmap);
            gWeatherAnimator = new WeatherAnimator(context, weatherCa);

            mSecondCanvasBitmap = Bitmap.createBitmap(gBW, gBW, Bitmap.Config.ARGB_8888);
            mSecondCanvasBitmap.eraseColor(Color.TRANSPARENT);
            final Canvas secondCa = new Canvas(mSecondCanvasBitmap);
            gSecondAnimator = new SecondAnimator(secondCa, SCREEN_MODE_MAIN);

            // Two highlight sizes: one cell, or gBW by 2*gBW for the paired cells chosen in
            // onTapCommand.
            mTouchArea1 = Util.getNinePatch(R.drawable.touch_area, gBW, gBW, context);
            mTouchArea2 = Util.getNinePatch(R.drawable.touch_area, gBW, gBW * 2, context);
        }

        @Override
        public void onUnreadCountChanged(int count) {
            super.onUnreadCountChanged(count);

            // Vibrates only when the count rises and the do-not-disturb filter is off. The 1000 ms
            // delay comes from postDelayed on a Handler made on the calling thread.
            if (count > mUnreadCount && !mMuteMode) {
                LogUtil.LOGD(TAG, "onUnreadCountChanged: new!!");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Util.vibrate(FoFoClockFaceService.this, 2);
                    }
                }, 1000);
            }
            mUnreadCount = count;
            // Ambient mode has no redraw loop, so a tick is forced to draw the unread outline
            // right away.
            if (isInAmbientMode()) {
                onTimeTick();
            }
            LogUtil.LOGD(TAG, "onUnreadCountChanged: " + count);
        }

        @Override
        public void onDestroy() {
            // Removes only pending minute messages before the engine goes away; the handler holds
            // the engine only weakly.
            mUpdateTimeHandler.removeMessages(Engine.MSG_UPDATE_MINUTE);

            // On teardown the ByeByeActivity is started with the screen width, before the
            // superclass cleans up.
            Intent intent = new Intent();
            intent.setClass(FoFoClockFaceService.this, ByeByeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(GW, gW);
            FoFoClockFaceService.this.startActivity(intent);

            super.onDestroy();
            LogUtil.LOGD(TAG, "onDestroy");
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Stored from the device properties; the burn-in flag is only logged.
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            boolean burnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
            LogUtil.LOGD(TAG, "onPropertiesChanged: lowbit ambient=" + mLowBitAmbient + ", burnin=" + burnInProtection);
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();

            long newWatchTime = new Date().getTime();
            // A jump of over 65 s between ticks, such as a clock or time-zone change, puts the
            // wall-clock-aligned loops and the ten-minute alarm out of step. Both are rebuilt from
            // the new time.
            if (Math.abs(newWatchTime - mOldWatchTime) > 65_000) { //시간이 65초 이상 건너뛰면 타이머와 알람을 다시 맞춘다.
                LogUtil.LOGE(TAG, "TTT1: Timezone changed?");
                restartTimeHandlers();
                if (gClock10VoiceEnabled) {
                    cancelClock10Alarm();
                    setClock10Alarm();
                }
            }
            mOldWatchTime = newWatchTime;

            mDoubleBuffered = 0;
            // Each tick queues a minute render and resets the frame counter, so the new time
            // reaches the main bitmap in both modes.
            mUpdateTimeHandler.sendEmptyMessage(Engine.MSG_UPDATE_MINUTE);
            LogUtil.LOGD(TAG, "TTT: onTimeTick");
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);

            LogUtil.LOGD(TAG, "onAmbientModeChanged: " + inAmbientMode + ", gClockVoiceEnabled=" + gClockVoiceEnabled);
            // Entering ambient stops every loop, then renders the blocks once in ambient style.
            // That render does not reschedule because shouldTimerBeRunning is false, so from then
            // on onTimeTick drives the updates.
            if (inAmbientMode) {
                LogUtil.LOGD(TAG, "TTT: onAmbientModeChanged 1");
                setWatchFaceStyle(mAmbientWatchFaceStyle);
                stopAllHandlers();

                LogUtil.LOGD(TAG, "TTT: onAmbientModeChanged 2");
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_MINUTE);
            } else {
                // Leaving ambient restarts all four loops, each rendering straight away.
                restartTimeHandlers();
                setWatchFaceStyle(mWatchFaceStyle);
                LogUtil.LOGD("ggg", TAG + " onAmbientModeChanged");
            }
            invalidate();
        }

        @Override
        public void onInterruptionFilterChanged(int interruptionFilter) {
            super.onInterruptionFilterChanged(interruptionFilter);

            // Only the filter that silences all interruptions counts as mute; mute suppresses the
            // unread-count vibration.
            boolean inMuteMode = (interruptionFilter == WatchFaceService.INTERRUPTION_FILTER_NONE);

            LogUtil.LOGE(TAG, "inMuteMode="+inMuteMode);
            if (mMuteMode != inMuteMode) {
                mMuteMode = inMuteMode;
            }
        }

        @Override
        public void onPeekCardPositionUpdate(Rect rect) {
            super.onPeekCardPositionUpdate(rect);
            LogUtil.LOGD(TAG, "onPeekCardPositionUpdate");
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            LogUtil.LOGD("ggg", "onVisibilityChanged: " + visible);
            // Restarting here covers both directions: when the face becomes hidden the loops are
            // only stopped, and when it becomes visible they start again.
            restartTimeHandlers();
        }

        private void restartTimeHandlers() {
            LogUtil.LOGD(TAG, "updateTimer");
            // Clearing every pending message first means a loop is never scheduled twice.
            stopAllHandlers();
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_MINUTE);
                // The offsets of 10, 20 and 30 ms make the first renders run in a fixed order:
                // minute, seconds, battery, weather.
                mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_SECOND, 10L);
                mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_BATTERY, 20L);
                mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_WEATHER, 30L);
            }
        }

        private void stopAllHandlers() {
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_MINUTE);
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_SECOND);
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_BATTERY);
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_WEATHER);
        }

        private boolean shouldTimerBeRunning() {
            // The loops run only when both hold; shouldTimerBeRunning is checked both at restart
            // and on every reschedule.
            return isVisible() && !isInAmbientMode();
        }

        @Override
        public void onDraw(Canvas canvas, Rect rect) {
            // Ambient mode draws the main bitmap every time, with only an outline and weather text
            // on top; the animated cell bitmaps are not drawn.
            if (isInAmbientMode()) {
                canvas.drawBitmap(mMainCanvasBitmap, 0, 0, null);
                LogUtil.LOGD(TAG, "mDoubleBuffered(ambient)=" + mDoubleBuffered);

                if (mUnreadCount > 0) {
                    // Center of grid cell column 0, row 2, the seconds cell. cr uses integer
                    // division; for example, gBW = 57 gives 28 - 5 = 23, a 46 px square outline
                    // inside the cell.
                    float ox = mPadding + 0.5f * gBW;
                    float oy = mPadding + 2.5f * gBW;
                    float cr = gBW / 2 - 5;
                    RectF ambientRect = new RectF(ox - cr, oy - cr, ox + cr, oy + cr);
                    canvas.drawRoundRect(ambientRect, 5, 5, mUnreadCountAmbientPaint);
                }

                // The icon goes in cell column 0, row 1. The temperature is drawn with its
                // baseline at the cell's top edge.
                if (mWeatherBWIcon != null) {
                    int x = mPadding + gBW * 0;
                    int y = mPadding + gBW * 1;

                    canvas.drawBitmap(mWeatherBWIcon, x, y, null);
                    canvas.drawText(mWeatherTempStr, x, y, mAmbientWeatherTextPaint);
                }
            }
            else {
                // The main bitmap is copied for the first three frames after a reset. Later frames
                // draw only the cell overlays, and the counter is reset whenever the blocks are
                // re-rendered, on a tick, or while a touch highlight is shown.
                if (mDoubleBuffered++ < 3) {
                    canvas.drawBitmap(mMainCanvasBitmap, 0, 0, null);
                    LogUtil.LOGD(TAG, "mDoubleBuffered=" + mDoubleBuffered);
                }

                int ox = mPadding + gBW * 0;
                int oy = mPadding + gBW * 2;

                // Cell column 0, row 2 holds the seconds animation. The unread marker is drawn
                // over it as a filled rounded rectangle.
                canvas.drawBitmap(mSecondCanvasBitmap, ox, oy, null);
                if (mUnreadCount > 0) {
                    RectF rectF = new RectF(ox, oy, ox + gBW, oy + gBW);
                    canvas.drawRoundRect(rectF, 5, 5, mUnreadCountPaint);
                }

                // Battery and Bluetooth go in column 0, row 0, and weather in column 0, row 1.
                canvas.drawBitmap(mBatteryCanvasBitmap, mPadding + gBW * 0, mPadding + gBW * 0, null);
                canvas.drawBitmap(mWeatherCanvasBitmap, mPadding + gBW * 0, mPadding + gBW * 1, null);

                if (mTouchCellX != Integer.MIN_VALUE) {
                    Bitmap bitmap = mTouchCellDouble? mTouchArea2 : mTouchArea1;
                    canvas.drawBitmap(bitmap, mPadding + mTouchCellX * gBW, mPadding + mTouchCellY * gBW, null);
                    // The highlight must be removed from the screen when the touch ends, so full
                    // redraws are forced while it is shown.
                    mDoubleBuffered = 0;
                }
            }
        }

        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            switch (tapType) {
                case TAP_TYPE_TOUCH:
                    // Pixels are turned into a cell index and clamped to 0..3. Example with
                    // padding 0 and gBW 80: x = 250, y = 100 gives column 3, row 1. Touches in the
                    // padding strip give small negative values, which truncate toward 0 or are
                    // clamped to it.
                    mTouchCellX = Math.min(Math.max((x - mPadding) / gBW, 0), 3);
                    mTouchCellY = Math.min(Math.max((y - mPadding) / gBW, 0), 3);

                    mTouchCellDouble = false;
                    // Columns 1 and 2 act as two-row targets: rows 0-1 snap to 0 and rows 2-3 snap
                    // to 2. In column 3, rows 1 and 2 form one pair that starts at row 1. Corner
                    // cells and the whole of column 0 stay single.
                    if (mTouchCellX == 1 || mTouchCellX == 2) {
                        mTouchCellDouble = true;
                        mTouchCellY = mTouchCellY < 2 ? 0 : 2;
                    } else if (mTouchCellX == 3 && (mTouchCellY == 1 || mTouchCellY == 2)) {
                        mTouchCellDouble = true;
                        mTouchCellY = mTouchCellY < 2 ? mTouchCellY : mTouchCellY - 1;
                    }
                    break;
                case TAP_TYPE_TOUCH_CANCEL:
                    mTouchCellX = Integer.MIN_VALUE;
                    mTouchCellY = Integer.MIN_VALUE;
                    break;
                case TAP_TYPE_TAP:
                    // A tap acts only on a cell recorded by an earlier TOUCH event. It is then
                    // mapped as follows. Column 3: row 0 toggles the ten-minute voice, row 3 the
                    // clock voice, and rows 1-2 the instant timer. Columns 1-2 open the launcher.
                    // Column 0: row 3 changes brightness, row 2 opens the date-time screen, row 1
                    // opens the weather app, and row 0 wakes the screen.
                    if (mTouchCellX != Integer.MIN_VALUE && mTouchCellY != Integer.MIN_VALUE) {
                        LogUtil.LOGD(TAG, ">>> Tap ended..." + mTouchCellX + " / " + mTouchCellY);
                        Util.vibrate(FoFoClockFaceService.this);
                        if (mTouchCellX > 0) {
                            if (mTouchCellX >= 3) {
                                if (mTouchCellY <= 0) {
                                    switchClock10Voice();
                                } else if (mTouchCellY >= 3) {
                                    switchClockVoice();
                                } else {
                                    switchInstantTimer();
                                }
                            } else {
                                invalidate();
                                // Column 1 counts as left and column 2 as right; the raw y picks
                                // upper or lower.
                                onTouch_GoToLauncher(mTouchCellX < 2 ? TOUCH_FROM_LEFT : TOUCH_FROM_RIGHT, y);
                            }
                        } else {
                            if (mTouchCellY >= 3) {
                                changeBrightness();
                            } else if (mTouchCellY >= 2){
                                onTouch_FullTimeClock();
                            } else if (mTouchCellY >= 1) {
                                Intent intentWeather = new Intent(Intent.ACTION_MAIN);
                                intentWeather.addCategory(Intent.CATEGORY_LAUNCHER);
                                intentWeather.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                // Opens the system weather activity through an explicit component,
                                // as a new task.
                                intentWeather.setComponent(new ComponentName("com.google.android.wearable.app", "com.google.android.clockwork.home.search.apps.weather.WeatherActivity"));
                                FoFoClockFaceService.this.startActivity(intentWeather);
                            } else {
                                Util.turnOnScreen(FoFoClockFaceService.this);
                            }
                        }

                        // The cell is cleared after every handled tap, so the next tap needs a new
                        // touch.
                        mTouchCellX = Integer.MIN_VALUE;
                        mTouchCellY = Integer.MIN_VALUE;
                    }
                    break;
                default:
                    mTouchCellX = Integer.MIN_VALUE;
                    mTouchCellY = Integer.MIN_VALUE;
                    // Other tap types clear the highlight and get the default handling.
                    super.onTapCommand(tapType, x, y, eventTime);
                    break;
            }
            invalidate();
        }

        /**
         * Opens the full date-time screen, passing the width and shape so it can size itself.
         */
        private void onTouch_FullTimeClock() {
            Intent intent = new Intent();
            intent.setClass(FoFoClockFaceService.this, DateTimeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(GW, gW);
            intent.putExtra(IS_ROUND, mIsRound);
            FoFoClockFaceService.this.startActivity(intent);
        }

        private void onTouch_GoToLauncher(int leftOrRight, float y) {
            Intent intent = new Intent();
            intent.setClass(FoFoClockFaceService.this, LauncherActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(POS_X, leftOrRight);
            // The upper or lower half is decided against half the screen width, which is used here
            // as the vertical midpoint.
            intent.putExtra(POS_Y, y < gW / 2 ? TOUCH_UPPER : TOUCH_LOWER);
            intent.putExtra(GW, gW);
            intent.putExtra(IS_ROUND, mIsRound);
            FoFoClockFaceService.this.startActivity(intent);
        }
    }
    /**
     * Handler to update the time periodically in interactive mode.
     * It holds the engine only through a weak reference.
     */
    private static class UpdateTimerHandler extends Handler {
        private final WeakReference<Engine> mEngine;

        UpdateTimerHandler(Engine engine) {
            mEngine = new WeakReference<>(engine);
        }

        @Override
        public void handleMessage(Message msg) {
            Engine engine = mEngine.get();
            if (engine != null) {
                engine.handleMessage(msg);
            }
        }
    }


    /**
     * Sets the grid geometry. mPaddingMax equals the margin a square inscribed in a circle of
     * diameter gW leaves on each side, gW(√2−1)/(2√2), floored to half and doubled so it stays
     * even. For gW = 320: floor(23.43) * 2 = 46, so gBW = (320 − 92) / 4 = 57; with padding 0, gBW
     * = 80.
     */
    private void updateDimensions(int gW) {
        this.gW = gW;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mPadding = preferences.getInt(FoFoClockFaceService.PADDING, 0);
        double sqrt2 = Math.sqrt(2.);
        mPaddingMax = 2 * (int) (Math.floor(gW * (sqrt2 - 1.) / (4 * sqrt2)));
        // Bundled images on a round screen use the maximum padding once; the flag is cleared so
        // the preference value wins on later calls.
        if (mIsLoadedFromResource && mIsRound) {
            mIsLoadedFromResource = false;
            mPadding = mPaddingMax;
        }
        gBW = (gW - mPadding * 2) / 4;
        LogUtil.LOGD(TAG, "padding getPaddingFromPreference(): " + mPadding + ", mPaddingMax=" + mPaddingMax + ", gW=" + gW);
    }

    /**
     * Puts the background over a black square so transparent areas come out black. It then scales
     * every block of the current category to one cell. This overwrites the map entries in place,
     * so the images must be freshly loaded before each call, or already scaled images are scaled
     * again.
     */
    private void resizeBackgroundAndBlockImages() {
        Bitmap blackSquare = Bitmap.createBitmap(gW, gW, Bitmap.Config.ARGB_8888);
        blackSquare.eraseColor(Color.BLACK);
        Bitmap background = Bitmap.createScaledBitmap(mBackgroundBitmap, gW, gW, true);
        mBackgroundBitmap = combineTwoBitmaps(blackSquare, background);
        int[] blockIds = Constant.RULES[0][mCurrentCategoryId];
        for (int index = 0; index < blockIds.length; index++) {
            int blockId = blockIds[index];
            // Id 100 is the background, which is handled above, so it is skipped.
            if (blockId != 100) {
                Bitmap b = mBlockBitmaps.get(blockId);
                mBlockBitmaps.put(blockId, Bitmap.createScaledBitmap(b, gBW, gBW, true));
            }
        }
    }

    /**
     * Draws bmp2 over bmp1 on a copy the size of bmp1; with the same size, any transparent parts
     * of bmp2 show bmp1.
     */
    private Bitmap combineTwoBitmaps(Bitmap bmp1, Bitmap bmp2) {
        Bitmap result = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        canvas.drawBitmap(bmp1, 0f, 0f, paint);
        canvas.drawBitmap(bmp2, 0f, 0f, paint);
        return result;
    }


    /**
     * The category comes from the name of the first listed PNG, which must fully match
     * ".<category>_<block>.png". Example: ".2_5.png" gives category 2. File.listFiles gives no
     * guaranteed order, so any matching file may decide. Every block of that category must then
     * load by name, otherwise the bundled images are used.
     */
    private void getBlockUnresizedImagesFromLocalFile() {
        LogUtil.LOGD(TAG, "getBlockImagesFromWear");
        File folder = new File(Constant.APP_ROOT_PATH);
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return (file.isFile() && (file.getName().contains(".png")));
            }
        };
        File[] files = folder.listFiles(filter);
        if(files.length < 5) { //최소 background와 4개 이상은 되어야 한다.
            loadBlockFromResource();
        } else {
            Pattern pattern = Pattern.compile("\\.(\\d+)_\\d+\\.png$");
            Matcher matcher = pattern.matcher(files[0].getName());
            if (matcher.matches()) {
                int category_id = Integer.parseInt(matcher.group(1));
                // A category outside 1..4 keeps the previous mCurrentCategoryId and loads that
                // category's files.
                if (category_id > 0 && category_id < 5) {
                    mCurrentCategoryId = category_id;
                    LogUtil.LOGD(TAG, "mCurrentCategoryId=" + mCurrentCategoryId);
                }
                int len = Constant.RULES[0][mCurrentCategoryId].length;
                // Cleared before reading; if a file is missing halfway, loadBlockFromResource
                // refills the map, so partial sets are never kept.
                mBlockBitmaps.clear();
                boolean isAllRead = true;                               //다 읽었음
                for (int i = 0; i < len; i++) {
                    int blockId = Constant.RULES[0][mCurrentCategoryId][i];
                    String filename = String.format(".%d_%d.png", mCurrentCategoryId, blockId);
                    Bitmap bitmap = Util.readBitmapByFilename(filename);
                    if (bitmap == null) {
                        isAllRead = false;
                        break;
                    }
                    if (blockId == 100) {
                        mBackgroundBitmap = bitmap;                     //저장
                    } else {
                        mBlockBitmaps.put(blockId, bitmap);             //저장
                    }
                }
                if (isAllRead) {
                    LogUtil.LOGD(TAG, "모든 이미지 잘 읽어들였음.");
                } else {
                    loadBlockFromResource();
                }
            }
            else {
                loadBlockFromResource();
            }
        }
    }


    /**
     * Fallback set: category 1, its background and blocks 0, 1, 5 and 6. The flag makes the next
     * updateDimensions apply maximum padding on round screens.
     */
    private void loadBlockFromResource() {
        LogUtil.LOGD(TAG, "No block image files, so will use resource images."+mIsRound+", "+mPadding);
        mIsLoadedFromResource = true;
        mCurrentCategoryId = 1;
        mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b1_100);
        mBlockBitmaps.clear();
        mBlockBitmaps.put(0, BitmapFactory.decodeResource(getResources(), R.drawable.b1_0));
        mBlockBitmaps.put(1, BitmapFactory.decodeResource(getResources(), R.drawable.b1_1));
        mBlockBitmaps.put(5, BitmapFactory.decodeResource(getResources(), R.drawable.b1_5));
        mBlockBitmaps.put(6, BitmapFactory.decodeResource(getResources(), R.drawable.b1_6));
    }

    /**
     * Reload path for new images. The dimensions are recomputed, the unscaled images reread and
     * scaled, and the cell bitmaps and animators rebuilt. The time animator only refreshes,
     * because its canvas is unchanged. Finally the screen is woken and a minute render is queued
     * so the new blocks are drawn.
     */
    private void refreshFoFoClockBlocks() {
        LogUtil.LOGD(TAG, "refreshFoFoClockBlocks");
        updateDimensions(gW);
        getBlockUnresizedImagesFromLocalFile();
        resizeBackgroundAndBlockImages();

        if (mEngine != null) {
            mEngine.initIconBitmaps(this);
        }
        // These animators are created in onApplyWindowInsets, so this path expects the engine to
        // have received insets already.
        gTimeBlockAnimator.refreshBlock();
        gSecondAnimator.refreshBlock();
        gBatteryAnimator.refreshBlock();
        gWeatherAnimator.refreshBlock();

        Util.turnOnScreen(this);

        if (mEngine != null) {
            mEngine.updateTimeBlock();
        }
    }

    /**
     * Each directory is created only after the one before it exists or was made. The result is
     * true only when all four steps succeed.
     */
    private boolean checkFolders() {
        boolean flag = false;
        File fofoClockFace = new File(Constant.APP_ROOT_PATH);
        if(fofoClockFace.exists() || fofoClockFace.mkdir()) {
            File fofoClockFace_icon = new File(Constant.APP_ICON_PATH);
            if(fofoClockFace_icon.exists() || fofoClockFace_icon.mkdir()) {
                File fofoClockFace_wav = new File(Constant.WAV_PATH);
                if(fofoClockFace_wav.exists() || fofoClockFace_wav.mkdir()) {
                    File fofoClockFace_tmp = new File(Constant.TMP_PATH);
                    if(fofoClockFace_tmp.exists() || fofoClockFace_tmp.mkdir()) {
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * A tap more than 2 s after the last one only shows the current step; on first use the step is
     * read from system brightness as 1 + round(b·4/255), for example 128 gives 1 + 2 = 3. Taps
     * within 2 s switch to manual mode and advance the step. Step n sets 255·n/5, for example step
     * 4 gives 204, and after step 5 it wraps to step 1 with value 1.
     */
    private void changeBrightness() {
        long visitedTime = new Date().getTime();

        ContentResolver contentResolver = getContentResolver();
        int newBrightness;
        if (visitedTime - gBrightnessTouchTime < 2000) { //2초이내면
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            if (++gBrightnessOne2Five > 5) {
                gBrightnessOne2Five = 1;
                newBrightness = 1;
            } else {
                newBrightness = 255 * gBrightnessOne2Five / 5;
            }
            LogUtil.LOGD(TAG, "New brightness="+newBrightness+", step="+gBrightnessOne2Five);
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, newBrightness);
        }
        else {
            if(gBrightnessOne2Five == 0) {
                int brightness = 255;
                try {
                    brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
                } catch (Settings.SettingNotFoundException e) {
                    LogUtil.LOGD(TAG, "Cannot access system brightness");
                    e.printStackTrace();
                }
                gBrightnessOne2Five = 1 + Math.round((float)brightness * 4 / 255);
                LogUtil.LOGD(TAG, "Current brightness="+brightness + ", step="+gBrightnessOne2Five);
            }
        }

        // Updated on every tap, so a chain of quick taps keeps stepping.
        gBrightnessTouchTime = visitedTime;

        // The toast icon is 70% of a cell side.
        int iconWH = (int) (gBW * 0.7);
        Util.showToast(this, ""+gBrightnessOne2Five, R.drawable.brightness, iconWH);
    }

    /**
     * Toggles spoken time on screen-on. The receiver is created once and registered only while
     * enabled. Enabling speaks once straight away. Disabling clears the throttle time, so the next
     * enable is not held back.
     */
    private void switchClockVoice() {
        gClockVoiceEnabled = !gClockVoiceEnabled;
        if (gBatteryAnimator != null)
            gBatteryAnimator.setClockVoiceState(gClockVoiceEnabled);

        if (mScreenOnReceiver == null) {
            mScreenOnReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LogUtil.LOGD(TAG, "mScreenOnReceiver: " + intent.getAction());
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                        sayTime();
                        LogUtil.LOGD(TAG, "[BroadcastReceiver] Screen ON");
                    }
                }
            };
        }
        if(gClockVoiceEnabled) {
            Util.vibrate(this, 2);                   //시그널

            //화면이 켜질 때마다 시간을 말하도록 screen on 신호를 받는다.
            Util.showToast(this, getString(R.string.clock_voice_on));
            registerReceiver(mScreenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));

            //처음 한번은 한다.
            sayTime();
        } else {
            gCalendarSaidTimePlus10Min = null;
            Util.vibrate(this);
            Util.showToast(this, getString(R.string.clock_voice_off));
            // Unregistering a receiver that is not registered throws IllegalArgumentException; it
            // is caught so the toggle still completes.
            try {
                if (mScreenOnReceiver != null)
                    unregisterReceiver(mScreenOnReceiver);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Toggles the announcement at minute 50. Each time the alarm fires, the receiver arms the next
     * one. It shows Clock10Activity when the screen is interactive, and otherwise vibrates, plays
     * a sound and speaks.
     */
    private void switchClock10Voice() {
        LogUtil.LOGD(TAG, "switchClock10Voice");
        gClock10VoiceEnabled = !gClock10VoiceEnabled;
        if (gBatteryAnimator != null) {
            gBatteryAnimator.setClock10VoiceState(gClock10VoiceEnabled);
        }
        if (mClock10Receiver == null) {
            mClock10Receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ACTION_CLOCK10)) {
                        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        // The alarm fires only once, so it is re-armed before anything else so
                        // that the chain continues.
                        setClock10Alarm(); //알람을 다시 건다.

                        if (pm.isInteractive()){
                            LogUtil.LOGD(TAG, "isInteractive on");
                            Intent intent1 = new Intent();
                            intent1.setClass(getApplicationContext(), Clock10Activity.class);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent1.putExtra(GW, gW);
                            intent1.putExtra(IS_ROUND, mIsRound);
                            startActivity(intent1);
                        } else {
                            LogUtil.LOGD(TAG, "isInteractive off");
                            Util.vibrate(getApplicationContext(), 3);               //시그널
                            Util.playSound(FoFoClockFaceService.this, 1);
                            sayClock10();                                           //말소리
                        }
                    }
                }
            };
        }

        if (gClock10VoiceEnabled) {
            Util.vibrate(this, 2);                       //시그널
            Util.showToast(this, getString(R.string.clock10_voice_on));
            registerReceiver(mClock10Receiver, new IntentFilter(ACTION_CLOCK10));
            setClock10Alarm();
        } else {
            Util.vibrate(this);
            Util.showToast(this, getString(R.string.clock10_voice_off));
            if(mClock10Receiver != null)
                unregisterReceiver(mClock10Receiver);
            cancelClock10Alarm();
        }
    }

    /**
     * Schedules the next hh:50:00. Example at 12:12:30: 3000 − 750 = 2250 s, so it fires at
     * 12:50:00. At 12:55:00 the result is −300, so 3000 + 3600 − 3300 = 3300 s gives 13:50:00. At
     * exactly :50:00 the result is 0, which moves to the next hour.
     */
    private void setClock10Alarm() {
        Calendar calendar = Calendar.getInstance();

        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        int remainTimeSec = ALARM10_MINUTES * 60 - (min * 60 + sec);
        if (remainTimeSec <= 0)
            remainTimeSec = ALARM10_MINUTES * 60 + 60 * 60 - (min * 60 + sec);
        calendar.add(Calendar.SECOND, remainTimeSec);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(ACTION_CLOCK10);
        // Request code 0 and the same action are what cancelClock10Alarm uses to find this
        // PendingIntent; FLAG_CANCEL_CURRENT replaces any earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        LogUtil.LOGD(TAG, "Clock10Alarm= "+remainTimeSec);
    }
    private void cancelClock10Alarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(ACTION_CLOCK10);
        // Builds an intent equal to the scheduled one by action and request code, so
        // AlarmManager.cancel matches the pending alarm.
        PendingIntent pIntent =  PendingIntent.getBroadcast(this, 0, intent, 0);
        alarmManager.cancel(pIntent);
        LogUtil.LOGD(TAG, "Clock10Alarm released...");
    }

    /**
     * 0-3-5-10-15-30분 순으로 반복한다.
     */
    private void switchInstantTimer() {
        // Follows the same rule as brightness: a tap within 2 s moves to the next duration,
        // wrapping after 30 back to 0; a slower tap only shows the current value. Example: going
        // from index 1 to 2 cancels any pending timer and sets a new one for 10 · 60 · 1000 =
        // 600000 ms. Index 0 leaves no timer set.
        long visitedTime = new Date().getTime();
        int nextValue;

        if(visitedTime - gInstantTimerTouchTime < 2000) { //2초이내면
            ++gInstantTimerCurrentValueIndex;
            if(gInstantTimerCurrentValueIndex == INSTANT_TIMERS.length) {
                gInstantTimerCurrentValueIndex = 0;
            }
            nextValue = INSTANT_TIMERS[gInstantTimerCurrentValueIndex];
            cancelInstantTimerAlarm();
            if (nextValue != 0) {
                long timeMillis = nextValue * 60 *   1000;
                setInstantTimerAlarm(timeMillis);
            }
        } else {
            nextValue = INSTANT_TIMERS[gInstantTimerCurrentValueIndex];
            LogUtil.LOGD(TAG, "InstatnTimer2=" + nextValue);
        }

        gInstantTimerTouchTime = visitedTime;
        Util.vibrate(this);             //시그널

        Util.showToast(this, ""+nextValue, R.drawable.timer, gBW);
    }

    private void setInstantTimerAlarm(long runAfterTimeMillis) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), InstantTimerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(GW, gW);
        intent.putExtra(IS_ROUND, mIsRound);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Uses elapsed time since boot, so wall-clock changes do not move the timer; the wakeup
        // alarm type fires even while the device sleeps.
        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + runAfterTimeMillis, pendingIntent);
        LogUtil.LOGD(TAG, "Instant Timer= " + runAfterTimeMillis/1000/60 + " minutes.");
    }

    /**
     * Extras are not part of intent matching, so this intent still matches the one
     * setInstantTimerAlarm scheduled, by component and request code 0.
     */
    private void cancelInstantTimerAlarm() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), InstantTimerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(GW, gW);
        intent.putExtra("gBW", gBW);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pIntent =  PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pIntent);
        LogUtil.LOGD(TAG, "Instant Timer released...");
    }

    private void sayClock10() {
        sayClock10(0);
    }

    /**
     * Plays the ten-minute clip for the coming hour when a Bluetooth headset or A2DP device is
     * connected. Otherwise it asks the phone, if one is known, to speak. The busy flag keeps two
     * clips from overlapping during setup.
     */
    private void sayClock10(int flag) {
        LogUtil.LOGD(TAG, "sayClock10()");
        boolean isBto = isAudible();
        LogUtil.LOGD(TAG, "sayClock10(1)");
        if(mOnPlayingWav)
            return;

        mOnPlayingWav = true;
        LogUtil.LOGD(TAG, "sayClock10(2)");
        if (!isBto) {
            if (!TextUtils.isEmpty(mPhoneNodeId)) {
                LogUtil.LOGD(TAG, "sayClock10(2.5): CommandSender to "+mPhoneNodeId);
                new CommandSender(this, mPhoneNodeId, "sayClock10").start();
            }

            LogUtil.LOGD(TAG, "sayClock10(3.0)");
            mOnPlayingWav = false;
        } else {
            LogUtil.LOGD(TAG, "sayClock10(3)");
            Calendar calendar = Calendar.getInstance();
            // Announces the hour that is about to start: at 3:50, Calendar.HOUR is 3, so the clip
            // is ".10h4.wav"; at 11:50 it becomes 12.
            int hour = calendar.get(Calendar.HOUR) + 1;
            if (hour > 12) hour -= 12;
            String fileName = Constant.WAV_PATH + File.separator + ".10h" + hour + ".wav";

            final AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // Transient focus that lets other audio duck; if it is refused, nothing plays and the
            // busy flag is cleared.
            int result = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mOnPlayingWav = false;
                return;
            }

            final MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }
                });
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                mediaPlayer.setDataSource(this, Uri.fromFile(new File(fileName)));
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Once prepared, focus is given up and the player released only on
                        // completion, so an interrupted clip keeps both until then.
                        audioManager.abandonAudioFocus(null);
                        mp.release();
                        mOnPlayingWav = false;
                    }
                });
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                // The completion listener never runs for a clip that could not be prepared.
                mediaPlayer.release();
                audioManager.abandonAudioFocus(null);
            }
            // Cleared once setup returns, whether or not preparing threw.
            mOnPlayingWav = false;
        }
    }

    // 블루투스 헤드셋이나 A2DP 기기가 연결되어 있으면 워치에서 소리를 낼 수 있다.
    private boolean isAudible() {
        // Returns true when either the headset or the A2DP profile reports STATE_CONNECTED.
        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
        int headsetState = bta.getProfileConnectionState(BluetoothProfile.HEADSET);
        int a2dpState = bta.getProfileConnectionState(BluetoothProfile.A2DP);
        LogUtil.LOGD(TAG, "headsetState=" + (headsetState == BluetoothProfile.STATE_CONNECTED));
        LogUtil.LOGD(TAG, "headsetState=" + (a2dpState == BluetoothProfile.STATE_CONNECTED));

        return (headsetState == BluetoothProfile.STATE_CONNECTED)? true: (a2dpState == BluetoothProfile.STATE_CONNECTED)? true: false;
    }

    private void sayTime() {
        sayTime(0);
    }

    /**
     * Speaks the current time at most once per CLOCK_VOICE_TIMEOUT_MINUTES, unless flag is
     * TEST_SAYTIME_USING_STYLER. The throttle time is stored before the audio route is chosen, so
     * a call forwarded to the phone counts too. It plays locally only when a Bluetooth audio
     * device is connected.
     */
    private void sayTime(int flag) {
        LogUtil.LOGD(TAG, "start mOnPlayingWav=" + mOnPlayingWav + ", flag="+flag);
        boolean isBto = isAudible();

        if (mOnPlayingWav)
            return;

        mOnPlayingWav = true;

        Calendar calendar = Calendar.getInstance();
        if(gCalendarSaidTimePlus10Min != null && calendar.before(gCalendarSaidTimePlus10Min) && flag != TEST_SAYTIME_USING_STYLER) {
            LogUtil.LOGD(TAG, "Just pass through sayTime() because it didn't pass "+CLOCK_VOICE_TIMEOUT_MINUTES+"min yet.");
            mOnPlayingWav = false;
            return;
        }

        int hour = calendar.get(Calendar.HOUR);
        // Calendar.HOUR is 0..11, so midnight and noon become 12, matching the ".h12.wav" clip.
        if (hour == 0) hour = 12;
        int minute = calendar.get(Calendar.MINUTE);
        LogUtil.LOGD(TAG, "sayTime: " + hour + ":" + minute);

        // At minute 50, with the ten-minute voice on, the alarm's announcement is the only one.
        if(gClock10VoiceEnabled && minute == ALARM10_MINUTES) {
            mOnPlayingWav = false;
            return;
        }

        // The Calendar from getInstance is moved 10 minutes ahead and kept as the throttle limit.
        // Example: speaking at 9:03 blocks screen-on announcements until 9:13.
        gCalendarSaidTimePlus10Min = calendar;
        gCalendarSaidTimePlus10Min.add(Calendar.MINUTE, CLOCK_VOICE_TIMEOUT_MINUTES);

        if (!isBto) {
            if (!TextUtils.isEmpty(mPhoneNodeId)) {
                new CommandSender(this, mPhoneNodeId, "sayTime").start();
            }
            LogUtil.LOGD(TAG, "xxx is not audible.");
            mOnPlayingWav = false;
        } else {
            playHourMinuteWav(hour, minute);
        }
    }

    /**
     * Plays four clips in order: head, hour, minute, tail, for example ".h9.wav" and ".m3.wav" for
     * 9:03. Each player is prepared in turn. The shared listener counts prepared players, and at
     * the fourth it chains each to the next and starts the first. The last player's completion
     * releases all four and returns audio focus.
     */
    private void playHourMinuteWav(int hour, int minute) {
        LogUtil.LOGD(TAG, "playHourMinuteWav:" + hour + ":" + minute);

        String[] filenames = {".head.wav", ".h" + hour + ".wav", ".m" + minute + ".wav", ".tail.wav"};

        final AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mOnPlayingWav = false;
            return;
        }

        final MediaPlayer[] mediaPlayers = new MediaPlayer[4];
        try {
            // 네 개가 모두 준비되면 이어서 재생되도록 연결한다.
            final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
                int count = 0;

                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (++count == 4) {
                        for(int i = 0; i < mediaPlayers.length-1; i++) {
                            mediaPlayers[i].setNextMediaPlayer(mediaPlayers[i+1]);
                        }
                        mediaPlayers[0].start();
                    }
                }
            };
            for(int i = 0; i < mediaPlayers.length; i++) {
                mediaPlayers[i] = new MediaPlayer();
                mediaPlayers[i].setOnPreparedListener(preparedListener);
                mediaPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);

                try {
                    // A missing clip file is only logged here; prepare on that player then fails
                    // and the outer catch stops setting up the rest and releases the players.
                    mediaPlayers[i].setDataSource(this, Uri.fromFile(new File(Constant.WAV_PATH + File.separator + filenames[i])));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(i == mediaPlayers.length-1) {
                    mediaPlayers[mediaPlayers.length-1].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            audioManager.abandonAudioFocus(null);
                            for (MediaPlayer mp : mediaPlayers) {
                                mp.release();
                            }
                            mOnPlayingWav = false;
                        }
                    });
                }
                mediaPlayers[i].prepare();
            }
        }  catch (Exception e) {
            e.printStackTrace();
            // The completion listener never runs when a clip could not be prepared.
            audioManager.abandonAudioFocus(null);
            for (MediaPlayer mp : mediaPlayers) {
                if (mp != null)
                    mp.release();
            }
        }
        // Cleared once setup returns; the completion listener clears it again after playback ends.
        mOnPlayingWav = false;
    }
}
