package com.galrira.fofoclockstyler.weather.iconthemes;

/**
 * Weathercons icons; each name is an image in assets/drawable (name + ".png").
 */
public class WeatherconsIconTheme implements IIconTheme {

    /**
     * Icon for each Yahoo condition code, indexed by the code (0 to 47).
     */
    private static final String[] ICONS = {
            "weathercons_tornado",    // 0 tornado
            "weathercons_tornado",    // 1 tropical storm
            "weathercons_tornado",    // 2 hurricane
            "weathercons_thunder",    // 3 severe thunderstorms
            "weathercons_thunder",    // 4 thunderstorms
            "weathercons_sleet",      // 5 mixed rain and snow
            "weathercons_sleet",      // 6 mixed rain and sleet
            "weathercons_sleet",      // 7 mixed snow and sleet
            "weathercons_drizzle",    // 8 freezing drizzle
            "weathercons_drizzle",    // 9 drizzle
            "weathercons_sleet",      // 10 freezing rain
            "weathercons_rain",       // 11 showers
            "weathercons_rain",       // 12 showers
            "weathercons_snow",       // 13 snow flurries
            "weathercons_snow",       // 14 light snow showers
            "weathercons_snow",       // 15 blowing snow
            "weathercons_snow",       // 16 snow
            "weathercons_hail",       // 17 hail
            "weathercons_sleet",      // 18 sleet
            "weathercons_haze",       // 19 dust
            "weathercons_fog",        // 20 foggy
            "weathercons_haze",       // 21 haze
            "weathercons_haze",       // 22 smoky
            "weathercons_wind",       // 23 blustery
            "weathercons_wind",       // 24 windy
            "weathercons_cold",       // 25 cold
            "weathercons_cloud",      // 26 cloudy
            "weathercons_cloud_night", // 27 mostly cloudy (night)
            "weathercons_cloud_day",  // 28 mostly cloudy (day)
            "weathercons_cloud_night", // 29 partly cloudy (night)
            "weathercons_cloud_day",  // 30 partly cloudy (day)
            "weathercons_moon",       // 31 clear (night)
            "weathercons_sun",        // 32 sunny
            "weathercons_moon",       // 33 fair (night)
            "weathercons_sun",        // 34 fair (day)
            "weathercons_hail",       // 35 mixed rain and hail
            "weathercons_hot",        // 36 hot
            "weathercons_thunder",    // 37 isolated thunderstorms
            "weathercons_thunder",    // 38 scattered thunderstorms
            "weathercons_thunder",    // 39 scattered thunderstorms
            "weathercons_drizzle",    // 40 scattered showers
            "weathercons_snow",       // 41 heavy snow
            "weathercons_snow",       // 42 scattered snow showers
            "weathercons_snow",       // 43 heavy snow
            "weathercons_cloud_day",  // 44 partly cloudy
            "weathercons_thunder",    // 45 thundershowers
            "weathercons_snow",       // 46 snow showers
            "weathercons_thunder",    // 47 isolated thundershowers
    };

    /**
     * Any other code (3200 = not available) gets the "not available" icon.
     */
    private static final String ICON_NOT_AVAILABLE = "weathercons_na";

    @Override
    public String getConditionIcon(int conditionCode) {
        if (conditionCode >= 0 && conditionCode < ICONS.length) {
            return ICONS[conditionCode];
        }
        return ICON_NOT_AVAILABLE;
    }
}
