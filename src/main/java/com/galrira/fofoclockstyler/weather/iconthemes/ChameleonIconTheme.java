package com.galrira.fofoclockstyler.weather.iconthemes;

/**
 * Chameleon icons; each name is an image in assets/drawable (name + ".png").
 */
public class ChameleonIconTheme implements IIconTheme {

    /**
     * Icon for each Yahoo condition code, indexed by the code (0 to 47).
     */
    private static final String[] ICONS = {
            "chameleon_tornado",      // 0 tornado
            "chameleon_tornado",      // 1 tropical storm
            "chameleon_tornado",      // 2 hurricane
            "chameleon_thunder",      // 3 severe thunderstorms
            "chameleon_thunder",      // 4 thunderstorms
            "chameleon_sleet",        // 5 mixed rain and snow
            "chameleon_sleet",        // 6 mixed rain and sleet
            "chameleon_sleet",        // 7 mixed snow and sleet
            "chameleon_drizzle",      // 8 freezing drizzle
            "chameleon_drizzle",      // 9 drizzle
            "chameleon_sleet",        // 10 freezing rain
            "chameleon_rain",         // 11 showers
            "chameleon_rain",         // 12 showers
            "chameleon_snow",         // 13 snow flurries
            "chameleon_snow",         // 14 light snow showers
            "chameleon_snow",         // 15 blowing snow
            "chameleon_snow",         // 16 snow
            "chameleon_hail",         // 17 hail
            "chameleon_sleet",        // 18 sleet
            "chameleon_haze",         // 19 dust
            "chameleon_fog",          // 20 foggy
            "chameleon_haze",         // 21 haze
            "chameleon_haze",         // 22 smoky
            "chameleon_wind",         // 23 blustery
            "chameleon_wind",         // 24 windy
            "chameleon_cold",         // 25 cold
            "chameleon_cloud",        // 26 cloudy
            "chameleon_cloud_night",  // 27 mostly cloudy (night)
            "chameleon_cloud_day",    // 28 mostly cloudy (day)
            "chameleon_cloud_night",  // 29 partly cloudy (night)
            "chameleon_cloud_day",    // 30 partly cloudy (day)
            "chameleon_moon",         // 31 clear (night)
            "chameleon_sun",          // 32 sunny
            "chameleon_moon",         // 33 fair (night)
            "chameleon_sun",          // 34 fair (day)
            "chameleon_hail",         // 35 mixed rain and hail
            "chameleon_hot",          // 36 hot
            "chameleon_thunder",      // 37 isolated thunderstorms
            "chameleon_thunder",      // 38 scattered thunderstorms
            "chameleon_thunder",      // 39 scattered thunderstorms
            "chameleon_drizzle",      // 40 scattered showers
            "chameleon_snow",         // 41 heavy snow
            "chameleon_snow",         // 42 scattered snow showers
            "chameleon_snow",         // 43 heavy snow
            "chameleon_cloud_day",    // 44 partly cloudy
            "chameleon_thunder",      // 45 thundershowers
            "chameleon_snow",         // 46 snow showers
            "chameleon_thunder",      // 47 isolated thundershowers
    };

    /**
     * Any other code (3200 = not available) gets the "not available" icon.
     */
    private static final String ICON_NOT_AVAILABLE = "chameleon_na";

    @Override
    public String getConditionIcon(int conditionCode) {
        if (conditionCode >= 0 && conditionCode < ICONS.length) {
            return ICONS[conditionCode];
        }
        return ICON_NOT_AVAILABLE;
    }
}
