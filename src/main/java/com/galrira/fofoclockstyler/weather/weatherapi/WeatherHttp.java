package com.galrira.fofoclockstyler.weather.weatherapi;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HTTP GET both weather API clients make: the answer is read as a JSON object.
 */
class WeatherHttp {

    private static final int TIMEOUT_MS = 15000;

    /**
     * An answer that is not 2xx (unknown place, bad key) throws from getInputStream(), and a body
     * that is not JSON throws too; both as IOException.
     */
    static JSONObject getJson(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (JSONException e) {
            throw new IOException("Not a JSON answer from " + address, e);
        } finally {
            connection.disconnect();
        }
    }
}
