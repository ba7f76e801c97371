package com.galrira.fofoclockstyler.weather.iconthemes;

/**
 * Climacons icons; each name is an image in assets/drawable (name + ".png").
 */
public class ClimaconsIconTheme implements IIconTheme {

    /**
     * Icon for each Yahoo condition code, indexed by the code (0 to 47).
     */
    private static final String[] ICONS = {
            "climacons_tornado",      // 0 tornado
            "climacons_tornado",      // 1 tropical storm
            "climacons_tornado",      // 2 hurricane
            "climacons_thunder",      // 3 severe thunderstorms
            "climacons_thunder",      // 4 thunderstorms
            "climacons_sleet",        // 5 mixed rain and snow
            "climacons_sleet",        // 6 mixed rain and sleet
            "climacons_sleet",        // 7 mixed snow and sleet
            "climacons_drizzle",      // 8 freezing drizzle
            "climacons_drizzle",      // 9 drizzle
            "climacons_sleet",        // 10 freezing rain
            "climacons_rain",         // 11 showers
            "climacons_rain",         // 12 showers
            "climacons_snow",         // 13 snow flurries
            "climacons_snow",         // 14 light snow showers
            "climacons_snow",         // 15 blowing snow
            "climacons_snow",         // 16 snow
            "climacons_hail",         // 17 hail
            "climacons_sleet",        // 18 sleet
            "climacons_haze",         // 19 dust
            "climacons_fog",          // 20 foggy
            "climacons_haze",         // 21 haze
            "climacons_haze",         // 22 smoky
            "climacons_wind",         // 23 blustery
            "climacons_wind",         // 24 windy
            "climacons_cold",         // 25 cold
            "climacons_cloud",        // 26 cloudy
            "climacons_cloud_night",  // 27 mostly cloudy (night)
            "climacons_cloud_day",    // 28 mostly cloudy (day)
            "climacons_cloud_night",  // 29 partly cloudy (night)
            "climacons_cloud_day",    // 30 partly cloudy (day)
            "climacons_moon",         // 31 clear (night)
            "climacons_sun",          // 32 sunny
            "climacons_moon",         // 33 fair (night)
            "climacons_sun",          // 34 fair (day)
            "climacons_hail",         // 35 mixed rain and hail
            "climacons_hot",          // 36 hot
            "climacons_thunder",      // 37 isolated thunderstorms
            "climacons_thunder",      // 38 scattered thunderstorms
            "climacons_thunder",      // 39 scattered thunderstorms
            "climacons_drizzle",      // 40 scattered showers
            "climacons_snow",         // 41 heavy snow
            "climacons_snow",         // 42 scattered snow showers
            "climacons_snow",         // 43 heavy snow
            "climacons_cloud_day",    // 44 partly cloudy
            "climacons_thunder",      // 45 thundershowers
            "climacons_snow",         // 46 snow showers
            "climacons_thunder",      // 47 isolated thundershowers
    };

    /**
     * Any other code (3200 = not available) gets the "not available" icon.
     */
    private static final String ICON_NOT_AVAILABLE = "climacons_na";

    @Override
    public String getConditionIcon(int conditionCode) {
        if (conditionCode >= 0 && conditionCode < ICONS.length) {
            return ICONS[conditionCode];
        }
        return ICON_NOT_AVAILABLE;
    }
}
