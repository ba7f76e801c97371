/* Stand-in for Google Play services' Wearable API (com.google.android.gms.wearable.MessageApi):
 * only what this project calls. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** Sends a message to a node; reached through Wearable.MessageApi. */
public final class MessageApi {
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    MessageApi() {
    }

    /**
     * A message to the paired node reaches every live listener service on the main looper (the
     * other program's, and this program's own, since both share the process). Any other node id
     * is not connected, and the status says so.
     */
    public PendingResult<Status> sendMessage(GoogleApiClient client, String nodeId, String path,
            byte[] data) {
        if (!DataLayer.PAIRED_NODE.getId().equals(nodeId)) {
            return new PendingResult<>(new Status(TARGET_NODE_NOT_CONNECTED));
        }
        DataLayer layer = DataLayer.of(client.getContext());
        final MessageEvent event = new MessageEvent(layer.nextRequestId(), path, data);
        layer.deliver(listener -> listener.onMessageReceived(event));
        return new PendingResult<>(new Status(Status.SUCCESS));
    }
}
