package com.galrira.fofoclockstyler.weather;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.galrira.fofoclockstyler.BuildConfig;
import com.galrira.fofoclockstyler.R;
import com.galrira.fofoclockstyler.service.FoFoClockService;
import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.weather.iconthemes.IconThemeFactory;
import com.galrira.fofoclockstyler.weather.weatherapi.WeatherAPIFactory;

import java.io.IOException;

/**
 * Fetches the weather for the place set in the weather settings (or the last known location) and
 * has FoFoClockService send its temperature text and icon name to the watch. It arms a repeating
 * alarm that starts it again after the refresh interval; an interval of -1 turns weather off,
 * cancels the alarm and sends an empty icon name, which clears the watch's weather cell.
 */
public class IntentServiceForWeatherData extends IntentService {

    private static final String TAG = LogUtil.makeLogTag(IntentServiceForWeatherData.class);

    public IntentServiceForWeatherData() {
        super("IntentServiceForWeatherData");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int interval = Integer.parseInt(prefs.getString("pref_weather_refresh_interval",
                getString(R.string.pref_weather_refresh_interval_default)));
        LogUtil.LOGD(TAG, "onHandleIntent(): interval=" + interval);

        // Empty texts tell the watch there is no weather to show.
        String temperature = "";
        String iconName = "";
        if (interval == -1) {
            cancelPendingIntentForAlarm(this);
        } else {
            RefreshAlarm.set(this, IntentServiceForWeatherData.class, interval);

            try {
                LocationInfo locationInfo = getLocationInfo(prefs);
                if (locationInfo == null) {
                    LogUtil.LOGE(TAG, "No place set and no last known location.");
                } else {
                    BetterWeatherData weatherData = WeatherAPIFactory.getWeatherAPIFromSetting(
                            prefs.getString("pref_weather_api", getString(R.string.pref_weather_api_default)))
                            .getWeatherDataForLocation(locationInfo);
                    temperature = weatherData.getTemperatureText();
                    iconName = IconThemeFactory.getIconThemeFromSetting(
                            prefs.getString("pref_weather_icon_theme", getString(R.string.pref_weather_icon_theme_default)))
                            .getConditionIcon(weatherData.getConditionCode());
                }
            } catch (IOException | SecurityException e) {
                LogUtil.LOGE(TAG, "Weather not available: " + e);
            }
        }
        LogUtil.LOGD(TAG, "weather: " + temperature + ", " + iconName);

        Intent sendIntent = new Intent(this, FoFoClockService.class);
        sendIntent.setAction(FoFoClockService.ACTION_SEND_WEATHER);
        sendIntent.putExtra(BuildConfig.FIELD_WEATHER_TEMP, temperature);
        sendIntent.putExtra(BuildConfig.FIELD_WEATHER_ICON_NAME, iconName);
        sendIntent.putExtra(BuildConfig.FIELD_TURN_ON_SCREEN,
                intent.getBooleanExtra(BuildConfig.FIELD_TURN_ON_SCREEN, false));
        startService(sendIntent);
    }

    /**
     * The typed place, or else the last known location (from GPS unless only the network may be
     * used, then from the network); null when there is neither.
     */
    private LocationInfo getLocationInfo(SharedPreferences prefs) {
        String units = prefs.getString("pref_weather_units", getString(R.string.pref_weather_units_default));
        String place = prefs.getString("pref_weather_location", "").trim();
        if (!TextUtils.isEmpty(place)) {
            return new LocationInfo(place, 0, 0, units);
        }

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        if (!prefs.getBoolean("pref_weather_use_only_network", false)) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            return null;
        }
        return new LocationInfo(null, location.getLatitude(), location.getLongitude(), units);
    }

    /**
     * Cancels the repeating alarm that refreshes the weather.
     */
    public static void cancelPendingIntentForAlarm(Context context) {
        LogUtil.LOGD(TAG, "cancelPendingIntentForAlarm()");
        RefreshAlarm.cancel(context, IntentServiceForWeatherData.class);
    }
}
