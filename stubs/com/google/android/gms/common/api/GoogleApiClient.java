/* Stand-in for Google Play services' Wearable API (com.google.android.gms.common.api.GoogleApiClient):
 * only what this project calls. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A connection to the data layer for one context. Both programs share one process here, so
 * connecting always succeeds: connect() reports onConnected later on the main looper, unless
 * disconnect() cancels it first, and blockingConnect() connects at once on the calling thread.
 */
public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        /** The Wearable API is the only one here and is always available. */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        /** Connecting never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mCallbacks);
        }
    }

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private volatile boolean mConnected;
    private volatile boolean mConnecting;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        mContext = context;
        mCallbacks = new ArrayList<>(callbacks);
    }

    /** The context the client was built with; the data layer is kept per application. */
    public Context getContext() {
        return mContext;
    }

    public void connect() {
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mConnecting)
                return;
            mConnecting = false;
            mConnected = true;
            for (ConnectionCallbacks callbacks : mCallbacks) {
                callbacks.onConnected(null);
            }
        });
    }

    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        mConnected = true;
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }
}
