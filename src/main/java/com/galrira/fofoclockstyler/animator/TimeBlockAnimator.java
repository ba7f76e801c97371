/*
 * Draws hours and minutes as a four-by-four grid of blocks filling the shared Canvas: each column
 * shows one digit, and the current category's rule maps that digit to a code for each of its four
 * cells. Layout, background, block images and rule come from static fields of
 * FoFoClockFaceService, copied by the constructor and again by refreshBlock, though gW and gBW are
 * copied once only. render recomputes the time on each call and draws gray outline circles in
 * ambient mode or scaled block images over the background otherwise.
 */
package com.galrira.fofoclockstyler.animator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.util.SparseArray;

import com.galrira.fofoclockstyler.Constant;
import com.galrira.fofoclockstyler.FoFoClockFaceService;
import com.galrira.fofoclockstyler.util.LogUtil;

import java.util.Calendar;

public class TimeBlockAnimator {
    private static final String TAG = LogUtil.makeLogTag(TimeBlockAnimator.class);
    private final int[] nowDigits = new int[4];
    private final Canvas ctx;
    private Bitmap mBackgroundScaledBitmap;
    private final int gBW;
    private final int gW;
    private int[][] mRule;
    private SparseArray<Bitmap> mUnitBlockBitmapArray;
    private int mPadding;

    public TimeBlockAnimator(Canvas canvas) {
        ctx = canvas;
        gW = FoFoClockFaceService.gW;
        gBW = gW / 4;
        mBackgroundScaledBitmap = FoFoClockFaceService.mBackgroundBitmap;
        mPadding = FoFoClockFaceService.mPadding;
        mRule = Constant.RULES[FoFoClockFaceService.mCurrentCategoryId];
        mUnitBlockBitmapArray = FoFoClockFaceService.mBlockBitmaps;
    }

    /**
     * Uses a 12-hour clock: 13 to 23 lose 12 while 0 and 12 stay, so 21:37 gives digits 0, 9, 3, 7
     * and midnight gives 0, 0.
     */
    private void calculateNow() {
        final Calendar cal = Calendar.getInstance();
        int h = cal.get(Calendar.HOUR_OF_DAY);
        if (h > 12) {
            h -= 12;
        }
        final int m = cal.get(Calendar.MINUTE);
        nowDigits[0] = h < 10 ? 0 : 1;
        nowDigits[1] = h % 10;
        nowDigits[2] = (int) Math.floor(m / 10);
        nowDigits[3] = m % 10;
    }

    public void render(boolean isInAmbientMode) {
        // Radius and stroke width live outside the loops, so a cell code not matched below reuses
        // the previous cell's values.
        float cr = 0f;
        float sw = 2f;
        calculateNow();
        // Cell size inside the padding: gW 320 with padding 20 gives 70.
        final int blockW = (gW - mPadding * 2) / 4;
        if (isInAmbientMode) {
            Log.e(TAG, "TTT: isInAmbientMode");
            // A default Paint fills black, clearing the whole face before the circles.
            ctx.drawRect(0, 0, gBW * 4, gBW * 4, new Paint());
            Paint grayPaint = new Paint();
            grayPaint.setColor(Color.GRAY);
            grayPaint.setAntiAlias(true);
            grayPaint.setStyle(Paint.Style.STROKE);
            for (int x = 0; x <= 3; x++) {
                final int[] arr = mRule[nowDigits[x]];
                for (int y = 0; y < 4; y++) {
                    // The upper two cells of the first column are skipped
                    if (x == 0 && y < 2) {
                        continue;
                    }
                    final int n = arr[y];
                    // Circles are centred in their cells; column 1, row 2 with padding 20 and cell
                    // 70 centres at (125, 195).
                    final float cx = mPadding + ((float) x + 0.5f) * blockW;
                    final float cy = mPadding + ((float) y + 0.5f) * blockW;
                    // Code 0 draws a small dot, 1 a near full-size ring, 5 a ring with a
                    // quarter-cell radius, and 6 and 7 a thick near full-size ring.
                    switch (n) {
                        case 0:
                            sw = 2f;
                            cr = 2f;
                            break;
                        case 1:
                            sw = 3f;
                            cr = (float) (blockW / 2 - 5);
                            break;
                        case 5:
                            sw = 3f;
                            cr = (float) (blockW / 4);
                            break;
                        case 6:
                        case 7:
                            sw = 8f;
                            cr = (float) (blockW / 2 - 5);
                            break;
                        default:
                            break;
                    }
                    grayPaint.setStrokeWidth(sw);
                    ctx.drawCircle(cx, cy, cr, grayPaint);
                }
            }
        } else {
            // The full background goes first, then every cell, including those the ambient branch
            // skips, gets the block image for its code.
            ctx.drawBitmap(mBackgroundScaledBitmap, 0, 0, null);

            for (int x = 0; x <= 3; x++) {
                final int[] arr = mRule[nowDigits[x]];
                for (int y = 0; y < 4; y++) {
                    final int n = arr[y];
                    float left = mPadding + (float) (x * blockW);
                    float top = mPadding + (float) (y * blockW);
                    // Bitmap filtering smooths the scaling of each block image to blockW.
                    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                    ctx.drawBitmap(mUnitBlockBitmapArray.get(n), null, new RectF(left, top, blockW + left, blockW + top), paint);
                }
            }
        }
    }

    /**
     * Re-reads rule, images, background and padding so a changed category takes effect on the next
     * render; blockW follows the new padding while the face width stays as built.
     */
    public void refreshBlock() {
        LogUtil.LOGD(TAG, "refreshBlock() mCurrentCategoryId=" + FoFoClockFaceService.mCurrentCategoryId);
        mRule = Constant.RULES[FoFoClockFaceService.mCurrentCategoryId];
        mUnitBlockBitmapArray = FoFoClockFaceService.mBlockBitmaps;
        mBackgroundScaledBitmap = FoFoClockFaceService.mBackgroundBitmap;
        mPadding = FoFoClockFaceService.mPadding;
    }

}
