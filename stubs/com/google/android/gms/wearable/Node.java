/* Stand-in for Google Play services' Wearable API (com.google.android.gms.wearable.Node):
 * only what this project calls. */
package com.google.android.gms.wearable;

/** A device of the network; here only the paired device exists. */
public final class Node {
    private final String mId;
    private final boolean mNearby;

    Node(String id, boolean nearby) {
        mId = id;
        mNearby = nearby;
    }

    public String getId() {
        return mId;
    }

    public boolean isNearby() {
        return mNearby;
    }
}
