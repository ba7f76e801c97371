package com.galrira.fofoclockstyler.weather.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.support.annotation.NonNull;

import com.galrira.fofoclockstyler.R;
import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.weather.IntentServiceForBatteryData;
import com.galrira.fofoclockstyler.weather.IntentServiceForWeatherData;

/**
 * Settings screen for weather and battery; each change starts the matching data service with the
 * "turnOnScreen" extra set.
 */
public class WeatherBatterySettingsActivity extends BaseSettingsActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = LogUtil.makeLogTag(WeatherBatterySettingsActivity.class);

    private boolean mIsFirst;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.LOGE(TAG,
                "onCreate(): savedInstanceState=" + (savedInstanceState == null));
        super.onCreate(savedInstanceState);
        // True for every creation, a recreation after rotation too, so the first onResume of each
        // instance sets enablement once.
        this.mIsFirst = true;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void setupSimplePreferencesScreen() {
        LogUtil.LOGD(TAG, "setupSimplePreferencesScreen()");

        // Add weather and battery preferences.
        addPreferencesFromResource(R.xml.pref_weather_battery);

        // Bind preference summaries to their values
        bindPreferenceSummaryToValue(findPreference("pref_weather_units"));
        bindPreferenceSummaryToValue(findPreference("pref_weather_location"));
        bindPreferenceSummaryToValue(findPreference("pref_weather_icon_theme"));
        bindPreferenceSummaryToValue(findPreference("pref_weather_api"));
        bindPreferenceSummaryToValue(findPreference("pref_weather_refresh_interval"));
        bindPreferenceSummaryToValue(findPreference("pref_battery_refresh_interval"));
    }

    /**
     * The listener is registered here and removed in onPause, so only changes made while this
     * screen is in front start services.
     */
    @Override
    protected void onResume() {
        LogUtil.LOGD(TAG, "onResume()");
        super.onResume();

        // Subscribe on preference changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // First call of onResume()
        if (this.mIsFirst) {
            this.mIsFirst = false;
            // Initialize weather preference states
            updateWeatherPreferenceState("pref_weather_refresh_interval", false);
        }
    }

    @Override
    protected void onPause() {
        LogUtil.LOGD(TAG, "onPause()");
        super.onPause();

        // Unsubscribe from preference changes
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        LogUtil.LOGD(TAG, "onDestroy()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.LOGD(TAG, "onStop()");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("dummy", true);
        //将当前Activity的状态保存到Bundle中
        LogUtil.LOGE(TAG, "onSaveInstanceState");
    }
    /**
     * If user changes refresh period we need to reflect this changes in
     * preference states and start the data update service.
     *
     * @param sharedPreferences SharedPreferences
     * @param key               Key of the shared preference
     */

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        LogUtil.LOGD(TAG, "onSharedPreferenceChanged(): key=" + key);
        // The refresh interval key also updates enablement; the battery interval starts the
        // battery service; any other key starts the weather service.
        if ("pref_weather_refresh_interval".equals(key)) {
            this.updateWeatherPreferenceState(key);
        } else if (!"pref_battery_refresh_interval".equals(key)) { // Other weather settings were changed
            Intent dataUpdateIntent = new Intent(this, IntentServiceForWeatherData.class);
            dataUpdateIntent.putExtra("turnOnScreen", true);
            startService(dataUpdateIntent);
        } else {
            Intent batteryUpdateIntent = new Intent(this, IntentServiceForBatteryData.class);
            batteryUpdateIntent.putExtra("turnOnScreen", true);
            startService(batteryUpdateIntent);
        }

    }

    private void updateWeatherPreferenceState(String key, boolean startService) {
        // The key must name a ListPreference whose value is an integer string, or the cast or
        // parse throws.
        ListPreference refreshPref = (ListPreference) this.findPreference(key);
        // An interval of -1 turns weather off and disables the weather settings that depend on it.
        boolean isEnabled = Integer.parseInt(refreshPref.getValue()) != -1;

        this.findPreference("pref_weather_units").setEnabled(isEnabled);
        this.findPreference("pref_weather_units").setEnabled(isEnabled);
        this.findPreference("pref_weather_location").setEnabled(isEnabled);
        this.findPreference("pref_weather_use_only_network").setEnabled(isEnabled);
        this.findPreference("pref_weather_api").setEnabled(isEnabled);
        this.findPreference("pref_weather_icon_theme").setEnabled(isEnabled);

        // Start data update service if requested
        if (startService) {
            // Skipped on the initial call from onResume, so opening the screen does not fetch
            // weather.
            Intent dataUpdateIntent = new Intent(this, IntentServiceForWeatherData.class);
            dataUpdateIntent.putExtra("turnOnScreen", true);
            this.startService(dataUpdateIntent);
        }
    }

    /**
     * Calls updateWeatherPreferenceState(String, boolean) with startService = true
     *
     * @param key Key of the shared preference
     */
    private void updateWeatherPreferenceState(String key) {
        // Used for user changes, where a new interval should also trigger a fetch.
        this.updateWeatherPreferenceState(key, true);
    }
}
