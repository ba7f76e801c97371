/*
 * Draws a weather block into a block-sized canvas. Each render call repaints this block's slice of
 * the shared background. Once a temperature is set and the phone is reported connected, it then
 * alternates between the weather icon and the temperature text, and returns the delay to wait.
 * refreshBlock reads padding and block width from FoFoClockFaceService statics and must run again
 * after they change.
 */
package com.galrira.fofoclockstyler.animator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.galrira.fofoclockstyler.FoFoClockFaceService;
import com.galrira.fofoclockstyler.util.LogUtil;

import static com.galrira.fofoclockstyler.util.LogUtil.LOGD;
import static com.galrira.fofoclockstyler.util.Util.flattenExtensionIcon;
import static com.galrira.fofoclockstyler.util.Util.readBitmapFromAssetsDrawable;

/**
 * 动画管理器
 * 属性设置
 * 属性更新
 * 属性渲染
 */
public class WeatherAnimator {

    private static final String TAG = LogUtil.makeLogTag(WeatherAnimator.class);

    private final Context context;
    private final Canvas ctx;

    private int gBW;
    private int mPadding;

    private Bitmap mWeatherIcon;
    private String mWeatherTempStr;

    private int next;
    private String mCurrentWeatherIconName;

    private Bitmap mWeatherBackgroundBitmap;

    private static final int IDX_ICON = 1;
    private static final int IDX_TEMP = 2;
    private static final int WEA_FILL_COLOR = Color.WHITE;
    private static final float ICON_RATIO = 0.85f;
    private static final int WEATHER_TEMP_DURATION = 1500;
    private static final int WEATHER_ICON_DURATION = 1500;

    private boolean mIsPhoneConnected;
    private boolean mWeatherLoaded;

    private Paint mWeatherTextPaint;

    private static final int TEXT_SIZE_MAX = 25;
    private static final int TEXT_SIZE_MIN = 18;

    private int mWeatherTextX;
    private int mWeatherTextY;

    public WeatherAnimator(Context context, Canvas ctx) {
        next = IDX_ICON;
        mWeatherLoaded = false;
        this.context = context;
        this.ctx = ctx;
        mIsPhoneConnected = FoFoClockFaceService.mPhoneIsConnected;
        // Starting at -1 makes the first refreshBlock see a padding change, unless the service
        // padding is also -1, so the paint is built and sized.
        mPadding = -1;
        refreshBlock();
    }

    public void refreshBlock() {
        int oldPadding = mPadding;
        mPadding = FoFoClockFaceService.mPadding;
        gBW = FoFoClockFaceService.gBW;
        // Crops grid column 0, row 1 of the background: padding 58 and gBW 71 give a 71x71 tile at
        // (58,129). render paints it first, over the previous icon or text.
        mWeatherBackgroundBitmap = Bitmap.createBitmap(FoFoClockFaceService.mBackgroundBitmap,
                mPadding + gBW * 0,
                mPadding + gBW * 1,
                gBW,
                gBW);

        if(oldPadding != mPadding) {
            if (mWeatherTextPaint == null) {
                mWeatherTextPaint = new Paint();
                mWeatherTextPaint.setColor(WEA_FILL_COLOR);
                mWeatherTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mWeatherTextPaint.setTextAlign(Paint.Align.CENTER);
                mWeatherTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
                mWeatherTextPaint.setAntiAlias(true);
            }

            float textSize = TEXT_SIZE_MAX;
            // The size shrinks with padding: padding 0 gives 25, and padding equal to mPaddingMax
            // gives 18.
            textSize -= 7 * mPadding / FoFoClockFaceService.mPaddingMax;

            mWeatherTextPaint.setTextSize(textSize);

            mWeatherTextX = gBW / 2;
            // ascent() is negative, so the baseline sits below the centre and the glyphs look
            // centred; for example, gBW 71 and ascent -20 give (int)91 / 2 = 45.
            mWeatherTextY = (int) (gBW - mWeatherTextPaint.ascent()) / 2;

            // Rescales the last icon to the new block width. On the first call no name is stored
            // yet, so nothing loads.
            setWeatherIcon(mCurrentWeatherIconName);
        }
    }

    public void setCloudState(boolean cloudState) {
        mIsPhoneConnected = cloudState;
        LOGD(TAG, "mIsPhoneConnected=" + cloudState);
    }


    /**
     * 渲染天气图标
     */
    private void renderWeatherIcon() {
        LOGD(TAG, "renderWeatherIcon()");
        if(mWeatherIcon != null) {
            ctx.drawBitmap(mWeatherIcon, 0, 0, null);
        }
    }

    private void renderWeatherTemperature() {
        LOGD(TAG, "renderWeatherTemperature(): "
                + mWeatherTempStr + ", "
                + mWeatherTextX + "," + mWeatherTextY);
        ctx.drawText(mWeatherTempStr, mWeatherTextX, mWeatherTextY,
                mWeatherTextPaint);
    }

    public int render() {
        ctx.drawBitmap(mWeatherBackgroundBitmap, 0, 0, null);
        int delayTime;

        // Until both hold, only the background is drawn and 1000 ms is returned.
        if (mWeatherLoaded && mIsPhoneConnected) {
            // next flips on each call, so renders go icon, temperature, icon, and so on.
            switch(next){
                case IDX_ICON:
                    //渲染天气图标
                    renderWeatherIcon();
                    next = IDX_TEMP;
                    delayTime = WEATHER_ICON_DURATION;
                    break;

                case IDX_TEMP:
                default:
                    //渲染天气温度
                    renderWeatherTemperature();
                    next = IDX_ICON;
                    delayTime = WEATHER_TEMP_DURATION;
                    break;
            }
        } else {
            //天气未加载或手机未连接
            delayTime = 1000;
        }

        return delayTime;
    }

    /**
     * 标记天气未加载
     */
    public void setWeatherUnload() {
        // Pauses the alternation until setWeatherTemperature runs again. The stored icon and text
        // are kept.
        this.mWeatherLoaded = false;
    }

    /**
     * 设置天气温度
     * @param weatherTemperatureStr 温度文本
     */
    public void setWeatherTemperature(String weatherTemperatureStr) {
        LOGD(TAG, "setWeatherTemperature: " + weatherTemperatureStr);
        this.mWeatherLoaded = true;
        this.mWeatherTempStr = weatherTemperatureStr;
    }

    public void setWeatherIcon(String iconName) {
        LOGD(TAG, "setWeatherIcon: iconName=" + iconName);
        mCurrentWeatherIconName = iconName;

        // A null or empty name, or an asset that fails to load, keeps the previous icon.
        if(!TextUtils.isEmpty(mCurrentWeatherIconName)) {
            Bitmap bitmap = readBitmapFromAssetsDrawable(context, iconName+".png");
            if(bitmap != null) {
                // Square at 85% of the block width: gBW 71 gives 60 px, drawn at the block's
                // top-left.
                int ww = (int) (ICON_RATIO * gBW);
                mWeatherIcon = Bitmap.createScaledBitmap(bitmap, ww, ww, true);
                // Also stores a flattened copy in the service's static field.
                FoFoClockFaceService.mWeatherBWIcon = flattenExtensionIcon(context, mWeatherIcon);
            }
        }
    }
}
