/*
 * Stand-in for the modified HoloColorPicker ColorPicker (com.larswerkman.holocolorpicker) this
 * project's layouts use: only what this project calls. It is the served ColorPicker; layouts
 * inflate it through the (Context, AttributeSet) constructor.
 */
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.util.AttributeSet;

public class ColorPicker2 extends ColorPicker {

    public ColorPicker2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
