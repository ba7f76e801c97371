/* Stand-in for Google Play services' Wearable API (com.google.android.gms.wearable.CapabilityInfo):
 * only what this project calls. */
package com.google.android.gms.wearable;

import java.util.Set;

/** The nodes that offer one capability. */
public final class CapabilityInfo {
    private final Set<Node> mNodes;

    CapabilityInfo(Set<Node> nodes) {
        mNodes = nodes;
    }

    public Set<Node> getNodes() {
        return mNodes;
    }
}
