/*
 * Plays a farewell animation in a gW-pixel square view: a 4x4 grid of black cells, each holding a
 * random-coloured rounded tile, is painted once into an offscreen bitmap, then erased one cell at
 * a time to expose a centred "thanks" image drawn beneath it. onDraw and the view's Handler form a
 * loop, since each draw posts one delayed message and the handler answers MSG_DRAW with
 * invalidate(), which triggers the next draw. mDotIndex carries the progress between frames. Once
 * every cell is erased, the handler finishes the activity.
 */
package com.galrira.fofoclockstyler.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.galrira.fofoclockstyler.R;
import com.galrira.fofoclockstyler.util.LogUtil;

import java.util.Random;

public class ByeByeActivity extends Activity {

    private static final String TAG = LogUtil.makeLogTag(ByeByeActivity.class);

    /**
     * Grid cells as {column, row}, listed in the order they are erased: clockwise round the outer
     * ring from the top-left, then the inner four clockwise. The array index is the step at which
     * onDraw clears that cell.
     */
    private static final int[][] XY = {
            {0, 0},
            {1, 0},
            {2, 0},
            {3, 0},
            {3, 1},
            {3, 2},
            {3, 3},
            {2, 3},
            {1, 3},
            {0, 3},
            {0, 2},
            {0, 1},
            {1, 1},
            {2, 1},
            {2, 2},
            {1, 2}
    };
    private static final int RADIUS = 5;

    private int gW;
    private int gBW;
    private int mPadding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.LOGD(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // gBW is the cell side by integer division, so 320 gives 80, while 322 also gives 80 and
        // leaves a 2-pixel strip at the right and bottom that the grid does not cover.
        gW = getIntent().getIntExtra("gW", 320);
        gBW = gW / 4;
        mPadding = 0;

        // init() must come after gW and gBW are set, because the offscreen bitmap and cell
        // positions are computed from them.
        ByeByeView view = new ByeByeView(getApplicationContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(gW, gW));
        view.init();
        setContentView(view);
    }

    class ByeByeView extends View {

        // Handler messages and their delays
        public static final int MSG_DRAW = 0;
        public static final int MSG_FINISH = 1;
        public static final int DRAW_DELAY = 50;
        public static final int FIRSTDRAW_DELAY = 500;
        public static final int FINISH_DELAY = 200;

        public static final int PADDING = 2;

        /**
         * -1 means the first frame has not been drawn yet, 0 to 15 is the index into XY of the
         * next cell to erase, and 16 or more means the grid is empty.
         */
        int mDotIndex;
        Paint mPaintDot;
        Paint mPaintClear;
        Bitmap mCache;
        Canvas mCacheCanvas;

        RectF mDotPos;
        Bitmap mThanksBitmap;
        int mThanksBitmapWidth;
        int mThanksBitmapHeight;

        // Redraws the next step or finishes the activity
        final Handler mUpdateTimeHandler = new android.os.Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DRAW:
                        invalidate();
                        break;
                    case MSG_FINISH:
                        finish();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        public ByeByeView(Context context) {
            super(context);
        }

        public void init() {
            initialize();
        }

        void initialize() {
            mDotIndex = -1;

            mPaintDot = new Paint();
            mPaintDot.setAntiAlias(true);
            mDotPos = new RectF();

            mPaintClear = new Paint();
            // CLEAR writes transparent pixels, so drawing with this paint punches holes in the
            // cache and lets the image drawn under it show through.
            mPaintClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            //prepare cache
            mCache = Bitmap.createBitmap(gW, gW, Bitmap.Config.ARGB_8888);
            mCacheCanvas = new Canvas(mCache);
            // A default Paint fills opaque black, so each cell gets a black backing under its
            // coloured tile.
            Paint paint = new Paint();
            for (int[] xy: XY) {
                float ox = mPadding + gBW * xy[0];
                float oy = mPadding + gBW * xy[1];
                float ow = gBW - 4;
                mCacheCanvas.drawRect(ox, oy, ox + gBW, oy + gBW, paint);

                // A fresh Random gives each tile its own colour, so the colours differ on each
                // run.
                Random rnd = new Random();
                mPaintDot.setARGB(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                // The tile is inset 2 px at the top and left and 4 px at the bottom and right:
                // with gW 320, cell {1,0} has its backing at x 80..160 and its tile at x 82..156.
                mDotPos.set(ox + PADDING, oy + PADDING, ox + ow, oy + ow);
                mCacheCanvas.drawRoundRect(mDotPos, RADIUS, RADIUS, mPaintDot);
            }

            // thanks
            Drawable drawable = getDrawable(R.drawable.thanks);
            assert drawable != null;
            mThanksBitmap = ((BitmapDrawable)drawable).getBitmap();
            mThanksBitmapWidth = mThanksBitmap.getWidth();
            mThanksBitmapHeight = mThanksBitmap.getHeight();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The image is drawn first on every frame, so the cache covers it everywhere except
            // the cells already cleared.
            canvas.drawBitmap(mThanksBitmap, (gW - mThanksBitmapWidth) / 2, (gW - mThanksBitmapHeight) / 2, null);

            // The first frame erases nothing and waits 500 ms. Later frames each erase one cell
            // and come back after 50 ms. The frame after the 16th erase posts MSG_FINISH 200 ms
            // later.
            if (mDotIndex == -1) {
                mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_DRAW, FIRSTDRAW_DELAY);
            } else if (mDotIndex < XY.length){
                float ox = mPadding + gBW * XY[mDotIndex][0];
                float oy = mPadding + gBW * XY[mDotIndex][1];
                float ow = gBW;
                mDotPos.set(ox, oy, ox + ow, oy + ow);
                // The whole cell is cleared, black backing included, not just the inset tile.
                mCacheCanvas.drawRect(mDotPos, mPaintClear);
                mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_DRAW, DRAW_DELAY);
            } else {
                mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_FINISH, FINISH_DELAY);
            }
            // The counter advances after the branch, so the waiting frame at -1 leads to cell 0 on
            // the next draw.
            mDotIndex++;

            canvas.drawBitmap(mCache, 0 ,0, null);
        }

    }

}
