package com.galrira.fofoclockstyler;

import android.content.Context;
import android.net.Uri;

import com.galrira.fofoclockstyler.util.LogUtil;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Saves a WAV file sent from the phone into the WAV directory. The reply is an error text, or on
 * success the phone-side file path.
 */
class WavDataProcessor extends ReceivedDataProcessor {
    private static final String TAG = LogUtil.makeLogTag(WavDataProcessor.class);

    public WavDataProcessor(Context context, DataMap dataMap, String nodeId, String path) {
        super(context, dataMap, nodeId, path);
    }

    private void notifyResult(String nodeId, String path, String str) {
        // Send to a message that notifies the processing result to mobile.
        Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId, path, str.getBytes()).await();
        finishingRun();
    }

    private void finishingRun() {
        Uri fileUri = new Uri.Builder()
                .scheme("wear")
                .path(path)
                .build();
        Wearable.DataApi.deleteDataItems(mGoogleApiClient, fileUri).await();
        disconnect();
    }

    @Override
    public void run() {
        boolean isConnected = connectToGoogleApi();
        if (!isConnected) {
            return;
        }

        /* =====================================================================================================
            %% Receive wave data
           ===================================================================================================== */
        // Get the file path on the mobile (its last part is used as the file name on Wear).
        String filepath = dataMap.getString("wavfilename");
        // Get file size
        long filesize = dataMap.getLong("wavfilesize");
        Asset asset = dataMap.getAsset("wav");
        DataApi.GetFdForAssetResult result = asset == null ? null : Wearable.DataApi.getFdForAsset(
                mGoogleApiClient, asset).await();
        // No asset, or no descriptor for it: the phone hears of it and the item is still removed.
        if (result == null || result.getFd() == null) {
            notifyResult(nodeId, path, "Unknown network error.");
            return;
        }
        FileInputStream assetInputStream;
        // The asset is opened through its raw file descriptor so it can be copied with a file
        // channel.
        FileDescriptor fd = result.getFd().getFileDescriptor();
        assetInputStream = new FileInputStream(fd);
        // Extract file name.
        String[] names = filepath.split(File.separator);
        String filename = names[names.length - 1];
        LogUtil.LOGD(TAG, "file name=" + filename);

        long writtenSize;
        // Copy the received data into a local file
        try {
            File myFile = new File(Constant.WAV_PATH + File.separator + filename);
            writtenSize = copyFile(assetInputStream, myFile);
        } catch (IOException e) {
            // Inform mobile of results.
            notifyResult(nodeId, path, "File creation error.");
            return;
        }
        // A size differing from the sender's value is reported as a network error, and the written
        // file is not removed. On success the reply is the phone's file path instead of a status
        // word.
        if (filesize != writtenSize) {
            // Inform mobile of results.
            notifyResult(nodeId, path, "Unknown network error.");
            return;
        }
        // Inform mobile of results.
        notifyResult(nodeId, path, filepath);
    }

    /**
     * Copies with one transferTo call and returns the written file's size, read from the output
     * channel. The size is read in finally even when the transfer throws, and the exception still
     * propagates; the input is closed even when the output file cannot be created.
     */
    private long copyFile(FileInputStream fromFileStream, File toFile) throws IOException {
        FileChannel fromChannel = fromFileStream.getChannel();
        FileChannel toChannel = null;
        long size = 0;
        try {
            toChannel = new FileOutputStream(toFile).getChannel();
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
        } finally {
            if (fromChannel != null) {
                fromChannel.close();
            }
            if (toChannel != null) {
                size = toChannel.size();
                toChannel.close();
            }
        }
        return size;
    }
}
