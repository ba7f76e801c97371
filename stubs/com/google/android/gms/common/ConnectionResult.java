/* Stand-in for Google Play services' Wearable API (com.google.android.gms.common.ConnectionResult):
 * only what this project calls. */
package com.google.android.gms.common;

/** The outcome of connecting a GoogleApiClient. */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int mStatusCode;

    public ConnectionResult(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode == SUCCESS;
    }
}
