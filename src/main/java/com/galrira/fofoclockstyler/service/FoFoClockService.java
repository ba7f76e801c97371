/*
 * Relays data between the phone and a paired wearable through the Wearable Data and Message APIs.
 * onStartCommand dispatches each intent by action. Test commands go out as messages. A voice file
 * or the JSON from MainApplication is pushed as a data-item asset, and battery or weather values
 * are pushed as small data items. An intent that arrives before the GoogleApiClient built in
 * onCreate has connected is held in mRestartCommandIntent and replayed by onConnected. Messages
 * from the wearable arrive in onMessageReceived, which relays results in-process, plays
 * spoken-time WAV clips, or stores the watch model that sendBlockData later attaches.
 */
package com.galrira.fofoclockstyler.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.galrira.fofoclockstyler.Constant;
import com.galrira.fofoclockstyler.MainApplication;
import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.util.Util;
import com.galrira.fofoclockstyler.weather.IntentServiceForBatteryData;
import com.galrira.fofoclockstyler.weather.IntentServiceForWeatherData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The platform delivers inbound messages and node changes to this service, and it also serves as
 * its own GoogleApiClient connection callback.
 */
public class FoFoClockService extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Action strings matched by the switch in onStartCommand; a caller starts the service with one
     * of them to choose the work done once the client is connected.
     */
    public static final String ACTION_TEST_CLOCK_VOICE = "action.test.clock.voice";
    public static final String ACTION_TEST_CLOCK10_VOICE = "action.test.clock10.voice";
    private static final String ACTION_SEND_VOICE_FILE = "action.send.voice";
    public static final String ACTION_TEST_FOFOCLOCK_PLUGIN = "";
    public static final String ACTION_SEND_BATTERY = "action.send.battery";
    public static final String ACTION_SEND_WEATHER = "action.send.weather";

    private static final String TAG = LogUtil.makeLogTag(FoFoClockService.class);
    /**
     * Created in onCreate and disconnected in onDestroy; onStartCommand dispatches work only while
     * this reports connected.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * The node id that sendMessage addresses; only findPeerAgents sets it, and it keeps an earlier
     * value when MainApplication.peerId is empty.
     */
    private String mPeerId;
    /**
     * Created in onCreate, which runs on the main thread, so runnables posted by sendMessage run
     * on the main looper.
     */
    private Handler mHandler;
    /**
     * The last intent that arrived while the client was not connected; a newer one replaces it, so
     * only the newest waits for onConnected.
     */
    private Intent mRestartCommandIntent;

    public FoFoClockService() {
        LogUtil.LOGD(TAG, "FoFoClockService()");
    }

    @Override
    public void onCreate() {
        LogUtil.LOGD(TAG, "onCreate()");
        super.onCreate();

        mHandler = new Handler();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // connect() returns at once. The outcome comes later in onConnected, which replays any
        // held intent, or in onConnectionFailed, which does nothing.
        mGoogleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disconnects when connected, or cancels a connect() still pending; one that failed is
        // left alone.
        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
            LogUtil.LOGD(TAG, "mGoogleApiClient disconnect.");
        }
        LogUtil.LOGD(TAG, "onDestroy()");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        LogUtil.LOGD(TAG, "onStartCommand(): Intent is " + (intent==null ? "NULL" : intent.getAction()) );

        if (!mGoogleApiClient.isConnected()) {
            //for onConnected callback
            mRestartCommandIntent = intent;

        } else if ( intent != null && intent.getAction()!= null ) {

            switch (intent.getAction()) {

                case FoFoClockService.ACTION_TEST_CLOCK_VOICE:
                    LogUtil.LOGD(TAG, ">> " + intent.getAction());
                    // Refreshing mPeerId first means the posted test message goes to the node
                    // currently recorded in MainApplication.
                    findPeerAgents();
                    sendTestCommand("clockvoice");
                    break;

                case FoFoClockService.ACTION_TEST_CLOCK10_VOICE:
                    LogUtil.LOGD(TAG, ">> " + intent.getAction());
                    findPeerAgents();
                    sendTestCommand("clock10voice");
                    break;

                case FoFoClockService.ACTION_SEND_VOICE_FILE:
                    // sendFile blocks on await(), so the transfer runs in an AsyncTask off the
                    // main thread; the final intent is captured for the background work.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            String fileToBeTranfered = intent.getStringExtra("filePath");
                            sendFile(fileToBeTranfered);
                            return null;
                        }
                    }.execute();
                    break;

                case "refresh.fofoclock":
                    // sendBlockData reads the JSON and preferences and builds the asset on a plain
                    // thread; its put reports through a callback instead of blocking.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendBlockData();
                        }
                    }).start();
                    break;

                case FoFoClockService.ACTION_SEND_BATTERY:
                    LogUtil.LOGD(TAG, "publishUpdateExtensionData(): battery fofoclockservice...");
                    // The defaults -1 and false are forwarded unchanged when the sender left these
                    // extras out.
                    int batteryLevel = intent.getIntExtra("batteryLevel", -1);
                    boolean batteryTurnOnScreen = intent.getBooleanExtra("turnOnScreen", false);
                    syncBatteryData(batteryLevel, batteryTurnOnScreen);
                    break;

                case FoFoClockService.ACTION_SEND_WEATHER:
                    LogUtil.LOGD(TAG, "publishUpdateExtensionData(): weather fofoclockservice...");
                    String weatherTemp = intent.getStringExtra("weatherTemp");
                    // This extra key must match the sender's, and syncWeatherData reuses it
                    // unchanged as the data map key.
                    String weatherIconName = intent.getStringExtra("weatherIconNamel");
                    boolean weatherTurnOnScreen = intent.getBooleanExtra("turnOnScreen", false);
                    syncWeatherData(weatherTemp, weatherIconName, weatherTurnOnScreen);
                    break;
            }
        }
        return START_STICKY;
    }

    /**
     * Overwrites the single data item at /weatherData. The millisecond value under dummy differs
     * on each call, so the wearable sees a change even when temperature, icon and flag repeat. The
     * put's result is not awaited.
     */
    private void syncWeatherData(String weatherTemp, String weatherIconName, boolean turnOnScreen) {
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/weatherData");
        DataMap dataMap = putDataMapRequest.getDataMap();
        dataMap.putString("weatherTemp", weatherTemp);
        dataMap.putString("weatherIconNamel", weatherIconName);
        dataMap.putBoolean("turnOnScreen", turnOnScreen);
        dataMap.putLong("dummy", new Date().getTime());
        Wearable.DataApi.putDataItem(mGoogleApiClient, putDataMapRequest.asPutDataRequest());
    }

    /**
     * Uses the same scheme as syncWeatherData at /batteryData; a level of -1 reaches the wearable
     * when the intent carried no batteryLevel.
     */
    private void syncBatteryData(int batteryLevel, boolean turnOnScreen) {
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/batteryData");
        DataMap dataMap = putDataMapRequest.getDataMap();
        dataMap.putInt("batteryLevel", batteryLevel);
        dataMap.putBoolean("turnOnScreen", turnOnScreen);
        dataMap.putLong("dummy", new Date().getTime());
        Wearable.DataApi.putDataItem(mGoogleApiClient, putDataMapRequest.asPutDataRequest());
    }

    /**
     * Copies MainApplication.peerId into mPeerId only when it is non-empty.
     */
    private void findPeerAgents() {
        MainApplication mainApplication = (MainApplication)getApplication();
        if (!TextUtils.isEmpty(mainApplication.peerId)) {
            mPeerId = mainApplication.peerId;
            LogUtil.LOGD(TAG, "connected peer id=" + mPeerId);
        }
    }

    /**
     * An empty msg sends nothing; otherwise msg goes out on /commandFromPhone.
     */
    private void sendTestCommand(String msg) {
        LogUtil.LOGD(TAG, "sendTestCommand(): "+msg);
        if(!msg.isEmpty()) {
            sendMessage("/commandFromPhone", msg);
        }
    }

    /**
     * mPeerId is read when the runnable runs, not when it is posted. The payload is msg in the
     * platform default charset, and the send's result is not checked.
     */
    private void sendMessage( final String path, final String msg ) {

        mHandler.post( new Runnable() {
            @Override
            public void run() {
                LogUtil.LOGD(TAG, "sendMessage(): mPeerId=" + mPeerId + "path = " + path + ", msg = " + msg);
                Wearable.MessageApi.sendMessage(
                        mGoogleApiClient, mPeerId, path, msg.getBytes() );
            }
        });
    }

    /**
     * Returns -1 when the file cannot be opened and 1 otherwise, whatever status the put reports.
     * It blocks on await(), so callers must be off the main thread, and the descriptor is closed
     * only after await() returns.
     */
    private int sendFile(String filePath) {
        int result=-1;
        LogUtil.LOGD(TAG, "sendFile(): "+filePath);
        String path = "/clockvoice";
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);
        DataMap dataMap = putDataMapRequest.getDataMap();

        ParcelFileDescriptor pfdInput;
        try {
            pfdInput = ParcelFileDescriptor.open(
                    new File(filePath),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return result;
        }
        Asset asset = Asset.createFromFd(pfdInput);

        dataMap.putAsset("wav", asset);
        // The full path is sent as the file name, and the size is read again from the file on
        // disk.
        dataMap.putString("wavfilename", filePath);
        dataMap.putLong("wavfilesize", new File(filePath).length());
        dataMap.putLong("dummy", new Date().getTime());//timestamp makes every put a change

        DataApi.DataItemResult dataItemResult = Wearable.DataApi.putDataItem(mGoogleApiClient, putDataMapRequest.asPutDataRequest()).await();
        LogUtil.LOGD(TAG, "result=" + dataItemResult.getStatus().toString());
        try {
            pfdInput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        result = 1;
        return result;
    }

    /**
     * Pushes the JSON from MainApplication as an asset at /blockData, together with the model
     * stored by onMessageReceived; an empty model is sent when none has been stored yet.
     */
    private void sendBlockData() {
        LogUtil.LOGD(TAG, "sendBlockData()");

        JSONObject jsonToBeTransferred = ((MainApplication)getApplicationContext()).getJsonToBeTransferred();
        String sendingData = jsonToBeTransferred.toString();
        LogUtil.LOGD(TAG, "mSendingData=");

        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/blockData");
        DataMap dataMap = putDataMapRequest.getDataMap();

        Asset asset = Asset.createFromBytes(sendingData.getBytes());

        dataMap.putAsset("jsonString", asset);
        // This is the character count of the string, while the asset holds its bytes in the
        // default charset; the two agree only when each character encodes to one byte.
        dataMap.putInt("jsonStringSize", sendingData.length());
        dataMap.putLong("dummy", new Date().getTime());//timestamp makes every put a change

        String model = PreferenceManager.getDefaultSharedPreferences(this).getString("model", "");
        LogUtil.LOGD(TAG, "model=="+model);
        dataMap.putString("model", model);

        Wearable.DataApi.putDataItem(mGoogleApiClient, putDataMapRequest.asPutDataRequest()).setResultCallback( new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult dataItemResult) {
                // The callback only logs the outcome; a failed put is not retried.
                if (dataItemResult.getStatus().isSuccess()) {
                    LogUtil.LOGD(TAG, "Success for put data.");
                } else {
                    LogUtil.LOGD(TAG, "ERROR: failed to putDataItem, status code: "
                            + dataItemResult.getStatus().getStatusCode());
                }
            }
        });
    }

    //region Google Api Client Callbacks
    @Override
    public void onConnected(Bundle bundle) {
        LogUtil.LOGD(TAG, "onConnected(): Successfully connected to Google API client");
        // Replays the held intent through onStartCommand with zero flags and start id, now that
        // isConnected() lets its switch run.
        if(mRestartCommandIntent!=null) {
            onStartCommand(mRestartCommandIntent, 0 , 0);
            // Replayed once; a later reconnection has nothing left to replay.
            mRestartCommandIntent = null;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Nothing reconnects here, so a held intent stays in mRestartCommandIntent.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
    //endregion

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String msgPath = messageEvent.getPath();
        LogUtil.LOGD(TAG, "onMessageReceived():" + msgPath + ", " + messageEvent.getRequestId());
        // Unmatched paths, and commands other than the two below, are ignored.
        switch (msgPath) {
            case "/blockData":
                // The wearable's reply on /blockData is treated as success and reported through
                // Util.sendMessageToTab3.
                Util.sendMessageToTab3(this, com.galrira.fofoclockstyler.R.string.succeed_in_transferring, "short", 1);
                break;

            case "/clockvoice":

                // The payload is decoded with the default charset and broadcast in-process as
                // result.clock.voice with the extra file.
                Intent intent = new Intent("result.clock.voice");
                intent.putExtra("file", new String(messageEvent.getData()));
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;

            case "/commandFromWear":
                String cmd = new String(messageEvent.getData());
                LogUtil.LOGD(TAG, "cmd from wear="+cmd);

                switch(cmd) {
                    case "sayTime":
                        playHourMinuteWav();
                        break;
                    case "sayClock10":
                        playClock10();
                        break;
                }
                break;

            case "/alarmEtcData":
                String modelbrand = new String(messageEvent.getData());
                LogUtil.LOGD(TAG, "Received modelBrand="+modelbrand);
                String separator = "_getWearModel_";
                // For example, "W1_getWearModel_B1" splits into "W1" and "B1", which are saved.
                // "W1_getWearModel_" yields one element, because split drops trailing empty
                // strings, so it is only logged.
                String[] result = modelbrand.split(separator);
                if(result.length==2) {
                    String model = result[0];
                    String brand = result[1];
                    LogUtil.LOGD(TAG, "Model="+model+", brand="+brand);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putString("model", model);
                    editor.putString("brand", brand);
                    editor.apply();
                } else {
                    LogUtil.LOGD(TAG, "length="+result.length);
                }
                // Runs whether or not the model parsed; onConnectedNodes cancels these alarms
                // again when the node list is empty.
                Util.startWeatherBatteryAlarm(this);

                break;
        }
    }

    @Override
    public void onConnectedNodes(List<Node> connectedNodes) {
        super.onConnectedNodes(connectedNodes);
        LogUtil.LOGD(TAG, "onConnectedNodes(): "+connectedNodes.size());

        // An empty list means no wearable is connected, so the battery and weather alarms are
        // cancelled through each service's helper.
        if(connectedNodes.size() == 0) {
            IntentServiceForBatteryData.cancelPendingIntentForAlarm(this);
            IntentServiceForWeatherData.cancelPendingIntentForAlarm(this);
        }
    }

    private void playClock10() {
        // Calendar.HOUR runs from 0 to 11, so after the increment hour runs from 1 to 12. At 3:40
        // it reads 3 and plays .10h4.wav; at 12:15 it reads 0 and plays .10h1.wav.
        int hour = Calendar.getInstance().get(Calendar.HOUR);
        ++hour;
        if(hour > 12) {
            hour -= 12;
        }
        File APP_WORK_PATH_10TIME = new File(Constant.APP_ROOT_PATH, "wav");
        String path = APP_WORK_PATH_10TIME.getAbsolutePath()+ File.separator+".10h"+hour+".wav";

        final AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        // Focus is requested with no listener and is given up in onCompletion. If preparing
        // fails, playback does not start, and the player and the focus are let go at once.
        if(audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                // The stream type is set before setDataSource and prepare, while the player is
                // still unprepared.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(this, Uri.fromFile(new File(path)));
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        audioManager.abandonAudioFocus(null);
                        mp.release();
                    }
                });
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                // onCompletion never comes for a file that could not be prepared.
                mediaPlayer.release();
                audioManager.abandonAudioFocus(null);
            }
        }

    }

    private void playHourMinuteWav() {
        LogUtil.LOGD(TAG, "playHourMinuteWav");
        final MediaPlayer mediaPlayers[] = new MediaPlayer[4];
        Calendar time = Calendar.getInstance();
        // Calendar.HOUR runs from 0 to 11, so 0 is spoken as 12, and minutes are not zero-padded.
        // At 3:07 the clips are .head.wav, .h3.wav, .m7.wav and .tail.wav; at 12:00 they use
        // .h12.wav and .m0.wav.
        int hour = time.get(Calendar.HOUR);
        if(hour == 0) {
            hour = 12;
        }
        int minute = time.get(Calendar.MINUTE);
        final String[] clockAudios = {".head.wav", ".h" + hour + ".wav", ".m" + minute + ".wav", ".tail.wav"};
        final AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        if (audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            try {
                // starts the chained playback once all four players are prepared
                MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
                    // One listener is shared by all four players, so count tallies prepared
                    // players across the set; each call builds a fresh listener, so the tally
                    // starts at zero.
                    int count = 0;

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        count++;
                        if (count == 4) {
                            // Links players 0 to 1, 1 to 2 and 2 to 3 with setNextMediaPlayer, so
                            // the clips play back to back in clockAudios order while only the
                            // first is started.
                            for (int i = 0; i < mediaPlayers.length - 1; i++) {
                                mediaPlayers[i].setNextMediaPlayer(mediaPlayers[i + 1]);
                            }
                            mediaPlayers[0].start();
                        }
                    }
                };
                File APP_WORK_PATH_HOUR_MINUTE = new File(Constant.APP_ROOT_PATH, "wav");
                // Players are created and prepared synchronously in order; an exception from
                // prepare() leaves the later slots null, which the outer catch skips.
                for (int i = 0; i < mediaPlayers.length; i++) {
                    mediaPlayers[i] = new MediaPlayer();
                    mediaPlayers[i].setOnPreparedListener(onPreparedListener);
                    mediaPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {
                        // A missing file is only logged here. prepare() below then throws, the
                        // outer catch ends the loop and releases the players, the counter never
                        // reaches 4, and nothing plays.
                        mediaPlayers[i].setDataSource(this, Uri.fromFile(new File (APP_WORK_PATH_HOUR_MINUTE + File.separator + clockAudios[i])));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Once all are prepared, only the last player in the chain releases all four
                    // players and gives up audio focus.
                    if (i == 3) {
                        mediaPlayers[3].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                audioManager.abandonAudioFocus(null);
                                for (MediaPlayer mp : mediaPlayers) {
                                    mp.release();
                                }
                                LogUtil.LOGD(TAG, "end mOnPlayingWav: ");
                            }
                        });
                    }
                    mediaPlayers[i].prepare();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // onCompletion never comes when a file could not be prepared.
                audioManager.abandonAudioFocus(null);
                for (MediaPlayer mp : mediaPlayers) {
                    if (mp != null)
                        mp.release();
                }
            }
        }
    }
}
