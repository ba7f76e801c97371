/*
 * Stand-in for the modified HoloColorPicker OpacityBar (com.larswerkman.holocolorpicker) this
 * project's layouts use: only what this project calls. It is the served OpacityBar; layouts
 * inflate it through the (Context, AttributeSet) constructor.
 */
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.util.AttributeSet;

public class OpacityBar2 extends OpacityBar {

    public OpacityBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
