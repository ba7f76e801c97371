package com.galrira.fofoclockstyler.weather.iconthemes;

/**
 * Weathercons icons; each name is an image in assets/drawable (name + ".png").
 */
public class WeatherconsIconTheme implements IIconTheme {

    @Override
    public String getConditionIcon(int conditionCode) {
        return ConditionIconGroups.getIconName("weathercons", conditionCode);
    }
}
