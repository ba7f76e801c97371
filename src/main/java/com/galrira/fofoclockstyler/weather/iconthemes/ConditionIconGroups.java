package com.galrira.fofoclockstyler.weather.iconthemes;

/**
 * The icon group of each Yahoo condition code, shared by the icon themes: a theme's icon for a
 * code is the theme's name, "_" and the group, an image in assets/drawable (name + ".png").
 */
final class ConditionIconGroups {

    /**
     * Icon group for each Yahoo condition code, indexed by the code (0 to 47).
     */
    private static final String[] GROUPS = {
            "tornado",      // 0 tornado
            "tornado",      // 1 tropical storm
            "tornado",      // 2 hurricane
            "thunder",      // 3 severe thunderstorms
            "thunder",      // 4 thunderstorms
            "sleet",        // 5 mixed rain and snow
            "sleet",        // 6 mixed rain and sleet
            "sleet",        // 7 mixed snow and sleet
            "drizzle",      // 8 freezing drizzle
            "drizzle",      // 9 drizzle
            "sleet",        // 10 freezing rain
            "rain",         // 11 showers
            "rain",         // 12 showers
            "snow",         // 13 snow flurries
            "snow",         // 14 light snow showers
            "snow",         // 15 blowing snow
            "snow",         // 16 snow
            "hail",         // 17 hail
            "sleet",        // 18 sleet
            "haze",         // 19 dust
            "fog",          // 20 foggy
            "haze",         // 21 haze
            "haze",         // 22 smoky
            "wind",         // 23 blustery
            "wind",         // 24 windy
            "cold",         // 25 cold
            "cloud",        // 26 cloudy
            "cloud_night",  // 27 mostly cloudy (night)
            "cloud_day",    // 28 mostly cloudy (day)
            "cloud_night",  // 29 partly cloudy (night)
            "cloud_day",    // 30 partly cloudy (day)
            "moon",         // 31 clear (night)
            "sun",          // 32 sunny
            "moon",         // 33 fair (night)
            "sun",          // 34 fair (day)
            "hail",         // 35 mixed rain and hail
            "hot",          // 36 hot
            "thunder",      // 37 isolated thunderstorms
            "thunder",      // 38 scattered thunderstorms
            "thunder",      // 39 scattered thunderstorms
            "drizzle",      // 40 scattered showers
            "snow",         // 41 heavy snow
            "snow",         // 42 scattered snow showers
            "snow",         // 43 heavy snow
            "cloud_day",    // 44 partly cloudy
            "thunder",      // 45 thundershowers
            "snow",         // 46 snow showers
            "thunder",      // 47 isolated thundershowers
    };

    /**
     * Any other code (3200 = not available) gets the "not available" group.
     */
    private static final String GROUP_NOT_AVAILABLE = "na";

    private ConditionIconGroups() {
    }

    /**
     * @return The icon name of the theme for the code, e.g. "climacons_cloud_day" for 30
     */
    static String getIconName(String theme, int conditionCode) {
        if (conditionCode >= 0 && conditionCode < GROUPS.length) {
            return theme + "_" + GROUPS[conditionCode];
        }
        return theme + "_" + GROUP_NOT_AVAILABLE;
    }
}
