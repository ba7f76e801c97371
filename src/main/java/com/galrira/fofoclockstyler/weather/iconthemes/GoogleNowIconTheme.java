package com.galrira.fofoclockstyler.weather.iconthemes;

/**
 * GoogleNow icons; each name is an image in assets/drawable (name + ".png").
 */
public class GoogleNowIconTheme implements IIconTheme {

    /**
     * Icon for each Yahoo condition code, indexed by the code (0 to 47).
     */
    private static final String[] ICONS = {
            "googlenow_tornado",      // 0 tornado
            "googlenow_tornado",      // 1 tropical storm
            "googlenow_tornado",      // 2 hurricane
            "googlenow_thunder",      // 3 severe thunderstorms
            "googlenow_thunder",      // 4 thunderstorms
            "googlenow_sleet",        // 5 mixed rain and snow
            "googlenow_sleet",        // 6 mixed rain and sleet
            "googlenow_sleet",        // 7 mixed snow and sleet
            "googlenow_drizzle",      // 8 freezing drizzle
            "googlenow_drizzle",      // 9 drizzle
            "googlenow_sleet",        // 10 freezing rain
            "googlenow_rain",         // 11 showers
            "googlenow_rain",         // 12 showers
            "googlenow_snow",         // 13 snow flurries
            "googlenow_snow",         // 14 light snow showers
            "googlenow_snow",         // 15 blowing snow
            "googlenow_snow",         // 16 snow
            "googlenow_hail",         // 17 hail
            "googlenow_sleet",        // 18 sleet
            "googlenow_haze",         // 19 dust
            "googlenow_fog",          // 20 foggy
            "googlenow_haze",         // 21 haze
            "googlenow_haze",         // 22 smoky
            "googlenow_wind",         // 23 blustery
            "googlenow_wind",         // 24 windy
            "googlenow_cold",         // 25 cold
            "googlenow_cloud",        // 26 cloudy
            "googlenow_cloud_night",  // 27 mostly cloudy (night)
            "googlenow_cloud_day",    // 28 mostly cloudy (day)
            "googlenow_cloud_night",  // 29 partly cloudy (night)
            "googlenow_cloud_day",    // 30 partly cloudy (day)
            "googlenow_moon",         // 31 clear (night)
            "googlenow_sun",          // 32 sunny
            "googlenow_moon",         // 33 fair (night)
            "googlenow_sun",          // 34 fair (day)
            "googlenow_hail",         // 35 mixed rain and hail
            "googlenow_hot",          // 36 hot
            "googlenow_thunder",      // 37 isolated thunderstorms
            "googlenow_thunder",      // 38 scattered thunderstorms
            "googlenow_thunder",      // 39 scattered thunderstorms
            "googlenow_drizzle",      // 40 scattered showers
            "googlenow_snow",         // 41 heavy snow
            "googlenow_snow",         // 42 scattered snow showers
            "googlenow_snow",         // 43 heavy snow
            "googlenow_cloud_day",    // 44 partly cloudy
            "googlenow_thunder",      // 45 thundershowers
            "googlenow_snow",         // 46 snow showers
            "googlenow_thunder",      // 47 isolated thundershowers
    };

    /**
     * Any other code (3200 = not available) gets the "not available" icon.
     */
    private static final String ICON_NOT_AVAILABLE = "googlenow_na";

    @Override
    public String getConditionIcon(int conditionCode) {
        if (conditionCode >= 0 && conditionCode < ICONS.length) {
            return ICONS[conditionCode];
        }
        return ICON_NOT_AVAILABLE;
    }
}
