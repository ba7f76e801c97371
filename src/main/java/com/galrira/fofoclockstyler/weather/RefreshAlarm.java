/*
 * Sets and cancels an inexact repeating alarm on the elapsed-realtime clock that starts a given
 * service class. Both calls build the same PendingIntent, so cancel removes what set armed.
 */
package com.galrira.fofoclockstyler.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * The repeating alarm that starts a weather or battery service again after its refresh interval.
 */
class RefreshAlarm {

    static void set(Context context, Class<?> service, int intervalMinutes) {
        // The 1000L makes the product long; for example, 30 minutes gives 1,800,000 ms, and the
        // first run comes one interval from now.
        long intervalMs = intervalMinutes * 60 * 1000L;
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalMs, intervalMs,
                getPendingIntent(context, service));
    }

    static void cancel(Context context, Class<?> service) {
        PendingIntent pendingIntent = getPendingIntent(context, service);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Request code 0 and an Intent that names only the class make set and cancel match for one
     * service.
     */
    private static PendingIntent getPendingIntent(Context context, Class<?> service) {
        return PendingIntent.getService(context, 0, new Intent(context, service),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
