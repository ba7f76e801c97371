/* Stand-in for Google Play services' Wearable API (com.google.android.gms.common.api.Result):
 * only what this project calls. */
package com.google.android.gms.common.api;

/** Anything a PendingResult gives: it always carries a Status. */
public interface Result {
    Status getStatus();
}
