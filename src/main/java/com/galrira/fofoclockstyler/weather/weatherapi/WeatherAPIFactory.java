package com.galrira.fofoclockstyler.weather.weatherapi;

/**
 * Creates the weather API client chosen in the settings
 */
public class WeatherAPIFactory {

    /**
     * Gets the api specified by the setting
     */
    public static IWeatherAPI getWeatherAPIFromSetting(String setting){
        // A null setting throws NullPointerException here, because equals is called on it.
        if (setting.equals("yahoo_weather_api")){
            return new YahooWeatherAPIClient();
        } else if (setting.equals("openweathermap_weather_api")){
            return new OpenWeatherMapWeatherAPIClient();
        } else {
            // Any unrecognized setting value falls back to the Yahoo client.
            return new YahooWeatherAPIClient();
        }

    }
}
