/* Stand-in for Google Play services' Wearable API (com.google.android.gms.common.api.PendingResult):
 * only what this project calls. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * The result of a data layer call. The stand-in does its work when the call is made, so await()
 * returns at once on any thread; a callback is still delivered on the main looper, as on Android.
 */
public final class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await() {
        return mResult;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(mResult));
    }
}
