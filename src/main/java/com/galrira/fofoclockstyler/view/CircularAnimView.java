/*
 * Custom view that plays block animations on a 4x4 grid inset by a padding. Timer mode runs a
 * six-block gradient comet clockwise around the 12 border cells for three laps, vibrating once per
 * lap. Clock mode fills ten border cells one per frame, then draws the next hour's digits dot by
 * dot. Each onDraw advances one step, so the caller must keep redrawing and check isEnded.
 * init(gw, ...) must run before the first draw, because it builds the geometry and colours.
 */
package com.galrira.fofoclockstyler.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galrira.fofoclockstyler.Constant;
import com.galrira.fofoclockstyler.util.Util;

import java.util.Calendar;

/**
 * 沿边框顺时针刷新方块的动画
 * Animates blocks clockwise around the border
 */
public class CircularAnimView extends View {
    private static final int TOTAL_LOOP_COUNT = 3;

    /**
     * Border cells as {column, row} in clockwise order, from (2,0) round to (1,0).
     */
    private static final int[][] TIMER =
            new int [][]{
                    { 2, 0 },
                    { 3, 0 },
                    { 3, 1 },
                    { 3, 2 },
                    { 3, 3 },
                    { 2, 3 },
                    { 1, 3 },
                    { 0, 3 },
                    { 0, 2 },
                    { 0, 1 },
                    { 0, 0 },
                    { 1, 0 }
            };
    private static final int[] COLORHEX = {0xff696969, 0xffdc143c, 0xfff0e68c, 0xffee82ee, 0xff00ced1};
    private static final int ONE_PERIMETER_BLOCK_LENGTH =  TIMER.length;
    private static final int DRAWING_TIMER_BLOCK_LENGTH = 6;
    private static final int DRAWING_CLOCK10_BLOCK_LENGTH = 10;

    public static final int TYPE_CLOCK10 = 1;
    private static final int TYPE_TIMER = 0;

    /**
     * One square to draw. x and y are pixel offsets before padding, w is the side and r the corner
     * radius. c is set only for hour dots.
     */
    class TimerData{
        int x;
        int y;
        int w;
        int r;
        int c;
    }

    private int mCurrentLoop;
    private int mType;

    private final Paint mBlockPaint;
    private int[] mColors;
    private TimerData[] mDotArr1;

    private TimerData[] mDotArr2;
    private int[] mHourDigits;

    private int mHead;
    private int mHead2;
    private boolean mIsEnded;

    private int gBW;
    private int mPadding;

    private final Context mContext;

    public CircularAnimView(Context context) {
        super(context);
        mCurrentLoop = 0;
        mType = TYPE_TIMER;
        mBlockPaint = new Paint();

        mHourDigits = new int[2];
        mContext = context;
        init(null, 0);
    }

    public CircularAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurrentLoop = 0;
        mType = TYPE_TIMER;
        mBlockPaint = new Paint();

