/* Stand-in for Google Play services' Wearable API (com.google.android.gms.wearable.PutDataMapRequest):
 * only what this project calls. */
package com.google.android.gms.wearable;

/** A data item being filled in: its path and a DataMap to put values into. */
public final class PutDataMapRequest {
    private final String mPath;
    private final DataMap mDataMap = new DataMap();

    private PutDataMapRequest(String path) {
        mPath = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return mDataMap;
    }

    /** Later changes to the DataMap do not reach the returned request. */
    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(mPath, new DataMap(mDataMap));
    }
}
