package com.galrira.fofoclockstyler.weather.weatherapi;

import com.galrira.fofoclockstyler.weather.BetterWeatherData;
import com.galrira.fofoclockstyler.weather.LocationInfo;

import java.io.IOException;

/**
 * An interface to all weather APIs to implement
 */
public interface IWeatherAPI {

    /**
     * Fetches the data for a location
     */
    BetterWeatherData getWeatherDataForLocation(LocationInfo locationInfo) throws IOException;
}
