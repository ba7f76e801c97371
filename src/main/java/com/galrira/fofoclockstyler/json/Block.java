/*
 * Describes a named block with an optional image file, an alpha and a layer list, caching the
 * image in memory after the first read from src. Callers can get the image at native size or
 * scaled to a square, save it back to PNG, or remove it together with its file.
 */
package com.galrira.fofoclockstyler.json;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.util.Util;

import java.util.ArrayList;

public class Block {
    static private final String TAG = LogUtil.makeLogTag(Block.class);
    private final String name;
    private String src = "";
    private transient Bitmap bitmap;
    private int alpha = 255;
    private final ArrayList<Layer> layers;

    public Block(String name, String src, int alpha, ArrayList<Layer> layers) {
        this.name = name;
        this.src = src;
        this.alpha = alpha;
        this.layers = layers;
    }

    public Block() {
        // The no-argument form leaves layers null, so getLayers can return null.
        this("", "", 255, null);
    }

    public ArrayList<Layer> getLayers() {
        return layers;
    }

    public String getName() {
        return name;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public Bitmap getBitmap() {
        if (bitmap == null) {
            if (!TextUtils.isEmpty(this.src)) {
                bitmap = Util.readBitmapByFilename(src);
                LogUtil.LOGD(TAG, "getBitmap from file width=" + (bitmap == null ? "none" : bitmap.getWidth()));

            }
        } else {
            LogUtil.LOGD(TAG, "getBitmap from memory");
        }
        return bitmap;
    }

    public Bitmap getBitmap(int pBlockWH) {
        if (bitmap == null && !TextUtils.isEmpty(src)) {
            bitmap = Util.readBitmapByFilename(src);
        }
        if (bitmap != null) {
            int w = pBlockWH;
            int h = pBlockWH;
            // Scales to a square of pBlockWH per side, e.g. 100 gives 100x100 whatever the source
            // aspect ratio; the cached bitmap itself stays unscaled.
            Bitmap resizedbitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            // Also writes the scaled copy to a file named with test2_ in front of src, e.g. a.png
            // becomes test2_a.png.
            Util.writeBitmapToPNGfile(resizedbitmap, "test2_"+src);
            return resizedbitmap;
        } else {
            return null;
        }
    }

    public void setBitmap(Bitmap bm) {
        bitmap = bm;
    }

    public void saveBitmap(boolean isSaveAs) {
        if (bitmap != null) {
            // A save-as or an empty src writes a new unique file with the bk prefix and stores its
            // returned name; otherwise the existing file is overwritten.
            if (isSaveAs || TextUtils.isEmpty(src)) {
                src = Util.writeBitmapToPNGfile(bitmap,
                    Util.createUniquePNGfilename("bk"));
            } else {
                Util.writeBitmapToPNGfile(bitmap, src);
            }
        }
    }

    public void removeBitmap() {
        bitmap = null;
        if (!TextUtils.isEmpty(src)) {
            Util.deleteFile(src);
            src = "";
        }
    }
}
