/*
 * Draws the current seconds as two digits made of small square cells inside one block of the
 * shared Canvas, revealing each new digit's cells one by one early in the second. Per-digit
 * progress lives in the two States entries, which refreshBlock replaces and render mutates. render
 * must be called repeatedly, since each call draws only the cells now due and skips those already
 * drawn. refreshBlock must run before render, as the constructor does, to create the layout info
 * and the states.
 */
package com.galrira.fofoclockstyler.animator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galrira.fofoclockstyler.Constant;
import com.galrira.fofoclockstyler.FoFoClockFaceService;
import com.galrira.fofoclockstyler.util.LogUtil;

import java.util.Calendar;

public class SecondAnimator {
    private static final String TAG = LogUtil.makeLogTag(SecondAnimator.class);
    /**
     * Milliseconds over which a digit's cells appear; each cell gets 400 divided by the digit's
     * cell count.
     */
    private static final int SECONDS_ANIM_INTERVAL = 400;
    private static final boolean IS_SEC_ANIMATED = true;

    /**
     * Animation state of one digit: arr lists its cell positions, checkArr marks cells already
     * drawn, prev is the digit shown and step the milliseconds per cell.
     */
    final class States {
        int[][] arr;
        int[] checkArr;
        int prev = -1;
        int step = 0;
        Bitmap img = null;
        int color = 0xffffffff;
        boolean anim;
    }

    private final States[] states = new States[2];

    private final Canvas ctx;
    private final int gScreenMode;
    private SecondInfo mainSecond;
    private int gBW;
    private int gSW;
    private boolean switchedByRefresh;
    private int prevMode = -1;
    private int mPadding;
    private Bitmap mSecondBackgroundBitmap;

    public SecondAnimator(Canvas canvas, int screenMode) {
        this.ctx = canvas;
        gScreenMode = screenMode;
        mPadding = -1;
        refreshBlock();
    }

    public void refreshBlock() {
        int old = mPadding;
        mPadding = FoFoClockFaceService.mPadding;
        gBW = FoFoClockFaceService.gBW;
        // Cell size is a quarter of the block width; the tens digit starts at cell column 0 and
        // the units digit at column 2.
        gSW = gBW / 4;
        // Takes the square at the third block row of the service background, recropped on every
        // call.
        mSecondBackgroundBitmap = Bitmap.createBitmap(FoFoClockFaceService.mBackgroundBitmap,
                mPadding + gBW * 0, mPadding + gBW * 2, gBW, gBW);
        if (old != mPadding) {
            if (mainSecond == null) {
                // メイン表示の秒関連情報の初期化
                mainSecond = new SecondInfo();
                mainSecond.x = 0;
                mainSecond.y = 0;
                mainSecond.isAnimated = IS_SEC_ANIMATED;
                mainSecond.sec10 = null;
                mainSecond.sec01 = null;
                mainSecond.sec10Color = 0xffe0ffff;
                mainSecond.sec01Color = 0xffffebcd;
            }
            // Set on each padding change so the digit halves follow the new block width.
            mainSecond.w = gBW;

        }
        // アニメーション用データの初期化
        States st;
        st = new States();
        st.anim = mainSecond.isAnimated;
        states[0] = st;
        st = new States();
        st.anim = mainSecond.isAnimated;
        states[1] = st;
        // Makes the next render clear both halves and restart both digits even if the seconds are
        // unchanged.
        switchedByRefresh = true;
    }

    public void render() {
        boolean switched = false;
        // 現在時刻を10の位の桁と1の位の桁に分けて格納
        final int[] secDigits = new int[2];
        final SecondInfo secData = mainSecond;
        // モードが変わったかのチェックをする
        if (gScreenMode != prevMode) {
            LogUtil.LOGD(TAG,
                    "Mode is changed. prev=" + prevMode + ", current=" + gScreenMode);

            switched = true;
            prevMode = gScreenMode;
        }

        // 切り替わったらセグメント状態を作り直す。
        if (switched || switchedByRefresh) {
            switchedByRefresh = false;
            states[0].prev = -1;
            states[1].prev = -1;
            LogUtil.LOGD(TAG, "Seconds switched...");
        }

        Calendar cal = Calendar.getInstance();
        int sec = cal.get(Calendar.SECOND);
        int ms = cal.get(Calendar.MILLISECOND);

        // Integer division already truncates: 47 gives tens 4 and units 7.
        secDigits[0] = (int) Math.floor(sec / 10);
        secDigits[1] = sec % 10;
        for (int s = 0; s <= 1; s++) {
            final States state = states[s];
            final int digit = secDigits[s];

            // 変化した時の処理
            if (digit != state.prev) {
                final int sw = secData.w;
                final int ox = secData.x + s * sw / 2;
                // Tens take the left half and units the rest, so a width of 101 splits into 50 and
                // 51 pixels.
                final int ow = s == 0 ? sw / 2 : sw - sw / 2;
                final Rect src = new Rect(ox, secData.y, ox + ow, secData.y + sw);

                // 背景部分を背景画像で上書きする。
                ctx.drawBitmap(mSecondBackgroundBitmap, src, src, null);
                state.prev = digit;
                state.arr = Constant.DIGITS[digit];
                // Integer division: with eight cells the step is 50 ms.
                state.step = SECONDS_ANIM_INTERVAL / state.arr.length;
                state.checkArr = new int[state.arr.length];
                state.anim = true; // アニメ再開
                state.img = s == 0 ? secData.sec10 : secData.sec01;
                state.color = s == 0 ? secData.sec10Color : secData.sec01Color;
            }

            // アニメーション中の座標処理
            if (state.anim) {
                int index;
                if (secData.isAnimated) {
                    // At 170 ms with a 50 ms step index is 3, so cells 0 to 2 are due; cells
                    // already marked in checkArr are skipped, so each is drawn once per digit.
                    index = Math.min(ms / state.step, state.arr.length);
                } else {
                    index = state.arr.length;
                }
                for (int i = 0; i < index; i++) {
                    if (state.checkArr[i] == 0) {
                        int[] pos = state.arr[i];
                        int x = s * 2 + pos[0];
                        int y = pos[1];
                        if (state.img == null) {
                            // Colour cells are inset by 2 pixels on every side, leaving a 4-pixel
                            // gap between neighbours.
                            int ox = secData.x + gSW * x + 2;
                            int oy = secData.y + gSW * y + 2;
                            Paint p = new Paint();
                            p.setColor(state.color);
                            ctx.drawRect(ox, oy, gSW + ox - 4, gSW + oy - 4, p);
                        } else {
                            ctx.drawBitmap(state.img,
                                    secData.x + gSW * x, secData.y + gSW * y, null);
                        }
                        state.checkArr[i] = 1;
                        if (i == state.arr.length - 1)
                            state.anim = false; // アニメ停止
                    }
                }
            }
        }
    }

    final class SecondInfo {
        int x;
        int y;
        /**
         * refreshBlock overwrites this; the initialiser only reads the outer gBW when the object
         * is created.
         */
        int w = gBW;
        boolean isAnimated;
        Bitmap sec10;
        Bitmap sec01;
        int sec10Color;
        int sec01Color;
    }

}
