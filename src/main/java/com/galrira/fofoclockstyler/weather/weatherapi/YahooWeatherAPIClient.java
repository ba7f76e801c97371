package com.galrira.fofoclockstyler.weather.weatherapi;

import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.weather.BetterWeatherData;
import com.galrira.fofoclockstyler.weather.LocationInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Current weather from Yahoo Weather through a public YQL query (no key). Its condition codes are
 * the ones the icon themes map.
 */
public class YahooWeatherAPIClient implements IWeatherAPI {

    private static final String TAG = LogUtil.makeLogTag(YahooWeatherAPIClient.class);

    /**
     * System property holding the YQL address; runs and tests point it at a local stand-in.
     */
    public static final String BASE_URL_PROPERTY = "fofoclock.weather.yahoo.url";
    public static final String DEFAULT_BASE_URL = "https://query.yahooapis.com/v1/public/yql";

    @Override
    public BetterWeatherData getWeatherDataForLocation(LocationInfo locationInfo) throws IOException {
        // geo.places takes a place name, or "(latitude,longitude)" for coordinates.
        String place = locationInfo.getPlace() != null ? locationInfo.getPlace()
                : "(" + locationInfo.getLatitude() + "," + locationInfo.getLongitude() + ")";
        String query = "select item.condition from weather.forecast where woeid in "
                + "(select woeid from geo.places(1) where text=\"" + place + "\") and u='"
                + (locationInfo.isFahrenheit() ? "f" : "c") + "'";
        String address = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL)
                + "?q=" + URLEncoder.encode(query, "UTF-8") + "&format=json";
        LogUtil.LOGD(TAG, "getWeatherDataForLocation(): " + query);

        JSONObject answer = WeatherHttp.getJson(address);
        try {
            // An unknown place gives a query with no results.
            JSONObject results = answer.getJSONObject("query").optJSONObject("results");
            if (results == null) {
                throw new IOException("No Yahoo weather for " + place);
            }
            JSONObject condition = results.getJSONObject("channel").getJSONObject("item")
                    .getJSONObject("condition");
            return new BetterWeatherData(condition.getInt("code"), condition.getDouble("temp"));
        } catch (JSONException e) {
            throw new IOException("Unexpected Yahoo answer: " + answer, e);
        }
    }
}
