/*
 * Holds a background's alpha, color and image path, caching the image as a base bitmap plus an
 * optional filtered one. Display prefers the filtered bitmap; saving writes it to PNG, makes it
 * the base and clears the filtered state, while removal also deletes the files.
 */
package com.galrira.fofoclockstyler.json;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galrira.fofoclockstyler.util.Util;

public class Background {
    private int alpha;
    private String color;
    private String src;

    private transient String srcFiltered;

    public int getAlpha() {
        // Clamps again on read, so a value stored without setAlpha, such as 300 or -5, still comes
        // back as 255 or 0.
        return Math.min(Math.max(this.alpha, 0), 255);
    }

    public void setAlpha(int alpha) {
        this.alpha = Math.min(Math.max(alpha, 0), 255);
    }

    public int getColor() {
        return Util.parseColorHexStringToInt(color);
    }

    public void setColor(int color) {
        this.color = Util.convertColorIntToHexString(color);
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }


    // bitmaps are first loaded from file and saved into here

    private transient Bitmap bitmap;
    private transient Bitmap bitmapFiltered;

    public Bitmap getBitmap() {
        if (this.bitmap != null) {
            return bitmap;
        }

        // Loads only when a path exists; a failed load leaves the cache null, so the next call
        // reads the file again.
        if (!TextUtils.isEmpty(this.src)) {
            this.bitmap = Util.readBitmapByFilename(this.src);
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bm) {
        bitmap = bm;
    }

    public void setFilteredBitmap(Bitmap bm) {
        bitmapFiltered = bm;
    }

    public Bitmap getDisplayingBitmap() {
        Bitmap bgBm = bitmapFiltered;
        if (bgBm == null) {
            bgBm = getBitmap();
        }
        return bgBm;
    }
    public void saveBitmapToFile(boolean isSaveAs) {
        Bitmap bgBm = getDisplayingBitmap();
        if (bgBm != null) {
            // Overwrites the current file unless a save-as is requested or no path exists yet;
            // otherwise a new uniquely named file is written and src takes the name it returns.
            if (!isSaveAs && !TextUtils.isEmpty(src)) {
                Util.writeBitmapToPNGfile(bgBm, src);
            } else {
                src = Util.writeBitmapToPNGfile(bgBm,
                        Util.createUniquePNGfilename("bg"));
            }
        }

        if (bitmapFiltered != null) {
            bitmap = bitmapFiltered;
        }

        srcFiltered = "";
        if (bitmapFiltered != null) {
            bitmapFiltered = null;
        }
    }

    public void removeBitmap() {
        bitmapFiltered = null;
        bitmap = null;

        if (!TextUtils.isEmpty(srcFiltered)) {
            Util.deleteFile(srcFiltered);
            srcFiltered = "";
        }
        if (!TextUtils.isEmpty(src)) {
            Util.deleteFile(src);
            src = "";
        }
    }
}
