/* Stand-in for Google Play services' Wearable API (com.google.android.gms.common.data.Freezable):
 * only what this project calls. */
package com.google.android.gms.common.data;

/** An item of a buffer that can be copied out so it outlives the buffer. */
public interface Freezable<T> {
    T freeze();
}
