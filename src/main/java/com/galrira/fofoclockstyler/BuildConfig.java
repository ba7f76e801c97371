package com.galrira.fofoclockstyler;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.galrira.fofoclockstyler";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "google";
    public static final int VERSION_CODE = 13;
    public static final String VERSION_NAME = "3.0.3";
    public static final String GOOGLE = "google";
    public static final String SAMSUNG = "samsung";
    public static final String PATH_COMMAND_FROM_WEAR = "/commandFromWear";
    public static final String PATH_COMMAND_FROM_PHONE = "/commandFromPhone";
    public static final String PATH_BLOCK = "/blockData";
    public static final String PATH_BATTERY_DATA = "/batteryData";
    public static final String PATH_WEATHER_DATA = "/weatherData";
    public static final String PATH_RESTART_ETC_DATA_ALARM = "/alarmEtcData";
    public static final String PATH_CLOCK_VOICE = "/clockvoice";
    public static final String COMMAND_READY = "ready";
    public static final String COMMAND_CLOCK_VOICE = "clockvoice";
    public static final String COMMAND_CLOCK10_VOICE = "clock10voice";
    public static final String COMMAND_GET_MODEL = "getWearModel";
    public static final String FIELD_SAY_TIME = "sayTime";
    public static final String FIELD_SAY_CLOCK10 = "sayClock10";
    public static final String FIELD_TURN_ON_SCREEN = "turnOnScreen";
    public static final String FIELD_BATTERY_LEVEL = "batteryLevel";
    public static final String FIELD_WEATHER_ICON_NAME = "weatherIconNamel";
    public static final String FIELD_WEATHER_TEMP = "weatherTemp";
    public static final String FIELD_BLOCK_SIZE = "jsonStringSize";
    public static final String FIELD_BLOCK = "jsonString";
    public static final String FIELD_WAV_FILE = "wav";
    public static final String FIELD_WAV_NAME = "wavfilename";
    public static final String FIELD_WAV_LENGTH = "wavfilesize";
    public static final String GOOGLE_CAPABILITIES_NAME = "fofoclock";
}
