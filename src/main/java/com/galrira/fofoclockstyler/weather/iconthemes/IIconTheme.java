package com.galrira.fofoclockstyler.weather.iconthemes;

/**
 * Each theme maps a weather condition code to its own icon resource name.
 */
public interface IIconTheme {

    /**
     * Finds resource name for a given weather condition code
     * @param conditionCode Weather condition code
     * @return Returns resource name
     */
    String getConditionIcon(int conditionCode);
}
