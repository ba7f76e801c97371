/*
 * Holds one style: its square size, padding, category, background and blocks, plus an optional
 * sample image saved to a PNG file. Blocks are looked up by name, with int names converted to
 * strings first. Transient fields carry the runtime id, the sample bitmap and path, and two lazily
 * created caches of drawables keyed by int.
 */
package com.galrira.fofoclockstyler.json;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.util.Util;
import com.galrira.fofoclockstyler.view.UnitBlockDrawable;

import java.util.ArrayList;
import java.util.Iterator;

public class StyleData {
    private static final transient String TAG = LogUtil.makeLogTag(StyleData.class);
    private transient int styleId;
    /**
     * Constant 1 for every instance; no setter changes it.
     */
    private final int version = 1;
    private int wh = 320;
    private int category;
    private int padding = 0;
    private Background background;
    private ArrayList<Block> blocks;
    private transient Bitmap sampleBitmap;
    private transient String srcSample;
    // transient values

    private transient SparseArray<UnitBlockDrawable> unitBlockDrawableArray;
    private transient SparseArray<BitmapDrawable> unitBlockBitmapDrawableArray;

    public Background getBackground() {
        return background;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int pStyleId) {
        styleId = pStyleId;
    }

    public int getVersion() {
        return version;
    }

    public int getWh() {
        return wh;
    }

    public void setWh(int pWh) {
        wh = pWh;
    }

    public int getCategoryId() {
        return category;
    }

    public ArrayList<Block> getBlocks() {
        return blocks;
    }

    public Block getBlockByName(String name) {
        if (blocks != null) {
            Iterator<Block> iterator = blocks.iterator();
            while (iterator.hasNext()) {
                Block b = iterator.next();
                // Linear scan returning the first block with an equal name; duplicates after it
                // are never reached, and a null list gives null.
                if (b.getName().equals(name)) {
                    return b;
                }
            }
        }
        return null;
    }
    public Block getBlockByName(int iName) {
        // For example 7 looks up the block named "7".
        return getBlockByName(Integer.toString(iName));
    }

    public String getSrcSample() {
        return srcSample;
    }

    public void setSrcSample(String p_SrcSample) {
        srcSample = p_SrcSample;
    }

    public void setSampleBitmap(Bitmap bm) {
        sampleBitmap = bm;
    }

    public String saveSample(boolean isSaveAs) {
        if (sampleBitmap != null) {
            // New files get a unique name prefixed cat plus the category, e.g. cat2 for category
            // 2; without a sample bitmap nothing is written and the current path, possibly null,
            // is returned.
            if (isSaveAs || TextUtils.isEmpty(srcSample)) {
                srcSample = Util.writeBitmapToPNGfile(sampleBitmap,
                        Util.createUniquePNGfilename("cat" + category));
            } else {
                Util.writeBitmapToPNGfile(sampleBitmap, srcSample);
            }
        }
        return srcSample;
    }

    public boolean deleteSample() {
        LogUtil.LOGD(TAG, "deleteSample(1)");
        boolean result = false;
        if (!TextUtils.isEmpty(srcSample)) {
            result = Util.deleteFile(srcSample);
            // Path and bitmap are cleared only after a successful delete, so a failed delete keeps
            // the path and can be retried.
            if (result) {
                srcSample = "";
                sampleBitmap = null;
                LogUtil.LOGD(TAG, "deleteSample(3)");
            }
        } else {
            LogUtil.LOGD(TAG, "deleteSample(4)");
        }
        return result;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        // Negative values become 0, e.g. -4 is stored as 0.
        this.padding = padding >= 0 ? padding : 0;
    }

    public SparseArray<UnitBlockDrawable> getUnitBlockDrawableArray() {
        // Created on first access so callers never get null.
        if (unitBlockDrawableArray == null)
            unitBlockDrawableArray = new SparseArray<>();
        return unitBlockDrawableArray;
    }

    public SparseArray<BitmapDrawable> getUnitBlockBitmapDrawableArray() {
        if (unitBlockBitmapDrawableArray == null)
            unitBlockBitmapDrawableArray = new SparseArray<>();
        return unitBlockBitmapDrawableArray;
    }
}
