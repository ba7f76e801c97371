package com.galrira.fofoclockstyler;

import android.content.Context;

import com.galrira.fofoclockstyler.util.LogUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

/**
 * Base of the worker threads that handle one piece of data-layer work: what arrived (dataMap),
 * from which node and on which path. Each run connects its own client and disconnects at the end.
 */
abstract class ReceivedDataProcessor extends Thread {
    private static final String TAG = LogUtil.makeLogTag(ReceivedDataProcessor.class);
    private static final long CONNECTION_TIME_OUT_SECONDS = 30;

    protected final Context mContext;
    protected final DataMap dataMap;
    protected final String nodeId;
    protected final String path;
    protected final GoogleApiClient mGoogleApiClient;

    public ReceivedDataProcessor(Context context, DataMap dataMap, String nodeId, String path) {
        this.mContext = context;
        this.dataMap = dataMap;
        this.nodeId = nodeId;
        this.path = path;
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .build();
    }

    /**
     * Connects blocking, so it must not run on the main thread.
     * @return true when the client is connected
     */
    protected boolean connectToGoogleApi() {
        boolean success = mGoogleApiClient.blockingConnect(CONNECTION_TIME_OUT_SECONDS, TimeUnit.SECONDS).isSuccess();
        if (!success) {
            LogUtil.LOGE(TAG, "Failed to connect to GoogleApiClient.");
        }
        return success;
    }

    protected void disconnect() {
        mGoogleApiClient.disconnect();
    }
}
