/* Stand-in for Google Play services' Wearable API (com.google.android.gms.wearable.CapabilityApi):
 * only what this project calls. */
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Finds the nodes offering a capability; reached through Wearable.CapabilityApi. */
public final class CapabilityApi {
    public static final int FILTER_REACHABLE = 1;

    public static final class GetCapabilityResult implements Result {
        private final Status mStatus;
        private final CapabilityInfo mCapability;

        GetCapabilityResult(Status status, CapabilityInfo capability) {
            mStatus = status;
            mCapability = capability;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        public CapabilityInfo getCapability() {
            return mCapability;
        }
    }

    CapabilityApi() {
    }

    /**
     * The paired device runs this same app, so it offers a capability when the app declares it in
     * its "android_wear_capabilities" string-array resource. The paired node is always reachable,
     * so the filter changes nothing.
     */
    public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability,
            int nodeFilter) {
        Context context = client.getContext();
        Resources resources = context.getResources();
        int id = resources.getIdentifier("android_wear_capabilities", "array", context.getPackageName());
        Set<Node> nodes = new HashSet<>();
        if (id != 0 && Arrays.asList(resources.getStringArray(id)).contains(capability)) {
            nodes.add(DataLayer.PAIRED_NODE);
        }
        return new PendingResult<>(
                new GetCapabilityResult(new Status(Status.SUCCESS), new CapabilityInfo(nodes)));
    }
}
