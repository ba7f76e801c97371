/* Stand-in for Google Play services' Wearable API (com.google.android.gms.wearable.WearableListenerService):
 * only what this project calls. */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

/**
 * A service that receives the data layer's events. It is live from onCreate to onDestroy; the host
 * creates it as the system binds it, and the data layer calls it directly on the main looper.
 */
public class WearableListenerService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        DataLayer.of(this).register(this);
    }

    @Override
    public void onDestroy() {
        DataLayer.of(this).unregister(this);
        super.onDestroy();
    }

    /** Events are handed over by direct calls, not through a binder. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    /** The paired node never goes away here, so the data layer never calls this. */
    public void onConnectedNodes(List<Node> connectedNodes) {
    }
}
