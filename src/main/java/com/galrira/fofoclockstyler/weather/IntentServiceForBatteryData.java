package com.galrira.fofoclockstyler.weather;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.galrira.fofoclockstyler.BuildConfig;
import com.galrira.fofoclockstyler.R;
import com.galrira.fofoclockstyler.service.FoFoClockService;
import com.galrira.fofoclockstyler.util.LogUtil;

/**
 * Has FoFoClockService send the phone's battery level (0-100) to the watch, and arms a repeating
 * alarm that starts it again after the battery refresh interval. An interval of -1 turns it off:
 * the alarm is cancelled and a level above 100 is sent, which the watch does not show.
 */
public class IntentServiceForBatteryData extends IntentService {

    private static final String TAG = LogUtil.makeLogTag(IntentServiceForBatteryData.class);

    /**
     * The watch hides the phone's battery for levels above 100.
     */
    private static final int LEVEL_NONE = 101;

    public IntentServiceForBatteryData() {
        super("IntentServiceForBatteryData");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int interval = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(
                "pref_battery_refresh_interval", getString(R.string.pref_battery_refresh_interval_default)));

        int level = LEVEL_NONE;
        if (interval == -1) {
            cancelPendingIntentForAlarm(this);
        } else {
            RefreshAlarm.set(this, IntentServiceForBatteryData.class, interval);

            // The battery state is a sticky broadcast: registering no receiver just returns it.
            Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                        / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            }
        }
        LogUtil.LOGD(TAG, "onHandleIntent(): interval=" + interval + ", level=" + level);

        Intent sendIntent = new Intent(this, FoFoClockService.class);
        sendIntent.setAction(FoFoClockService.ACTION_SEND_BATTERY);
        sendIntent.putExtra(BuildConfig.FIELD_BATTERY_LEVEL, level);
        sendIntent.putExtra(BuildConfig.FIELD_TURN_ON_SCREEN,
                intent.getBooleanExtra(BuildConfig.FIELD_TURN_ON_SCREEN, false));
        startService(sendIntent);
    }

    /**
     * Cancels the repeating alarm that refreshes the battery level.
     */
    public static void cancelPendingIntentForAlarm(Context context) {
        LogUtil.LOGD(TAG, "cancelPendingIntentForAlarm()");
        RefreshAlarm.cancel(context, IntentServiceForBatteryData.class);
    }
}
