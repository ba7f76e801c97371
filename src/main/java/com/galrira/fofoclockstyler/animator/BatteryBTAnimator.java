/*
 * Draws a square status block into a shared Canvas and cycles it through a connection icon, the
 * watch battery and, when its level is known, the phone battery, one frame per render call. Sizes,
 * padding and the background come from static fields of FoFoClockFaceService, read by
 * refreshBlock, which the constructor calls first. setCloudState, setPhoneBatteryLevel and the
 * voice setters only store values that later renders read. render paints the cropped background,
 * draws the current frame, moves the state held in next on and returns the duration constant of
 * the frame it drew.
 */
package com.galrira.fofoclockstyler.animator;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.BatteryManager;

import com.galrira.fofoclockstyler.FoFoClockFaceService;
import com.galrira.fofoclockstyler.R;
import com.galrira.fofoclockstyler.util.LogUtil;

public class BatteryBTAnimator {
    private static final String TAG = LogUtil.makeLogTag(BatteryBTAnimator.class);
    /**
     * Icons are scaled to this share of the block width; with gBW 100 they become 85 pixels
     * square.
     */
    private static final float ICON_RATIO = 0.85f;
    /**
     * Returned by render after a cloud frame; the two battery frames return the 2000 values below.
     */
    private static final int BAT_CLOUD_DURATION = 500;
    private static final int BAT_PHONE_DURATION = 2000;
    private static final int BAT_WEAR_DURATION = 2000;
    private static final int BAT_FILL_COLOR = 0xffffffff;
    private static final int INDEX_RECT = 0;
    private static final int INDEX_ROUND = 1;

    /**
     * States of the render cycle kept in next; both cloud states draw the same frame, but CLOUD1
     * leads to either battery while CLOUD2, handled by the default branch, leads back to the watch
     * battery.
     */
    private static final int IDX_CLOUD1 = 1;
    private static final int IDX_CLOUD2 = 3;
    private static final int IDX_BATTERY_PHONE = 4;
    private static final int IDX_BATTERY_WEAR = 2;
    /**
     * Row of BAT_RES holding the phone images; rows 0 and 1 hold the rectangular and round watch
     * images picked by INDEX_RECT and INDEX_ROUND.
     */
    private static final int INDEX_PHONE = 2;

    /**
     * Each row has nine entries indexed by a level step from 0 to 8 (level / 0.125, rounded);
     * steps 0 and 1 share the first image.
     */
    private static final int BAT_RES[][] = new int[][] {
            {
                    R.drawable.battery_watch1, R.drawable.battery_watch1, R.drawable.battery_watch2,
                    R.drawable.battery_watch3, R.drawable.battery_watch4, R.drawable.battery_watch5,
                    R.drawable.battery_watch6, R.drawable.battery_watch7, R.drawable.battery_watch8
            }, {
            R.drawable.battery_watch1r, R.drawable.battery_watch1r, R.drawable.battery_watch2r,
            R.drawable.battery_watch3r, R.drawable.battery_watch4r, R.drawable.battery_watch5r,
            R.drawable.battery_watch6r, R.drawable.battery_watch7r, R.drawable.battery_watch8r
    }, {
            R.drawable.battery_phone1, R.drawable.battery_phone1, R.drawable.battery_phone2,
            R.drawable.battery_phone3, R.drawable.battery_phone4, R.drawable.battery_phone5,
            R.drawable.battery_phone6, R.drawable.battery_phone7, R.drawable.battery_phone8
    }
    };

    private final Context context;
    private final Canvas ctx;
    private final Resources mRes;
    private final int mIndexWatchType;
    private Bitmap mBatteryBackgroundBitmap;
    private int mPadding;
    private Bitmap mWearBatteryBitmap;
    private Bitmap mPhoneBatteryBitmap;
    private float mPhoneBatteryLevel;
    private Bitmap IMGS_CLOUD_OFF;
    private Bitmap IMGS_BT_ON;
    private Bitmap IMGS_WIFI_ON;
    private Bitmap IMGS_BAT_CHARGING;
    private Bitmap IMGS_CLOCK_VOICE;
    private Bitmap IMGS_CLOCK10_VOICE;
    private boolean gClockVoiceEnabled;
    private boolean gClock10VoiceEnabled;
    private Paint mBatteryTextPaint;
    private int mBatteryTextX;
    private int mBatteryTextY;
    private boolean gCharging;

    private int gBW;
    /**
     * Frame for the next render; starting here makes the watch battery the first frame drawn.
     */
    private int next = IDX_BATTERY_WEAR;
    private boolean mIsPhoneConnected;
    private boolean mIsNearby;
    private boolean mPhoneBatteryLoaded;
    /**
     * Level step of the cached phone and watch images; -1 forces a decode on the next render of
     * that kind.
     */
    private int mPreviousPhoneBATLevel = -1;
    private int mPreviousWearBATLevel = -1;

