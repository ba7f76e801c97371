/*
 * Sends one command string from the watch to a phone node: run connects, posts the command bytes
 * as a message on /commandFromWear, waits for the send, then disconnects; the command also serves
 * as the base class path.
 */
package com.galrira.fofoclockstyler;

import android.content.Context;

import com.google.android.gms.wearable.Wearable;

class CommandSender extends ReceivedDataProcessor {
    private final String mCommand;

    public CommandSender(Context context, String nodeId, String command) {
        super(context, null, nodeId, command);
        mCommand = command;
    }

    @Override
    public void run() {
        boolean isConnected = connectToGoogleApi();
        if (!isConnected) {
            return;
        }
        // Send command to mobile.
        Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId, "/commandFromWear", mCommand.getBytes()).await();
        disconnect();
    }
}
