/* Stand-in for Google Play services' Wearable API (com.google.android.gms.common.api.Api):
 * only what this project calls. */
package com.google.android.gms.common.api;

/** Names an API a GoogleApiClient is built with (here only Wearable.API exists). */
public final class Api {
}
