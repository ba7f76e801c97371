/*
 * Renders one style block as a square bitmap built from three rounded-rectangle layers and an
 * optional background picture, all taken from StyleData. init works out the block size from the
 * given width and allocates an off-screen drawing bitmap with its own canvas. draw builds the
 * layers into that bitmap, then composites the background and the layers onto the target canvas.
 * getBitmapDrawable runs draw into a second reusable bitmap and wraps it.
 */
package com.galrira.fofoclockstyler.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.galrira.fofoclockstyler.Constant;
import com.galrira.fofoclockstyler.R;
import com.galrira.fofoclockstyler.json.Layer;
import com.galrira.fofoclockstyler.json.StyleData;

public class UnitBlockDrawable extends Drawable {
    private int mBlockWH;
    private Canvas mCanvas;
    private Context mContext;
    private Paint mPaint;
    private Bitmap mDrawingBitmap;
    private Bitmap mFinalBitmap;
    private int CX;
    private int CY;
    private StyleData mStyleData;
    private String mBlockName;
    private BitmapDrawable mTexture;
    private Boolean mHasPadding = false;

    private int mPadding = 0;
    private static final int PADDING = 20;

    public UnitBlockDrawable(Context context, int blockName, StyleData styleData, int wh) {
        init(context, blockName, styleData, false, wh);
    }

    private void init(Context context, int blockName, StyleData styleData, Boolean hasPadding, int wh) {
        mContext = context;
        mStyleData = styleData;
        // The number is turned into a string because blocks are looked up by name in StyleData.
        mBlockName = blockName + "";
        mHasPadding = hasPadding;

        if (mHasPadding) {
            // Padding covers both sides, so 20 per side gives 40 in total; the shown constructor
            // always passes false, which leaves it at 0.
            mPadding = PADDING * 2;
        }

        // The block is a quarter of the given size, with its centre at half the block: wh 400
        // gives a 100 pixel block centred at (50, 50).
        mBlockWH = wh / 4;
        CX = mBlockWH / 2;
        CY = mBlockWH / 2;

        mTexture = (BitmapDrawable) context.getResources().getDrawable(R.drawable.texture);

        assert mTexture != null;
        // The texture and the drawable bounds include padding, while both bitmaps are the unpadded
        // block size.
        mTexture.setBounds(0, 0, mBlockWH + mPadding, mBlockWH + mPadding);
        setBounds(0, 0, mBlockWH + mPadding, mBlockWH + mPadding);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);

        mDrawingBitmap = Bitmap.createBitmap(mBlockWH, mBlockWH, Bitmap.Config.ARGB_8888);
        mFinalBitmap = Bitmap.createBitmap(mBlockWH, mBlockWH, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mDrawingBitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mHasPadding) {
            mTexture.draw(canvas);
        }

        if (mStyleData != null) {
            // get the block's background Bitmap
            Bitmap bgBm = mStyleData.getBlockByName(mBlockName).getBitmap(mBlockWH);

            // draw combination
            for (int i = 0; i < 3; i++) {
                // Exactly the first three layers are used, so each block needs at least three
                // layers or get throws.
                Layer layer = mStyleData.getBlockByName(mBlockName).getLayers().get(i);
                int w = layer.getWidth();
                int h = layer.getHeight();
                int r = layer.getRadius();
                mPaint.setColor(layer.getColor());
                mPaint.setXfermode(layer.getXor());

                RectF rect = new RectF();
                // w and h are half-sizes around the centre: with CX 50 and w 20, the rectangle
                // runs from 30 to 70.
                rect.set((CX - w), (CY - h), (CX + w), (CY + h));

                if (i == 0) {
                    // In XOR mode the bitmap is filled with the layer colour and the shape is
                    // drawn in black, so the xfermode cuts the shape out of the fill.
                    if (layer.getXor() == Constant.XOR_MODE) {
                        // erase mDrawingBitmap first and set default mPaint color
                        mDrawingBitmap.eraseColor(layer.getColor());
                        mPaint.setColor(Color.BLACK);
                    } else {
                        mDrawingBitmap.eraseColor(Color.TRANSPARENT);
                    }

                    // only when Bitmap not null and Xor mode
                    if (bgBm != null && layer.getXor() == Constant.XOR_MODE) {
                        // draw rounded rectangle on mDrawingBitmap
                        mCanvas.drawRoundRect(rect, r, r, mPaint);

                        // draw Bitmap with the layer's xfermode
                        mCanvas.drawBitmap(bgBm, 0, 0, mPaint);

                        // ready for the following canvas draw action
                        bgBm = mDrawingBitmap.copy(mDrawingBitmap.getConfig(), true);

                        // erase mDrawingBitmap
                        mDrawingBitmap.eraseColor(Color.TRANSPARENT);
                    } else {
                        mCanvas.drawRoundRect(rect, r, r, mPaint);
                    }
                } else {
                    // Layers 1 and 2 keep drawing with whatever xfermode and colour each layer
                    // sets on the shared paint.
                    mCanvas.drawRoundRect(rect, r, r, mPaint);
                }
            }

            if (bgBm != null) {
                // get picture alpha
                int bgBmAlpha = mStyleData.getBlockByName(mBlockName).getAlpha();
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setAlpha(bgBmAlpha);
                // The background is drawn at the origin, but the layer bitmap is offset by half
                // the padding, so the two only line up when padding is 0.
                canvas.drawBitmap(bgBm, 0, 0, paint);
            }

            // draw final result on canvas
            canvas.drawBitmap(mDrawingBitmap, mPadding / 2, mPadding / 2, null);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    public BitmapDrawable getBitmapDrawable() {
        // Each call clears and reuses the same mFinalBitmap, so a later call redraws into the
        // pixels behind an earlier returned drawable.
        mFinalBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(mFinalBitmap);
        // The bounds are reset to the unpadded bitmap size before drawing, replacing the padded
        // bounds set in init.
        setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        this.draw(canvas);
        return new BitmapDrawable(mContext.getResources(), mFinalBitmap);
    }

}
