/* Stand-in for Google Play services' Wearable API: the data layer shared by the phone and the watch
 * programs, which run in one process here. Not part of the real API. */
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

/**
 * One layer per application (one per process on Android). It holds the live listener services
 * and the data items by path. One node stands for the paired device: whichever program sends,
 * the other one is reached through this node.
 */
final class DataLayer {
    static final Node PAIRED_NODE = new Node("7f3a9c21", true);

    private static final Map<Context, DataLayer> LAYERS = new WeakHashMap<>();

    private final List<WearableListenerService> mListeners = new ArrayList<>();
    private final Map<String, DataItem> mItems = new HashMap<>();
    private int mLastRequestId;

    static DataLayer of(Context context) {
        Context application = context.getApplicationContext();
        synchronized (LAYERS) {
            DataLayer layer = LAYERS.get(application);
            if (layer == null) {
                layer = new DataLayer();
                LAYERS.put(application, layer);
            }
            return layer;
        }
    }

    synchronized void register(WearableListenerService service) {
        mListeners.add(service);
    }

    synchronized void unregister(WearableListenerService service) {
        mListeners.remove(service);
    }

    synchronized int nextRequestId() {
        return ++mLastRequestId;
    }

    /** Stores the item; returns it when its content changed, or null when it is the same. */
    synchronized DataItem put(String path, DataMap dataMap) {
        DataItem old = mItems.get(path);
        if (old != null && old.mDataMap.equals(dataMap)) {
            return null;
        }
        Uri uri = new Uri.Builder()
                .scheme("wear")
                .authority(PAIRED_NODE.getId())
                .path(path)
                .build();
        DataItem item = new DataItem(uri, dataMap);
        mItems.put(path, item);
        return item;
    }

    /** Removes the item at the path; returns it, or null when there was none. */
    synchronized DataItem remove(String path) {
        return mItems.remove(path);
    }

    /** Hands an event to every listener service live when it runs, on the main looper. */
    void deliver(final Consumer<WearableListenerService> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<WearableListenerService> listeners;
            synchronized (this) {
                listeners = new ArrayList<>(mListeners);
            }
            for (WearableListenerService listener : listeners) {
                event.accept(listener);
            }
        });
    }
}
