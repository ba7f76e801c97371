/*
 * Applies a clock-face image update sent from the phone. run connects, reads a JSON asset from the
 * received data map and checks its length, stores an optional padding value in the default
 * SharedPreferences, then decodes the remaining JSON entries from Base64 into hidden PNG files in
 * the temporary directory before swapping them into the app root. Outcomes after connecting are
 * reported through notifyResult, which sends the status text to the sending node on the same path,
 * then deletes that data item and disconnects, so notifyResult has to be the last call on each
 * exit.
 */
package com.galrira.fofoclockstyler;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.util.Util;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONObject;

class BlockDataProcessor extends ReceivedDataProcessor {
    private static final String TAG = LogUtil.makeLogTag(BlockDataProcessor.class);

    /**
     * Prefix that makes each written PNG a hidden file, e.g. key "hour" becomes ".hour.png".
     */
    private static final String HIDDEN_FILE_PREFIX = ".";
    /**
     * Context kept for default SharedPreferences access and for notifying the face service.
     */
    private final Context mContext;

    public BlockDataProcessor(Context context, DataMap dataMap, String nodeId, String path) {
        super(context, dataMap, nodeId, path);
        mContext = context;
    }

    /**
     * Reads the stream line by line and appends each line without its terminator, so the result is
     * the text minus line breaks; an IOException is only printed and whatever was read so far is
     * returned, and closing the reader also closes the asset stream.
     */
    private String getStringFromInputStream(InputStream is) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Both paths are resolved canonically, so ".." segments and symbolic links are followed before
     * the prefix test; the trailing separator keeps a sibling such as /data/tmp2/x from passing
     * for /data/tmp.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Replies to the sending node with the status text and waits for the send, then removes the
     * data item and disconnects, so nothing may use the API client after this returns.
     */
    private void notifyResult(String nodeId, String path, String message) {
        LogUtil.LOGD(TAG, "padding notifyResult" + path + ", " + message);
        // Send a message for notifying processing result to mobile
        Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId, path, message.getBytes()).await();
        finishingRun();
    }

    /**
     * The URI carries only the scheme and the data item's path, with no host, and the deletion is
     * awaited before the client is disconnected.
     */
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
        // Without a connection there is no client to reply through, so the run ends without
        // notifying the phone and the data item stays.
        boolean isConnected = connectToGoogleApi();
        if (!isConnected) {
            return;
        }

        /* =====================================================================================================
            %% Receive a dataMap that contains JSON data of a clock face.
           ===================================================================================================== */
        int jsonStringSize = dataMap.getInt("jsonStringSize");
        Asset asset = dataMap.getAsset("jsonString");
        DataApi.GetFdForAssetResult result = asset == null ? null : Wearable.DataApi.getFdForAsset(
                mGoogleApiClient, asset).await();
        // A missing asset and a missing file descriptor are both reported as a network error.
        if (result == null || result.getFd() == null) {
            notifyResult(nodeId, path, "Unknown network error.");
            return;
        }
        InputStream assetInputStream = result.getInputStream();
        String jsonString = getStringFromInputStream(assetInputStream);
        // The count is compared with the joined text after line terminators were dropped by the
        // reader.
        if (jsonStringSize != jsonString.length()) {
            // Notify result to mobile
            notifyResult(nodeId, path, "Unknown network error.");
            return;
        }

        /* =====================================================================================================
            %% Store the padding in SharedPreferences, write each PNG image to a temporary file
            %% and then replace the existing PNG files with them.
           ===================================================================================================== */
        try {
            JSONObject json = new JSONObject(jsonString);
            // Get and store padding
            if (json.has("padding")) {
                // Padding is removed so the key loop below sees only image entries; it arrives as
                // a string and is parsed here, and a non-numeric value falls through to the outer
                // catch.
                String padding_str = (String) json.remove("padding");
                int padding = Integer.parseInt(padding_str);
                // Square faces always store 0, e.g. a received "12" is kept as 12 only when the
                // face is round.
                if (!FoFoClockFaceService.mIsRound)
                    padding = 0;
                LogUtil.LOGD(TAG, "padding>>" + padding + ", " + "isRound=" + FoFoClockFaceService.mIsRound);
                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                editor.putInt("padding", padding);
                editor.apply();
            }

            // Arrays are sized after padding was removed, e.g. four keys including padding leave
            // room for three images.
            File[] pngFileTmp = new File[json.length()];
            File[] pngFileTarget = new File[json.length()];
            int fileCount = 0;
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String base64_png_data = (String) json.get(key);
                String pngFileName = HIDDEN_FILE_PREFIX + key + ".png";
                byte[] pngBytes = Base64.decode(base64_png_data, Base64.NO_WRAP);

                pngFileTmp[fileCount] = new File(Constant.TMP_PATH + File.separator + pngFileName);
                pngFileTarget[fileCount] = new File(Constant.APP_ROOT_PATH + File.separator + pngFileName);
                // Both the temporary and the final path must stay inside their directory, so a key
                // containing "../" is refused before anything is written.
                if (!isInsideDir(new File(Constant.TMP_PATH), pngFileTmp[fileCount])
                        || !isInsideDir(new File(Constant.APP_ROOT_PATH), pngFileTarget[fileCount])) {
                    notifyResult(nodeId, path, "File creation error.");
                    return;
                }
                // Every image is written to the temporary directory first; a failure here returns
                // before any existing PNG is deleted, leaving the current face in place.
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(pngFileTmp[fileCount]))) {
                    bos.write(pngBytes);
                    bos.flush();
                } catch (Exception e) {
                    notifyResult(nodeId, path, "File creation error.");
                    return;
                }
                fileCount++;
            }
            // Existing PNGs are cleared only after all temporary files exist; the filter matches
            // any regular file whose name contains ".png".
            File tDir = new File(Constant.APP_ROOT_PATH);
            File[] pngFiles = tDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return (pathname.isFile() && pathname.getName().contains(".png"));
                }
            });
            for (File f : pngFiles) {
                if (!f.delete()) {
                    notifyResult(nodeId, path, "File deletion error.");
                    return;
                }
            }
            // Each temporary file is moved into the app root under the same name, pairing index i
            // of the two arrays filled in the loop above.
            for (int i = 0; i < pngFileTmp.length; i++) {
                if (!pngFileTmp[i].renameTo(pngFileTarget[i])) {
                    notifyResult(nodeId, path, "File rename error.");
                    return;
                }
            }
            // Instruct the face service to refresh the blocks
            Util.sendStateToFaceService(mContext, "/commandFromPhone", "refreshBlock");
        } catch (Exception e) {
            // Reached on JSON parsing, the String casts, the padding parse or a canonical path
            // failure, all reported to the phone as one file error.
            LogUtil.LOGD(TAG, "padding error:" + e);
            // Notify result to mobile
            notifyResult(nodeId, path, "Unknown file error.");
            return;
        }
        LogUtil.LOGD(TAG, "padding success>>");
        // Notify result to mobile
        notifyResult(nodeId, path, "Success");
    }
}
