/*
 * Stand-in for the weather services the weather clients call: Yahoo Weather's public YQL endpoint
 * and OpenWeatherMap's current weather endpoint, which are not reachable here. A local HTTP server
 * on 127.0.0.1 answers in each service's JSON format (only the fields the clients read) from a
 * small data file, for the place or coordinates and the units asked.
 */
package com.galrira.fofoclockstyler.weatherstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherStubServer {

    public static final String YAHOO_PATH = "/v1/public/yql";
    public static final String OPENWEATHERMAP_PATH = "/data/2.5/weather";
    /** The data file, relative to the project folder. */
    public static final File DATA_FILE = new File("stubs/com/galrira/fofoclockstyler/weatherstub/weather-data.json");

    private static final Pattern YQL_PLACE = Pattern.compile("text=\"([^\"]*)\"");
    private static final Pattern YQL_UNITS = Pattern.compile("u='([cf])'");
    private static final Pattern COORDINATES = Pattern.compile("\\(\\s*(-?[0-9.]+)\\s*,\\s*(-?[0-9.]+)\\s*\\)");

    private final HttpServer mServer;
    private final JsonArray mPlaces;

    private WeatherStubServer(HttpServer server, JsonArray places) {
        mServer = server;
        mPlaces = places;
    }

    /**
     * Starts the server on a free port of 127.0.0.1, answering from the given data file.
     */
    public static WeatherStubServer start(File dataFile) throws IOException {
        JsonArray places = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("places");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final WeatherStubServer stub = new WeatherStubServer(server, places);
        server.createContext(YAHOO_PATH, exchange -> stub.answerYahoo(exchange));
        server.createContext(OPENWEATHERMAP_PATH, exchange -> stub.answerOpenWeatherMap(exchange));
        server.start();
        return stub;
    }

    public String getYahooUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + YAHOO_PATH;
    }

    public String getOpenWeatherMapUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + OPENWEATHERMAP_PATH;
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * q = a YQL query naming the place as geo.places text (a name or "(lat,lon)") and the units
     * as u='c' or u='f'. An unknown place gives a query with no results, as Yahoo did.
     */
    private void answerYahoo(HttpExchange exchange) throws IOException {
        String query = queryParameters(exchange).getOrDefault("q", "");
        Matcher placeMatcher = YQL_PLACE.matcher(query);
        Matcher unitsMatcher = YQL_UNITS.matcher(query);
        JsonObject place = placeMatcher.find() ? findPlace(placeMatcher.group(1)) : null;
        boolean fahrenheit = unitsMatcher.find() && unitsMatcher.group(1).equals("f");

        JsonObject answerQuery = new JsonObject();
        if (place == null) {
            answerQuery.add("results", JsonNull.INSTANCE);
        } else {
            double celsius = place.get("celsius").getAsDouble();
            JsonObject condition = new JsonObject();
            // Yahoo gave both as strings of whole numbers.
            condition.addProperty("code", String.valueOf(place.get("yahooCode").getAsInt()));
            condition.addProperty("temp", String.valueOf(Math.round(fahrenheit ? celsius * 9 / 5 + 32 : celsius)));
            JsonObject item = new JsonObject();
            item.add("condition", condition);
            JsonObject channel = new JsonObject();
            channel.add("item", item);
            JsonObject results = new JsonObject();
            results.add("channel", channel);
            answerQuery.add("results", results);
        }
        JsonObject answer = new JsonObject();
        answer.add("query", answerQuery);
        send(exchange, 200, answer);
    }

    /**
     * q = a place name ("London" or "London,uk"), or lat and lon; units = metric or imperial;
     * appid = the key, which must not be empty.
     */
    private void answerOpenWeatherMap(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = queryParameters(exchange);
        if (parameters.getOrDefault("appid", "").isEmpty()) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Invalid API key.");
            send(exchange, 401, error);
            return;
        }
        JsonObject place = parameters.containsKey("q") ? findPlace(parameters.get("q"))
                : findPlace("(" + parameters.get("lat") + "," + parameters.get("lon") + ")");
        if (place == null) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "city not found");
            send(exchange, 404, error);
            return;
        }

        double celsius = place.get("celsius").getAsDouble();
        double temperature = "imperial".equals(parameters.get("units")) ? celsius * 9 / 5 + 32 : celsius;
        JsonObject weather = new JsonObject();
        weather.addProperty("id", place.get("openWeatherMapId").getAsInt());
        weather.addProperty("icon", place.get("openWeatherMapIcon").getAsString());
        JsonArray weatherArray = new JsonArray();
        weatherArray.add(weather);
        JsonObject main = new JsonObject();
        main.addProperty("temp", Math.round(temperature * 100) / 100.0);
        JsonObject answer = new JsonObject();
        answer.add("weather", weatherArray);
        answer.add("main", main);
        send(exchange, 200, answer);
    }

    /**
     * "(lat,lon)" finds the nearest place; a name finds the place of that name (case ignored, and
     * anything after a comma, such as a country, ignored); null when no place has that name.
     */
    private JsonObject findPlace(String text) {
        Matcher coordinates = COORDINATES.matcher(text);
        if (coordinates.matches()) {
            double latitude = Double.parseDouble(coordinates.group(1));
            double longitude = Double.parseDouble(coordinates.group(2));
            JsonObject nearest = null;
            double nearestDistance = Double.MAX_VALUE;
            for (JsonElement element : mPlaces) {
                JsonObject place = element.getAsJsonObject();
                double dLat = place.get("latitude").getAsDouble() - latitude;
                double dLon = place.get("longitude").getAsDouble() - longitude;
                if (dLat * dLat + dLon * dLon < nearestDistance) {
                    nearestDistance = dLat * dLat + dLon * dLon;
                    nearest = place;
                }
            }
            return nearest;
        }
        String name = text.split(",")[0].trim();
        for (JsonElement element : mPlaces) {
            if (element.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, String> queryParameters(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> parameters = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return parameters;
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
