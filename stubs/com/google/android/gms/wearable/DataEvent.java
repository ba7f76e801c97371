/* Stand-in for Google Play services' Wearable API (com.google.android.gms.wearable.DataEvent):
 * only what this project calls. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.data.Freezable;

/** A data item that was changed or deleted. */
public final class DataEvent implements Freezable<DataEvent> {
    public static final int TYPE_CHANGED = 1;
    public static final int TYPE_DELETED = 2;

    private final int mType;
    private final DataItem mDataItem;

    DataEvent(int type, DataItem dataItem) {
        mType = type;
        mDataItem = dataItem;
    }

    public int getType() {
        return mType;
    }

    public DataItem getDataItem() {
        return mDataItem;
    }

    @Override
    public DataEvent freeze() {
        return new DataEvent(mType, mDataItem);
    }
}
