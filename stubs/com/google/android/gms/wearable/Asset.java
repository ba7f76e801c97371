/* Stand-in for Google Play services' Wearable API (com.google.android.gms.wearable.Asset):
 * only what this project calls. */
package com.google.android.gms.wearable;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** A blob attached to a data item. Its content is held as bytes. */
public final class Asset {
    final byte[] mData;

    private Asset(byte[] data) {
        mData = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data.clone());
    }

    /**
     * Reads the whole file behind the descriptor and closes that file. (A plain stream is used:
     * closing a ParcelFileDescriptor itself fails under Robolectric on Java 17 unless java.io is
     * opened to it.)
     */
    public static Asset createFromFd(ParcelFileDescriptor fd) {
        try (InputStream in = new FileInputStream(fd.getFileDescriptor())) {
            return new Asset(in.readAllBytes());
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read the asset's file descriptor", e);
        }
    }

    /** Assets with the same bytes are the same content, so a data item holding them is unchanged. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Asset && Arrays.equals(mData, ((Asset) o).mData);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mData);
    }
}
