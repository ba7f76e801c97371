/* Stand-in for Google Play services' Wearable API (com.google.android.gms.common.api.ResultCallback):
 * only what this project calls. */
package com.google.android.gms.common.api;

/** Receives a PendingResult's result on the main thread. */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
