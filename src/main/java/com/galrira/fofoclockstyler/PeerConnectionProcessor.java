package com.galrira.fofoclockstyler;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.util.Util;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.Set;

/**
 * Finds a reachable phone advertising the "fofoclock" capability. It passes that node's Id and
 * nearby state to the face service, then sends this watch's model and brand to the node.
 */
class PeerConnectionProcessor extends ReceivedDataProcessor {
    private static final String TAG = LogUtil.makeLogTag(PeerConnectionProcessor.class);

    public PeerConnectionProcessor(Context context) {
        super(context, null, null, null);
    }

    /**
     * An empty node Id tells the face service that no phone is reachable.
     */
    private void sendDisconnectionStateToFaceService() {
        Util.sendStateToFaceService(mContext, "PhoneNodeId", "");
    }

    @Override
    public void run() {
        boolean isConnected = connectToGoogleApi();
        if (!isConnected) {
            // Report the disconnected state to the face service.
            sendDisconnectionStateToFaceService();
            return;
        }

        /* =====================================================================================================
            %% Fetch a connected node Id
           ===================================================================================================== */
        CapabilityApi.GetCapabilityResult result = Wearable.CapabilityApi.getCapability(
                mGoogleApiClient, "fofoclock", CapabilityApi.FILTER_REACHABLE).await();
        if (!result.getStatus().isSuccess()) {
            // Report the disconnected state to the face service.
            sendDisconnectionStateToFaceService();
            disconnect();
            return;
        }
        Set<Node> connectedNodes = result.getCapability().getNodes();
        LogUtil.LOGD(TAG, "Result is success: " + connectedNodes.size());
        if (connectedNodes.isEmpty()) {
            // Report the disconnected state to the face service.
            sendDisconnectionStateToFaceService();
            disconnect();
            return;
        }
        // Prefer a nearby node, otherwise take the last one
        String bestNodeId = null;
        boolean bestNodeNearby = false;
        for (Node node : connectedNodes) {
            if (node.isNearby()) {
                bestNodeId = node.getId();
                bestNodeNearby = true;
                break;
            } else {
                bestNodeId = node.getId();
            }
        }
        LogUtil.LOGD(TAG, "Best Node Id=" + bestNodeId);
        Bundle opt = new Bundle();
        opt.putString("PhoneNodeId", bestNodeId);
        opt.putBoolean("PhoneIsNearby", bestNodeNearby);
        // Pass the connected node Id and its nearby state to the face service
        Util.sendStateToFaceService(mContext, opt);

        // Send a message containing the required information to mobile
        if (!TextUtils.isEmpty(bestNodeId)) {
            // With model "M1" and brand "B2" the message is "M1_getWearModel_B2".
            String path = "/alarmEtcData";
            String separator = "_getWearModel_";
            String message =  Build.MODEL + separator + Build.BRAND;
            Wearable.MessageApi.sendMessage(mGoogleApiClient, bestNodeId, path, message.getBytes()).await();
            LogUtil.LOGD(TAG, "sendMessage(): path=" + path);
        }
        disconnect();
    }
}
