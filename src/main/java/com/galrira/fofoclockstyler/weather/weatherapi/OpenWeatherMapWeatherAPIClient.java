package com.galrira.fofoclockstyler.weather.weatherapi;

import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.weather.BetterWeatherData;
import com.galrira.fofoclockstyler.weather.LocationInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Current weather from OpenWeatherMap; its condition ids are turned into the Yahoo condition codes
 * the icon themes map. The service needs the user's own API key: none is shipped.
 */
public class OpenWeatherMapWeatherAPIClient implements IWeatherAPI {

    private static final String TAG = LogUtil.makeLogTag(OpenWeatherMapWeatherAPIClient.class);

    /**
     * System property holding the current weather address; runs and tests point it at a local
     * stand-in.
     */
    public static final String BASE_URL_PROPERTY = "fofoclock.weather.openweathermap.url";
    public static final String DEFAULT_BASE_URL = "https://api.openweathermap.org/data/2.5/weather";
    /**
     * System property holding the OpenWeatherMap API key, empty by default.
     */
    public static final String API_KEY_PROPERTY = "fofoclock.weather.openweathermap.key";

    @Override
    public BetterWeatherData getWeatherDataForLocation(LocationInfo locationInfo) throws IOException {
        String where = locationInfo.getPlace() != null
                ? "q=" + URLEncoder.encode(locationInfo.getPlace(), "UTF-8")
                : "lat=" + locationInfo.getLatitude() + "&lon=" + locationInfo.getLongitude();
        String address = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + "?" + where
                + "&units=" + (locationInfo.isFahrenheit() ? "imperial" : "metric")
                + "&appid=" + URLEncoder.encode(System.getProperty(API_KEY_PROPERTY, ""), "UTF-8");
        LogUtil.LOGD(TAG, "getWeatherDataForLocation(): " + where);

        // An unknown place (404) or a missing key (401) throws from the GET.
        JSONObject answer = WeatherHttp.getJson(address);
        try {
            JSONObject weather = answer.getJSONArray("weather").getJSONObject(0);
            // The icon name ends with 'n' at night, e.g. "01n".
            boolean night = weather.getString("icon").endsWith("n");
            return new BetterWeatherData(toYahooCode(weather.getInt("id"), night),
                    answer.getJSONObject("main").getDouble("temp"));
        } catch (JSONException e) {
            throw new IOException("Unexpected OpenWeatherMap answer: " + answer, e);
        }
    }

    /**
     * Maps an OpenWeatherMap condition id onto the nearest Yahoo condition code.
     */
    private static int toYahooCode(int id, boolean night) {
        switch (id) {
            case 200: case 201: case 230: case 231: case 232:
                return 45;  // thundershowers
            case 202: case 212:
                return 3;   // severe thunderstorms
            case 210:
                return 37;  // isolated thunderstorms
            case 211:
                return 4;   // thunderstorms
            case 221:
                return 38;  // scattered thunderstorms
            case 300: case 301: case 302: case 310:
                return 9;   // drizzle
            case 311: case 312: case 313: case 314: case 321:
                return 11;  // showers
            case 500:
                return 11;  // showers
            case 501: case 502: case 503: case 504:
                return 12;  // rain
            case 511:
                return 10;  // freezing rain
            case 520: case 521: case 522: case 531:
                return 40;  // scattered showers
            case 600:
                return 14;  // light snow showers
            case 601:
                return 16;  // snow
            case 602:
                return 41;  // heavy snow
            case 611: case 612: case 613:
                return 18;  // sleet
            case 615: case 616:
                return 5;   // mixed rain and snow
            case 620: case 621:
                return 46;  // snow showers
            case 622:
                return 43;  // heavy snow
            case 701: case 741:
                return 20;  // foggy
            case 711: case 762:
                return 22;  // smoky
            case 721:
                return 21;  // haze
            case 731: case 751: case 761:
                return 19;  // dust
            case 771:
                return 23;  // blustery
            case 781:
                return 0;   // tornado
            case 800:
                return night ? 31 : 32;  // clear night, sunny
            case 801:
                return night ? 33 : 34;  // fair
            case 802:
                return night ? 29 : 30;  // partly cloudy
            case 803:
                return night ? 27 : 28;  // mostly cloudy
            case 804:
                return 26;  // cloudy
            default:
                return BetterWeatherData.CONDITION_NOT_AVAILABLE;
        }
    }
}
