/* Stand-in for Google Play services' Wearable API (com.google.android.gms.wearable.DataMap):
 * only what this project calls. */
package com.google.android.gms.wearable;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The content of a data item: values by key. A getter for a missing key, or for a key holding
 * another type, gives the type's default.
 */
public final class DataMap {
    private final Map<String, Object> mMap = new HashMap<>();

    public DataMap() {
    }

    DataMap(DataMap source) {
        mMap.putAll(source.mMap);
    }

    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    public void putInt(String key, int value) {
        mMap.put(key, value);
    }

    public void putLong(String key, long value) {
        mMap.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        mMap.put(key, value);
    }

    public void putAsset(String key, Asset value) {
        mMap.put(key, value);
    }

    public String getString(String key) {
        Object value = mMap.get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key) {
        Object value = mMap.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public long getLong(String key) {
        Object value = mMap.get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    public Asset getAsset(String key) {
        Object value = mMap.get(key);
        return value instanceof Asset ? (Asset) value : null;
    }

    /** Copies the string, int, long and boolean values; an asset has no Bundle form here. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : mMap.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                bundle.putString(entry.getKey(), (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            }
        }
        return bundle;
    }

    /** Same keys with equal values; the data layer reports a put only when this changes. */
    @Override
    public boolean equals(Object o) {
        return o instanceof DataMap && mMap.equals(((DataMap) o).mMap);
    }

    @Override
    public int hashCode() {
        return mMap.hashCode();
    }
}