        mHourDigits = new int[2];
        mContext = context;
        init(attrs, 0);
    }

    public CircularAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCurrentLoop = 0;
        mType = TYPE_TIMER;
        mBlockPaint = new Paint();

        mHourDigits = new int[2];
        mContext = context;
        init(attrs, defStyle);
    }

    /**
     * Only resets the animation heads. Geometry comes from init(gw, ...).
     */
    private void init(AttributeSet attrs, int defStyle) {
        mHead = 0;
        mHead2 = 0;
        mIsEnded = false;
    }

    public void init(int gw, boolean isRoundScreen){
        init(gw, isRoundScreen, TYPE_TIMER);
    }

    public void init(int gw, boolean isRoundScreen, int type){
        mType = type;

        mPadding = 0;
        if(isRoundScreen) {
            // 如果是圆形表盘，则做相应的块的初始化，使之不超过圆形表盘的边界
            double sqrt2 = Math.sqrt(2);
            // Roughly fits the grid inside the round face: gw 400 gives floor(29.29)*2 = 58 and
            // gBW = (400-116)/4 = 71.
            mPadding = (int) Math.floor(gw * (sqrt2 - 1) / (4 * sqrt2)) * 2;
        }
        gBW = (gw  - 2 * mPadding) / 4;

        init();

        if(mType == TYPE_CLOCK10){
            initHour();
        }
    }

    private void init(){
        int r = gBW / 5;
        mDotArr1 = new TimerData[TIMER.length];
        int dotIndex = 0;
        for(int[] dot : TIMER){
            TimerData cell = new TimerData();
            cell.x = dot[0] * gBW;
            cell.y = dot[1] * gBW;
            cell.w = gBW;
            cell.r = r;
            mDotArr1[dotIndex++] = cell;
        }

        // 渐变间隔取决于方块数量，方块多则渐变间隔小，反之则大
        // The gradient interval depends on the block count: more blocks give a smaller interval, and vice versa
        int hSection = 100;
        int hPercent = 100;
        if(mType == TYPE_CLOCK10) {
            hSection /= DRAWING_CLOCK10_BLOCK_LENGTH;
        }else{
            hSection /= DRAWING_TIMER_BLOCK_LENGTH;
        }
        int ci = (int) Math.floor(Math.random()*COLORHEX.length);

        int blockLength = mType == TYPE_CLOCK10 ? DRAWING_CLOCK10_BLOCK_LENGTH : DRAWING_TIMER_BLOCK_LENGTH;
        mColors = new int[blockLength];
        // Fills from the end, so index 0 (the leading block) gets the lowest percent. Timer mode
        // steps by 16, giving 20 to 100; clock mode steps by 10, giving 10 to 100.
        for(int k = 0; k < blockLength; k++){
            // 注意，这里是指刷新的时候越小，颜色越深
            mColors[blockLength - 1 - k] = Util.increaseBrightness(COLORHEX[ci], hPercent);
            hPercent -= hSection;
        }
    }

    private void initHour(){
        int w = gBW / 2;
        int R = 5;
        int OX = 1;
        int OY = 1;
        int COLOR10 = COLORHEX[(int) Math.floor(Math.random()*COLORHEX.length)];
        int COLOR01 = COLORHEX[(int) Math.floor(Math.random()*COLORHEX.length)];

        Calendar c = Calendar.getInstance();
        // HOUR runs 0 to 11, so adding one shows the next hour: 11:xx gives digits 1 and 2, and
        // 0:xx gives 0 and 1.
        int hourInt = c.get(Calendar.HOUR);
        hourInt += 1;
        if (hourInt > 12) {
            hourInt -= 12;
        }
        mHourDigits[0] = (int) Math.floor(hourInt / 10);
        mHourDigits[1] = hourInt % 10;
        int len = Constant.DIGITS[mHourDigits[0]].length;
        len += Constant.DIGITS[mHourDigits[1]].length;
        mDotArr2 = new TimerData[len];
        int dotIndex = 0;
        for(int i = 0; i < 2; i++){
            int digit = mHourDigits[i];
            int digitColor = i == 0 ? COLOR10 : COLOR01;
            // Dot offsets count in half blocks. The tens digit starts at cell (1,1) and the units
            // digit one block to the right.
            for(int[] dot : Constant.DIGITS[digit]){
                TimerData hourDot = new TimerData();
                hourDot.x = OX * gBW + i * gBW + dot[0] * w;
                hourDot.y = OY * gBW + dot[1] * w;
                hourDot.w = w;
                hourDot.c = digitColor;
                hourDot.r = R;
                mDotArr2[dotIndex++] = hourDot;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mType == TYPE_CLOCK10){
            renderClock10(canvas);
        }else{
            renderInstantTimer(canvas);
        }
    }

    private void renderClock10(Canvas canvas){
        // Block i uses both TIMER cell i and colour i, so the fill grows clockwise from (2,0).
        for(int i=0;i<=mHead;i++){
            drawRect(canvas, i, i);
        }

        // After the tenth block, mHead stops and the hour dots begin.
        if(mHead == DRAWING_CLOCK10_BLOCK_LENGTH - 1){
            showHour(canvas);
        }else{
            mHead++;
        }
    }

    private void showHour(Canvas canvas){
        for(int i=0;i<=mHead2;i++){
            drawHourRect(canvas, i);
        }

        if(mHead2 == mDotArr2.length - 1){
            mIsEnded = true;
        }else{
            mHead2++;
        }
    }

    private void renderInstantTimer(Canvas canvas){
        mCurrentLoop++;
        // 12 cells × 3 laps = 36 frames. From frame 37 nothing is drawn.
        if(mCurrentLoop > ONE_PERIMETER_BLOCK_LENGTH * TOTAL_LOOP_COUNT){
            mIsEnded = true;
        }else{
            mHead++;
            // mHead reaches 12 on frames 12, 24 and 36, giving three vibrations.
            if(mHead == ONE_PERIMETER_BLOCK_LENGTH){
                // 每走完一圈，进行一次震动
                // Each time you complete a circle, vibrate once
                Util.vibrate(mContext);
                mHead = 0;
            }
            // Head plus five trailing cells, wrapped: mHead 2 draws cells 2,1,0,11,10,9 with
            // mColors[0..5].
            for(int i=0;i<DRAWING_TIMER_BLOCK_LENGTH;i++){
                int index = mHead - i;
                if(index < 0){
                    index += ONE_PERIMETER_BLOCK_LENGTH;
                }
                drawRect(canvas,index,i);
            }
        }
    }

    private void drawRect(Canvas canvas, int index,int i){
        int PADDING = 5;
        TimerData v = mDotArr1[index];
        mBlockPaint.setColor(mColors[i]);
        // A 5 px inset on each side leaves a 10 px gap between neighbouring squares.
        int ox = mPadding + v.x + PADDING;
        int oy = mPadding + v.y + PADDING;
        int w = v.w - 2 * PADDING;
        canvas.drawRoundRect(new RectF(ox,oy,ox+w,oy+w), v.r, v.r, mBlockPaint);
    }

    private void drawHourRect(Canvas canvas, int index){
        int PADDING = 2;
        TimerData v = mDotArr2[index];
        mBlockPaint.setColor(v.c);
        int ox = mPadding + v.x + PADDING;
        int oy = mPadding + v.y + PADDING;
        int w = v.w - 2 * PADDING;
        canvas.drawRoundRect(new RectF(ox,oy,ox+w,oy+w), v.r, v.r, mBlockPaint);
    }

    /**
     * True after the 36th timer frame, or once every hour dot is drawn.
     */
    public boolean isEnded(){
        return mIsEnded;
    }
}
