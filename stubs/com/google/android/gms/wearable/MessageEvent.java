/* Stand-in for Google Play services' Wearable API (com.google.android.gms.wearable.MessageEvent):
 * only what this project calls. */
package com.google.android.gms.wearable;

/** A message that reached a listener service. */
public final class MessageEvent {
    private final int mRequestId;
    private final String mPath;
    private final byte[] mData;

    MessageEvent(int requestId, String path, byte[] data) {
        mRequestId = requestId;
        mPath = path;
        mData = data;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }
}
