/* Stand-in for Google Play services' Wearable API (com.google.android.gms.wearable.Wearable):
 * only what this project calls. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/** Entry points of the Wearable data layer. */
public final class Wearable {
    public static final Api API = new Api();
    public static final MessageApi MessageApi = new MessageApi();
    public static final DataApi DataApi = new DataApi();
    public static final CapabilityApi CapabilityApi = new CapabilityApi();

    private Wearable() {
    }
}
