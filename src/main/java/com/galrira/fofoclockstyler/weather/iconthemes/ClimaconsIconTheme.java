package com.galrira.fofoclockstyler.weather.iconthemes;

/**
 * Climacons icons; each name is an image in assets/drawable (name + ".png").
 */
public class ClimaconsIconTheme implements IIconTheme {

    @Override
    public String getConditionIcon(int conditionCode) {
        return ConditionIconGroups.getIconName("climacons", conditionCode);
    }
}
