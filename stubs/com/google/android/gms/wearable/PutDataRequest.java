/* Stand-in for Google Play services' Wearable API (com.google.android.gms.wearable.PutDataRequest):
 * only what this project calls. */
package com.google.android.gms.wearable;

/** A snapshot of a data item to store, made by PutDataMapRequest.asPutDataRequest(). */
public final class PutDataRequest {
    final String mPath;
    final DataMap mDataMap;

    PutDataRequest(String path, DataMap dataMap) {
        mPath = path;
        mDataMap = dataMap;
    }
}
