package com.galrira.fofoclockstyler.weather;

/**
 * The current weather as a client reads it: the condition as a Yahoo condition code (the codes
 * the icon themes map) and the temperature in the units that were asked for.
 */
public class BetterWeatherData {

    /**
     * Yahoo's code for "not available"
     */
    public static final int CONDITION_NOT_AVAILABLE = 3200;

    private final int mConditionCode;
    private final double mTemperature;

    public BetterWeatherData(int conditionCode, double temperature) {
        mConditionCode = conditionCode;
        mTemperature = temperature;
    }

    public int getConditionCode() {
        return mConditionCode;
    }

    /**
     * @return The temperature as the watch shows it, e.g. "23°"
     */
    public String getTemperatureText() {
        return Math.round(mTemperature) + "\u00B0";
    }
}
