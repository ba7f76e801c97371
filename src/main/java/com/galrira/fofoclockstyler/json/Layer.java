package com.galrira.fofoclockstyler.json;

import android.graphics.PorterDuffXfermode;

import com.galrira.fofoclockstyler.Constant;
import com.galrira.fofoclockstyler.util.Util;

/**
 * One of the three colour layers of a block: a rounded rectangle around the block centre. width,
 * height and radius are in px, width and height as half-extents. A hole layer is drawn in XOR mode.
 */
public class Layer {
    private String name;
    private int width;
    private int height;
    private int radius;
    private String color;
    private boolean hole;

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getColor() {
        return Util.parseColorHexStringToInt(color);
    }

    public void setColor(int color) {
        this.color = Util.convertColorIntToHexString(color);
    }

    /**
     * The shared Constant.XOR_MODE for a hole, null otherwise; callers compare it by identity.
     */
    public PorterDuffXfermode getXor() {
        return hole ? Constant.XOR_MODE : null;
    }

    public void setXor(boolean hole) {
        this.hole = hole;
    }
}
