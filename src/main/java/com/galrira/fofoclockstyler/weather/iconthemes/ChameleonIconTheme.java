package com.galrira.fofoclockstyler.weather.iconthemes;

/**
 * Chameleon icons; each name is an image in assets/drawable (name + ".png").
 */
public class ChameleonIconTheme implements IIconTheme {

    @Override
    public String getConditionIcon(int conditionCode) {
        return ConditionIconGroups.getIconName("chameleon", conditionCode);
    }
}
