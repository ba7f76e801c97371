package com.galrira.fofoclockstyler.util;

import android.util.Log;

import com.galrira.fofoclockstyler.BuildConfig;

/**
 * Log helpers: every class takes its tag from makeLogTag(X.class).
 * Debug and verbose lines are written only in debug builds or when the tag is loggable.
 */
public class LogUtil {
    private static final String LOG_PREFIX = "fofo_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(Class cls) {
        String tag = LOG_PREFIX + cls.getSimpleName();
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static void LOGD(String tag, String msg) {
        if (BuildConfig.DEBUG || Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public static void LOGV(String tag, String msg) {
        if (BuildConfig.DEBUG || Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, msg);
        }
    }

    public static void LOGE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
