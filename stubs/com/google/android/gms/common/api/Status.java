/* Stand-in for Google Play services' Wearable API (com.google.android.gms.common.api.Status):
 * only what this project calls. */
package com.google.android.gms.common.api;

/** The status code of a data layer call; 0 means success. */
public final class Status implements Result {
    public static final int SUCCESS = 0;

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode == SUCCESS;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + mStatusCode + "}";
    }
}
