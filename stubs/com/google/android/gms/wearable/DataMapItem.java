/* Stand-in for Google Play services' Wearable API (com.google.android.gms.wearable.DataMapItem):
 * only what this project calls. */
package com.google.android.gms.wearable;

/** Reads a data item's content as a DataMap. */
public final class DataMapItem {
    private final DataMap mDataMap;

    private DataMapItem(DataMap dataMap) {
        mDataMap = dataMap;
    }

    /** The DataMap is a copy, so the reader cannot change the stored item. */
    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(new DataMap(item.mDataMap));
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
