package com.galrira.fofoclockstyler;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The aapt output reaches Robolectric: R ids resolve against the built resource table. */
@RunWith(RobolectricTestRunner.class)
public class BuildResourcesTest {
    @Test
    public void appResourcesResolveThroughR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.galrira.fofoclockstyler", context.getPackageName());
        assertEquals("FoFoClock Styler", context.getString(R.string.app_name));
    }
}
