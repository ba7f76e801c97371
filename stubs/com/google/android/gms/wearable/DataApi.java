/* Stand-in for Google Play services' Wearable API (com.google.android.gms.wearable.DataApi):
 * only what this project calls. */
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Stores data items and reads assets; reached through Wearable.DataApi. */
public final class DataApi {
    private static final int INTERNAL_ERROR = 8;

    public static final class DataItemResult implements Result {
        private final Status mStatus;

        DataItemResult(Status status) {
            mStatus = status;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }
    }

    public static final class GetFdForAssetResult implements Result {
        private final Status mStatus;
        private final ParcelFileDescriptor mFd;

        GetFdForAssetResult(Status status, ParcelFileDescriptor fd) {
            mStatus = status;
            mFd = fd;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        public ParcelFileDescriptor getFd() {
            return mFd;
        }

        /** Closing the stream closes the file (see Asset.createFromFd for why no AutoCloseInputStream). */
        public InputStream getInputStream() {
            return new FileInputStream(mFd.getFileDescriptor());
        }
    }

    DataApi() {
    }

    /**
     * Stores the item by its path. When its content changed, every live listener service gets a
     * TYPE_CHANGED event on the main looper; its Uri's host is the paired node's id.
     */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        DataLayer layer = DataLayer.of(client.getContext());
        final DataItem item = layer.put(request.mPath, request.mDataMap);
        if (item != null) {
            layer.deliver(listener -> listener.onDataChanged(
                    new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, item))));
        }
        return new PendingResult<>(new DataItemResult(new Status(Status.SUCCESS)));
    }

    /** Removes the item at the Uri's path and reports a TYPE_DELETED event when there was one. */
    public PendingResult<Status> deleteDataItems(GoogleApiClient client, Uri uri) {
        DataLayer layer = DataLayer.of(client.getContext());
        final DataItem item = layer.remove(uri.getPath());
        if (item != null) {
            layer.deliver(listener -> listener.onDataChanged(
                    new DataEventBuffer(new DataEvent(DataEvent.TYPE_DELETED, item))));
        }
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    /**
     * Writes the asset's bytes to a file in the cache folder and opens it read-only, so the reader
     * gets a real, seekable file. The name is removed at once; the open descriptor keeps the
     * content until it is closed.
     */
    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        try {
            File file = File.createTempFile("asset", null, client.getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(asset.mData);
            }
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            return new PendingResult<>(new GetFdForAssetResult(new Status(Status.SUCCESS), fd));
        } catch (IOException e) {
            return new PendingResult<>(new GetFdForAssetResult(new Status(INTERNAL_ERROR), null));
        }
    }
}
