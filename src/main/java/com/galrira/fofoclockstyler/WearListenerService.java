/*
 * Receives Wearable events on the watch and dispatches them. A change in connected nodes starts a
 * PeerConnectionProcessor. Changed data items are routed by path, either to a processor started
 * per item or straight to the face service as a bundle. Phone messages on /commandFromPhone pass
 * the two voice commands on to the face service.
 */
package com.galrira.fofoclockstyler;

import android.os.Build;

import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.util.Util;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.List;

public class WearListenerService extends WearableListenerService {
    private static final String TAG = LogUtil.makeLogTag(WearListenerService.class);

    // Called when the set of connected nodes changes.
    @Override
    public void onConnectedNodes(List<Node> connectedNodes) {
        super.onConnectedNodes(connectedNodes);
        LogUtil.LOGD(TAG, "PEER onConnectedNodes: size=" + connectedNodes.size());
        // A new processor is started on each change; it queries the reachable nodes itself rather
        // than using the list passed here.
        new PeerConnectionProcessor(this).start();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        LogUtil.LOGD(TAG, "onDataChanged:  " + dataEvents + ", EventCount=" + dataEvents.getCount());
        // Processing triggered by DataItem.
        List<DataEvent> freezeEvents = FreezableUtils.freezeIterable(dataEvents);
        // *You must release dataEvents.
        dataEvents.close();
        for (DataEvent event : freezeEvents) {
            // Deletion events are skipped, including those caused when a processor removes its own
            // data item after finishing.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                String path = event.getDataItem().getUri().getPath();
                DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                switch (path) {
                    case "/clockvoice": {
                        // Set the node Id that passed on to the processor.
                        String nodeId = event.getDataItem().getUri().getHost();
                        // The host part of the item URI is the id of the node that put the item,
                        // and the processor replies to it.
                        new WavDataProcessor(this, dataMap, nodeId, path).start();
                        break;
                    }
                    case "/blockData": {
                        // Processed only when the model name is the same as the model that received the update.
                        String model = dataMap.getString("model");
                        LogUtil.LOGD(TAG, "Build.MODEL=" + Build.MODEL + ", model=" + model);
                        // Calling equals on Build.MODEL means a missing model field yields false,
                        // and the update is dropped without any reply to the phone.
                        if (Build.MODEL.equals(model)) {
                            // Set the node Id that passed on to the processor.
                            String nodeId = event.getDataItem().getUri().getHost();
                            new BlockDataProcessor(this, dataMap, nodeId, path).start();
                        }
                        break;
                    }
                    case "/batteryData":
                    case "/weatherData": {
                        // Pass the extension data on to the face service for drawing.
                        LogUtil.LOGD(TAG, "publishUpdateExtensionData...");
                        // The whole data map is forwarded as a bundle; these paths neither start a
                        // processor nor delete the item.
                        Util.sendStateToFaceService(this, dataMap.toBundle());
                        break;
                    }
                    default:
                        LogUtil.LOGD(TAG, " Unrecognized path: " + path);
                        break;
                }
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String msgPath = messageEvent.getPath();
        LogUtil.LOGD(TAG, "onMessageReceived (WearListenerService):" + msgPath);
        // Forward voice commands from the phone to the face service
        if ("/commandFromPhone".equals(msgPath)) {
            // Bytes are decoded with the platform default charset; any command other than the two
            // voice ones is ignored.
            String cmd = new String(messageEvent.getData());
            switch (cmd) {
                case "clockvoice":
                case "clock10voice": {
                    LogUtil.LOGD(TAG, "sendStateToFaceService(): cmd=" + cmd);
                    Util.sendStateToFaceService(this, "/commandFromPhone", cmd);
                    break;
                }
            }
        }
    }
}
