/*
 * Holds process-wide state shared between the main activity and the transfer to the watch. The
 * main activity registers itself and reports whether it is alive. While it is alive, setStyleData
 * stores the current style; once it reports itself dead, the style, the activity reference and the
 * tab states are cleared. processTransfer turns the current style into a JSONObject of Base64
 * images, keeps it for getJsonToBeTransferred, then starts FoFoClockService with the action
 * "refresh.fofoclock".
 */
package com.galrira.fofoclockstyler;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;

import com.galrira.fofoclockstyler.json.Background;
import com.galrira.fofoclockstyler.json.StyleData;
import com.galrira.fofoclockstyler.service.FoFoClockService;
import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MainApplication extends Application {
    private static final String TAG = LogUtil.makeLogTag(MainApplication.class);


    private StyleData mStyleData;
    /**
     * Gate for setStyleData; false until setMainActivityState(true) is called.
     */
    private boolean mMainActivityAlive;
    public String peerId;

    private MainActivity mMainActivity;
    private boolean mUnderCreatingDB = false; // DB 생성 중인지 여부

    /**
     * -1 is both the start value and the value restored when the main activity dies.
     */
    private int mTab3SetActionButtonState = -1;   // 탭3의 액션 버튼 상태
    /**
     * Null until first set; reset to false, not null, when the main activity dies.
     */
    private Boolean mTab5ToggleBlockOverlay;    // 탭5의 블록 오버레이 토글 상태


    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.LOGD(TAG, "onCreate()");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtil.LOGD(TAG, "onTerminate()");
    }

    public StyleData getStyleData() {
        return mStyleData;
    }

    /**
     * Calls made while the main activity is not alive are ignored, so no style can be stored after
     * it has shut down.
     */
    public void setStyleData(StyleData _styleData) {
        if (mMainActivityAlive)
            mStyleData = _styleData;
    }

    /**
     * Null until processTransfer runs, and set to null by it again when no style data exists.
     */
    private JSONObject mJsonToBeTransferred; // from android phone to android wear

    public JSONObject getJsonToBeTransferred() {
        return mJsonToBeTransferred;
    }

    public void setMainActivityState(boolean alive) {
        mMainActivityAlive = alive;
        // Clearing here drops the activity reference and the style, so later prepareJsonData calls
        // return null until a new style is set.
        if (!mMainActivityAlive) {
            mStyleData = null;
            mMainActivity = null;
            mMainActivityAlive = false;
            mTab3SetActionButtonState = -1;
            mTab5ToggleBlockOverlay = false;
            LogUtil.LOGE(TAG, "종료.........by MainApplication, 중지!");
        }
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mMainActivity = mainActivity;
    }

    /**
     * The registered activity is told to block or unblock with the same flag; if none is
     * registered, only the field changes.
     */
    public void setUnderCreatingDB(boolean bVal) {
        this.mUnderCreatingDB = bVal;
        if (bVal) {
            if (mMainActivity != null)
                mMainActivity.blockDuringCreatingDB(true);
        } else {
            if (mMainActivity != null)
                mMainActivity.blockDuringCreatingDB(false);
        }


    }

    public boolean getUnderCreatingDB() {
        return mUnderCreatingDB;
    }

    public void processTransfer() {
        LogUtil.LOGD(TAG, "processTransfer()");
        // Step 1: prepare blocks and other data for android wear
        mJsonToBeTransferred = prepareJsonData();

        LogUtil.LOGD(TAG, "fofoclock service started.");
        Intent intent = new Intent(this, FoFoClockService.class);
        intent.setAction("refresh.fofoclock");
        startService(intent);
    }

    /**
     * Returns null without style data. Otherwise each unit block bitmap goes under the key
     * categoryId + "_" + block key, e.g. category 2 and block 7 give "2_7". The background goes
     * under the same prefix plus "100", e.g. "2_100". It needs mMainActivity registered, since it
     * reads the wearable model from it. A JSONException is only printed, and the partly filled
     * object is still returned.
     */
    private JSONObject prepareJsonData() {
        LogUtil.LOGD(TAG, "prepareJsonData()");

        if (mStyleData == null)
            return null;

        // Step 1: prepare json data
        // 1-1: blocks
        String key_prefix = mStyleData.getCategoryId() + "_";
        SparseArray<BitmapDrawable> unitBlockBitmapDrawableArray = mStyleData.getUnitBlockBitmapDrawableArray();
        JSONObject jsonObject = new JSONObject();

        try {
            for (int i = 0; i < unitBlockBitmapDrawableArray.size(); i++) {
                int key = unitBlockBitmapDrawableArray.keyAt(i);
                BitmapDrawable bmd = unitBlockBitmapDrawableArray.get(key);
                Bitmap bm = bmd.getBitmap();
                jsonObject.put(key_prefix + key, Util.bitMapToBase64(bm));
            }
            // 1-2: wears' model size value (padding, width)
            MainActivity.WearableModelInfo wearableModelInfo = mMainActivity.getMyWearableModel();
            // Square watches (SHAPE_RECT) always get padding "0". Round ones use the style's
            // padding, sent as a string.
            String padding = (wearableModelInfo.shapeType == MainActivity.WearableModelInfo.SHAPE_RECT) ? "0" : String.valueOf(mStyleData.getPadding());
            jsonObject.put("padding", padding);
            // Square side taken from the model width alone; the model height is not read.
            final int wh = wearableModelInfo.width;
            // 1-3: background
            Background bg = mStyleData.getBackground();
            final Bitmap bgBm = bg.getDisplayingBitmap();
            // Flattens the background into a wh by wh ARGB bitmap. For a 320-wide model the 320 by
            // 320 canvas is filled with the background color, then any photo is stretched to 320
            // by 320 and drawn with the background alpha, so the alpha fades only the photo and
            // not the color beneath it.
            Bitmap bitmap = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(bg.getColor());
            if (bgBm != null) { // photo
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setAlpha(bg.getAlpha()); // bg에만 적용시킬 alpha 값 세팅
                canvas.drawBitmap(Bitmap.createScaledBitmap(bgBm, wh, wh, false), 0.0f, 0.0f, paint);
            }
            jsonObject.put(key_prefix + "100", Util.bitMapToBase64(bitmap));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public void setTab5ToggleOverlay(Boolean bOverlayOn) {
        this.mTab5ToggleBlockOverlay = bOverlayOn;
    }

    public Boolean getTab5ToggleBlockOverlay() {
        return this.mTab5ToggleBlockOverlay;
    }


    public void setTab3SetActionButtonState(int iState) {
        this.mTab3SetActionButtonState = iState;
    }

    public int getTab3SetActionButtonState() {
        return this.mTab3SetActionButtonState;
    }

}
