/* Stand-in for Google Play services' Wearable API (com.google.android.gms.wearable.DataEventBuffer):
 * only what this project calls. */
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The events handed to onDataChanged. Closing it empties it; frozen events stay valid. */
public final class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> mEvents = new ArrayList<>();

    DataEventBuffer(DataEvent event) {
        mEvents.add(event);
    }

    public int getCount() {
        return mEvents.size();
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return mEvents.iterator();
    }

    public void close() {
        mEvents.clear();
    }
}
