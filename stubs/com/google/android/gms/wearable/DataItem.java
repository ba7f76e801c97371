/* Stand-in for Google Play services' Wearable API (com.google.android.gms.wearable.DataItem):
 * only what this project calls. */
package com.google.android.gms.wearable;

import android.net.Uri;

/** A stored data item: its Uri (wear://<node id><path>) and its content. */
public final class DataItem {
    private final Uri mUri;
    final DataMap mDataMap;

    DataItem(Uri uri, DataMap dataMap) {
        mUri = uri;
        mDataMap = dataMap;
    }

    public Uri getUri() {
        return mUri;
    }
}
