package com.galrira.fofoclockstyler.weather;

/**
 * What a weather API client is asked for: a place typed by the user, or the coordinates of the
 * last known location when no place is set, and the temperature units ("c" or "f").
 */
public class LocationInfo {

    private final String mPlace;
    private final double mLatitude;
    private final double mLongitude;
    private final String mUnits;

    public LocationInfo(String place, double latitude, double longitude, String units) {
        mPlace = place;
        mLatitude = latitude;
        mLongitude = longitude;
        mUnits = units;
    }

    /**
     * The typed place, or null when the coordinates are to be used.
     */
    public String getPlace() {
        return mPlace;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * @return True for Fahrenheit ("f"), false for Celsius
     */
    public boolean isFahrenheit() {
        return "f".equals(mUnits);
    }
}
