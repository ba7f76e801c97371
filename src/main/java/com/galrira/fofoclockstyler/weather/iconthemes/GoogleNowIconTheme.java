package com.galrira.fofoclockstyler.weather.iconthemes;

/**
 * GoogleNow icons; each name is an image in assets/drawable (name + ".png").
 */
public class GoogleNowIconTheme implements IIconTheme {

    @Override
    public String getConditionIcon(int conditionCode) {
        return ConditionIconGroups.getIconName("googlenow", conditionCode);
    }
}
