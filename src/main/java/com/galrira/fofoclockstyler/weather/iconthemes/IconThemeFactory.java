/*
 * Maps an icon-theme setting string to a new IIconTheme instance, with any unmatched string
 * falling back to the climacons theme.
 */
package com.galrira.fofoclockstyler.weather.iconthemes;

public class IconThemeFactory {

    public static IIconTheme getIconThemeFromSetting(String iconTheme){

        // Matching is exact and case-sensitive, and switching on a null string throws
        // NullPointerException, so callers must pass a non-null setting.
        switch (iconTheme) {
            case "climacons":
                return new ClimaconsIconTheme();
            case "weathercons":
                return new WeatherconsIconTheme();
            case "chameleon":
                return new ChameleonIconTheme();
            case "googlenow":
                return new GoogleNowIconTheme();
        }

        // Default is climacons
        return new ClimaconsIconTheme();
    }
}
