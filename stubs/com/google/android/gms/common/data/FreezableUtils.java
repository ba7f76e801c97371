/* Stand-in for Google Play services' Wearable API (com.google.android.gms.common.data.FreezableUtils):
 * only what this project calls. */
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {
    private FreezableUtils() {
    }

    /** Copies every item out of a buffer, so the list stays valid after the buffer is closed. */
    public static <T, E extends Freezable<T>> ArrayList<T> freezeIterable(Iterable<E> iterable) {
        ArrayList<T> frozen = new ArrayList<>();
        for (E item : iterable) {
            frozen.add(item.freeze());
        }
        return frozen;
    }
}