    public BatteryBTAnimator(Context context, Canvas canvas, boolean isRound) {
        this.context = context;
        this.ctx = canvas;
        mRes = context.getResources();
        mIsPhoneConnected = false;
        mPadding = -1;
        // mPadding is -1 at this point, so unless the service padding is also -1 this first call
        // builds the icons, paint and text position.
        refreshBlock();
        mIsPhoneConnected = FoFoClockFaceService.mPhoneIsConnected;
        mIsNearby = FoFoClockFaceService.mPhoneIsNearby;
        mPhoneBatteryLoaded = false;
        mIndexWatchType = (isRound) ? INDEX_ROUND : INDEX_RECT;
        LogUtil.LOGD(TAG, "mIndexWatchType=" + mIndexWatchType + ", isRound=" + isRound);
    }

    /**
     * Re-reads block width and padding and recrops the background tile on every call, but rescales
     * icons and recomputes the text layout only when the padding differs from the previous call.
     */
    public void refreshBlock() {
        int old = mPadding;
        mPadding = FoFoClockFaceService.mPadding;
        gBW = FoFoClockFaceService.gBW;
        int w = (int) (gBW * ICON_RATIO);
        LogUtil.LOGD(TAG, "refreshBlock>>" + old + "," + mPadding);
            // Takes the top-left gBW square of the service background, offset by the padding, so
            // render can repaint this block before each frame.
            mBatteryBackgroundBitmap = Bitmap.createBitmap(FoFoClockFaceService.mBackgroundBitmap,
                    mPadding + gBW * 0, mPadding + gBW * 0, gBW, gBW);
        if (old != mPadding) {
            // The cached level images have the old size, so the next render decodes them anew.
            mPreviousWearBATLevel = mPreviousPhoneBATLevel = -1;
            IMGS_CLOUD_OFF = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes,
                    R.drawable.cloud_off), w, w, true);
            IMGS_BT_ON = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes,
                    R.drawable.bt_on), w, w, true);
            IMGS_WIFI_ON = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes,
                    R.drawable.wifi_on), w, w, true);
            // The charging overlay matches the level images, full width and half height, covering
            // the top half of the block.
            IMGS_BAT_CHARGING = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes,
                    R.drawable.battery_charging), gBW, gBW / 2, true);
            IMGS_CLOCK_VOICE = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes,
                    R.drawable.clockvoice), gBW / 2, gBW / 2, true);
            IMGS_CLOCK10_VOICE = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes,
                    R.drawable.clock10voice), gBW / 2, gBW / 2, true);
            // The paint is built once; later padding changes only reset its size.
            if (mBatteryTextPaint == null) {
                mBatteryTextPaint = new Paint();
                mBatteryTextPaint.setColor(BAT_FILL_COLOR);
                mBatteryTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mBatteryTextPaint.setTextAlign(Paint.Align.CENTER);
                mBatteryTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
                mBatteryTextPaint.setAntiAlias(true);
            }
            mBatteryTextPaint.setTextSize(20);
            mBatteryTextX = gBW / 2;
            // Centres the text in the lower half; ascent is negative, so with gBW 100 and an
            // ascent of -18 the baseline is 50 + (50 + 18) / 2 = 84.
            mBatteryTextY = gBW / 2 + (int) (gBW / 2 - mBatteryTextPaint.ascent()) / 2;
        }
    }

    public void setCloudState(boolean isPhoneConnected, boolean isNearby) {
        mIsPhoneConnected = isPhoneConnected;
        mIsNearby = isNearby;
        LogUtil.LOGE(TAG, "mIsPhoneConnected=" + mIsPhoneConnected + ", mIsNearby=" + isNearby);
    }

    /**
     * Values up to 100 become a fraction (75 gives 0.75); anything above 100 marks the level
     * unknown, which keeps render out of the phone frame, and leaves the last fraction in place.
     */
    public void setPhoneBatteryLevel(int p) {
        LogUtil.LOGE(TAG, "setPhoneBatteryLevel: " + p);
        if (p > 100) {
            mPhoneBatteryLoaded = false;
        } else {
            mPhoneBatteryLoaded = true;
            mPhoneBatteryLevel = (float) p / 100.0f;
        }
    }

    public void setClockVoiceState(boolean b) {
        gClockVoiceEnabled = b;
    }

    public void setClock10VoiceState(boolean b) {
        gClock10VoiceEnabled = b;
    }

    /**
     * Picks cloud_off when no phone is connected, the Bluetooth icon when connected and nearby,
     * and the Wi-Fi icon when connected but not nearby.
     */
    private void renderCloud() {
        LogUtil.LOGD(TAG, "renderBluetooth");
        Bitmap bmp;
        if (!mIsPhoneConnected) {
            bmp = IMGS_CLOUD_OFF;
        } else if (mIsNearby) {
            bmp = IMGS_BT_ON;
        } else {
            bmp = IMGS_WIFI_ON;
        }
        int y = 0;
        int x = 0;
        ctx.drawBitmap(bmp, x, y, null);

        if (gClockVoiceEnabled) {
            // The clock voice badge goes in the bottom-right quarter and the 10 badge in the
            // top-right quarter, so both can show at once.
            ctx.drawBitmap(IMGS_CLOCK_VOICE, gBW / 2 + x, gBW / 2 + y, null);
        }
        if (gClock10VoiceEnabled) {
            ctx.drawBitmap(IMGS_CLOCK10_VOICE, gBW / 2 + x, y, null);
        }
    }

    private void renderWearBattery() {
        LogUtil.LOGD(TAG, "renderWearBattery");
        // Must run before the gCharging check below, since getBatteryInfo refreshes that flag.
        float level = getBatteryInfo();
        String batText = String.valueOf((int) Math.floor(level * 100)) + "%";
        // The percentage is truncated, so 0.999 shows 99%; it is drawn before the level image,
        // which covers only the top half.
        ctx.drawText(batText, mBatteryTextX, mBatteryTextY, mBatteryTextPaint);
        // Rounds to eighths: level 0.56 gives 4.48, so n is 4 and battery_watch4 of the current
        // watch row is used; level 1.0 gives the last entry, 8.
        int n = Math.round(level / 0.125f);
        // Decoding and scaling happen only when the step changes or after refreshBlock has reset
        // the cache to -1.
        if (n != mPreviousWearBATLevel) {
            mPreviousWearBATLevel = n;
            mWearBatteryBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes,
                    BAT_RES[mIndexWatchType][n]), gBW, gBW / 2, true);
        }
        LogUtil.LOGD(TAG, "n=" + n + ", level=" + level);
        ctx.drawBitmap(mWearBatteryBitmap, 0, 0, null);
        if (gCharging) {
            ctx.drawBitmap(IMGS_BAT_CHARGING, 0, 0,null);
        }
    }

    private void renderPhoneBattery() {
        LogUtil.LOGE(TAG, "renderPhoneBattery:" + mPhoneBatteryLevel);
        String batText = String.valueOf((int) Math.floor(mPhoneBatteryLevel * 100)) + "%";
        ctx.drawText(batText, mBatteryTextX, mBatteryTextY, mBatteryTextPaint);
        // Same eighth steps as the watch, taken from the last level passed to setPhoneBatteryLevel
        // and looked up in the phone row.
        int n = Math.round(mPhoneBatteryLevel / 0.125f);
        if (n != mPreviousPhoneBATLevel) {
            mPreviousPhoneBATLevel = n;
            mPhoneBatteryBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mRes,
                    BAT_RES[INDEX_PHONE][n]), gBW, gBW / 2, true);
        }
        if (mPhoneBatteryBitmap != null) {
            ctx.drawBitmap(mPhoneBatteryBitmap, 0, 0,  null);
        }
    }

    public int render() {
        LogUtil.LOGD(TAG,"render BatteryBTAnimator");
        int duration = BAT_WEAR_DURATION;
        // Drawn first every time so the previous frame's icon, badges and text are covered.
        ctx.drawBitmap(mBatteryBackgroundBitmap, 0, 0, null);
        // Cycle: watch battery, cloud, then phone battery and a second cloud when a phone is
        // connected and its level known, otherwise straight back to the watch battery.
        switch (next) {
            case IDX_CLOUD1:
                renderCloud();
                if (mIsPhoneConnected && mPhoneBatteryLoaded) {
                    next = IDX_BATTERY_PHONE;
                } else {
                    next= IDX_BATTERY_WEAR;
                }
                duration = BAT_CLOUD_DURATION;
                break;
            case IDX_BATTERY_WEAR:
                renderWearBattery();
                next= IDX_CLOUD1;
                duration = BAT_WEAR_DURATION;
                break;
            case IDX_BATTERY_PHONE:
                renderPhoneBattery();
                next = IDX_CLOUD2;
                duration = BAT_PHONE_DURATION;
                break;
            // Reached for IDX_CLOUD2 after a phone frame, and always leads back to the watch
            // battery.
            default:
                renderCloud();
                next = IDX_BATTERY_WEAR;
                duration = BAT_CLOUD_DURATION;
                break;
        }
        return duration;
    }

    private float getBatteryInfo() {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver just returns the last sticky battery broadcast without registering
        // anything.
        Intent batteryStatus = context.registerReceiver(null, iFilter);
        int level = 0;
        int scale = 1;
        // Without a broadcast the result is 0 / 1 = 0 and gCharging keeps its old value; level 45
        // on scale 100 returns 0.45.
        if (batteryStatus != null) {
            level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Any nonzero plug source counts as charging.
            gCharging = chargePlug > 0 ? true : false;
            LogUtil.LOGE(TAG, "charging=" + gCharging + ", level=" + level);
        }
        return (float) level / (float) scale;
    }
}
