package com.galrira.fofoclockstyler;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The aapt output reaches Robolectric: R ids resolve against the built resource table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildResourcesTest {
    @Test
    public void appResourcesResolveThroughR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.galrira.fofoclockstyler", context.getPackageName());
        assertEquals("FoFoClock Styler", context.getString(R.string.app_name));
    }
}
