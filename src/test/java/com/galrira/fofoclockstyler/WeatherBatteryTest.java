/*
 * Drives the weather and battery features end to end under Robolectric: the settings screen opened
 * from the main menu, the two intent services that read settings, location and battery and hand
 * their results to FoFoClockService, and the watch face that draws them. setUp starts a local
 * weather server and names it in both API clients' base-URL properties; tearDown clears those
 * properties along with the face's static ambient icon. Each service test creates FoFoClockService
 * and WearListenerService and runs an intent service by hand with runIntentService. It then
 * delivers the intent that service sent back into FoFoClockService and samples the face's surface
 * bitmap over idled time. Because the intent services work on their own thread, the helpers poll
 * the application's started-service list rather than reading it once.
 */
package com.galrira.fofoclockstyler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.galrira.fofoclockstyler.service.FoFoClockService;
import com.galrira.fofoclockstyler.weather.IntentServiceForBatteryData;
import com.galrira.fofoclockstyler.weather.IntentServiceForWeatherData;
import com.galrira.fofoclockstyler.weather.iconthemes.IconThemeFactory;
import com.galrira.fofoclockstyler.weather.settings.WeatherBatterySettingsActivity;
import com.galrira.fofoclockstyler.weather.weatherapi.OpenWeatherMapWeatherAPIClient;
import com.galrira.fofoclockstyler.weather.weatherapi.YahooWeatherAPIClient;
import com.galrira.fofoclockstyler.weatherstub.WeatherStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * The "Weather & battery" settings screen, the two services that send the phone's
 * weather and battery to the watch on their alarms, and the face's weather and battery cells.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherBatteryTest {

    /**
     * Robolectric's application; its shadow records the service starts that the tests count and
     * inspect.
     */
    private Application mApp;
    /**
     * Default shared preferences, the same store the settings screen writes; tests seed settings
     * here before running services.
     */
    private SharedPreferences mPrefs;
    private WeatherStubServer mStub;

    @Before
    public void setUp() throws IOException {
        mApp = RuntimeEnvironment.getApplication();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        // The temperatures and icons the tests expect depend on what this server answers from
        // DATA_FILE.
        mStub = WeatherStubServer.start(WeatherStubServer.DATA_FILE);
        System.setProperty(YahooWeatherAPIClient.BASE_URL_PROPERTY, mStub.getYahooUrl());
        System.setProperty(OpenWeatherMapWeatherAPIClient.BASE_URL_PROPERTY, mStub.getOpenWeatherMapUrl());
    }

    @After
    public void tearDown() {
        // The face keeps its ambient icon in a static field, which outlives this test's face.
        FoFoClockFaceService.mWeatherBWIcon = null;
        mStub.stop();
        System.clearProperty(YahooWeatherAPIClient.BASE_URL_PROPERTY);
        System.clearProperty(OpenWeatherMapWeatherAPIClient.BASE_URL_PROPERTY);
        // The key is cleared here as well, because the client test sets it and a failed assertion
        // there would skip its own clearing.
        System.clearProperty(OpenWeatherMapWeatherAPIClient.API_KEY_PROPERTY);
    }

    @Test
    public void settingsScreenFromTheMenuShowsValuesAndStartsTheServices() {
        // setup() takes the activity through create, start and resume so its options menu can be
        // clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_weather);
        // The menu only requests the activity; the settings screen is then built from that very
        // intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WeatherBatterySettingsActivity.class.getName(), opened.getComponent().getClassName());
        WeatherBatterySettingsActivity settings =
                Robolectric.buildActivity(WeatherBatterySettingsActivity.class, opened).setup().get();

        // Preferences are fresh, so these are the defaults; the one hour and fifteen minutes match
        // the 60- and 15-minute alarm intervals asserted in the service tests.
        assertEquals("Celsius (°C)", summary(settings, "pref_weather_units"));
        assertEquals("Climacons", summary(settings, "pref_weather_icon_theme"));
        assertEquals("Yahoo Weather", summary(settings, "pref_weather_api"));
        assertEquals("1 hour", summary(settings, "pref_weather_refresh_interval"));
        assertEquals("15 minutes", summary(settings, "pref_battery_refresh_interval"));
        // Each later change must add exactly one started service; mark is the index where the next
        // one lands, advanced by the post-increment after each check.
        int mark = shadowOf(mApp).getAllStartedServices().size();

        // A place typed in the location dialog.
        clickPreference(settings, "pref_weather_location");
        ((EditTextPreference) settings.findPreference("pref_weather_location")).getEditText().setText("London");
        // The positive button stores the typed text; idling lets the change listener run before
        // the summary and the store are read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FaceHost.idle(100);
        assertEquals("London", summary(settings, "pref_weather_location"));
        assertEquals("London", mPrefs.getString("pref_weather_location", null));
        // A location change restarts the weather service with the turn-on-screen flag set.
        assertStartedWithTurnOnScreen(mark++, IntentServiceForWeatherData.class);

        // Picking goes through the list dialog itself, so the change listener fires as it would
        // for a tap.
        pickListEntry(settings, "pref_weather_icon_theme", 2);
        assertEquals("Chameleon", summary(settings, "pref_weather_icon_theme"));
        assertEquals("chameleon", mPrefs.getString("pref_weather_icon_theme", null));
        assertStartedWithTurnOnScreen(mark++, IntentServiceForWeatherData.class);

        // A battery interval change starts the battery service, not the weather one.
        pickListEntry(settings, "pref_battery_refresh_interval", 1);
        assertEquals("5 minutes", summary(settings, "pref_battery_refresh_interval"));
        assertStartedWithTurnOnScreen(mark++, IntentServiceForBatteryData.class);

        // Off: the weather settings are disabled, the battery one is not, and the weather service
        // runs to clear the watch.
        assertTrue(settings.findPreference("pref_weather_api").isEnabled());
        // Index 0 of the weather interval list is the Off entry.
        pickListEntry(settings, "pref_weather_refresh_interval", 0);
        assertEquals("Off", summary(settings, "pref_weather_refresh_interval"));
        for (String key : new String[] {"pref_weather_units", "pref_weather_location",
                "pref_weather_use_only_network", "pref_weather_api", "pref_weather_icon_theme"}) {
            assertFalse(key, settings.findPreference(key).isEnabled());
        }
        assertTrue(settings.findPreference("pref_battery_refresh_interval").isEnabled());
        // Turning weather off still starts the weather service; mark is not advanced because this
        // is the last start checked.
        assertStartedWithTurnOnScreen(mark, IntentServiceForWeatherData.class);

        // Opened again while off: disabled from the start.
        WeatherBatterySettingsActivity again =
                Robolectric.buildActivity(WeatherBatterySettingsActivity.class).setup().get();
        // This screen is built from stored preferences alone while the interval is off, so the
        // disabled state is applied at creation and not only on a change.
        assertFalse(again.findPreference("pref_weather_icon_theme").isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void weatherFromTheStandInAlternatesInTheFaceCellAndAmbientShowsTheWhiteIcon() throws Exception {
        // The place is stored before the services are created so the first weather request asks
        // for Tokyo.
        mPrefs.edit().putString("pref_weather_location", "Tokyo").commit();
        ServiceController<FoFoClockService> phone = Robolectric.buildService(FoFoClockService.class).create();
        Robolectric.buildService(WearListenerService.class).create();
        FaceHost face = new FaceHost(320, false);

        // The watch says hello; the phone starts the weather service, which the host creates.
        Intent send = runIntentService(awaitStarted(0, IntentServiceForWeatherData.class, null),
                FoFoClockService.ACTION_SEND_WEATHER);
        // The weather service reports to FoFoClockService with an ACTION_SEND_WEATHER intent whose
        // extras hold the temperature text with a degree sign and the theme's icon name.
        assertEquals("23\u00B0", send.getStringExtra(BuildConfig.FIELD_WEATHER_TEMP));
        assertEquals("climacons_cloud_day", send.getStringExtra(BuildConfig.FIELD_WEATHER_ICON_NAME));
        // The default one-hour interval gives a repeating alarm of 60 minutes, 3,600,000 ms.
        assertAlarm(IntentServiceForWeatherData.class, 60);

        // Delivering that intent to FoFoClockService is what carries the weather on to the face.
        phone.withIntent(send).startCommand(0, 2);
        // The expected icon colour is the centre pixel of the very asset the icon name points to.
        int iconColour = centre(asset("drawable/climacons_cloud_day.png"));
        // The cell alternates between icon and temperature, so four seconds of frames are watched
        // and each only has to appear once.
        boolean[] seen = watchWeatherCell(face, iconColour);
        assertTrue("icon shown", seen[0]);
        assertTrue("temperature shown", seen[1]);

        // Ambient mode draws the white icon kept in the face's static field.
        face.engine.onAmbientModeChanged(true);
        FaceHost.idle(100);
        // The point is 40% across and 40% down the cell in column 0, row 1, because gBW * 14 / 10
        // equals gBW + gBW * 4 / 10; it is the same point watchWeatherCell samples.
        assertEquals(Color.WHITE, face.engine.getSurfaceBitmap().getPixel(
                FoFoClockFaceService.mPadding + FoFoClockFaceService.gBW * 4 / 10,
                FoFoClockFaceService.mPadding + FoFoClockFaceService.gBW * 14 / 10));
        face.engine.onAmbientModeChanged(false);

        // Off: the alarm is cancelled and the cell is cleared.
        mPrefs.edit().putString("pref_weather_refresh_interval", "-1").commit();
        // The service is run directly with the interval now -1; its reply carries an empty icon
        // name and it cancels its alarm.
        send = runIntentService(new Intent(mApp, IntentServiceForWeatherData.class), FoFoClockService.ACTION_SEND_WEATHER);
        assertEquals("", send.getStringExtra(BuildConfig.FIELD_WEATHER_ICON_NAME));
        // No alarm of any service is left scheduled after the off run.
        assertTrue(alarms().isEmpty());
        // Delivering the empty result clears the cell: over four seconds neither the icon colour
        // nor more than 20 white pixels appear.
        phone.withIntent(send).startCommand(0, 3);
        seen = watchWeatherCell(face, iconColour);
        assertFalse(seen[0]);
        assertFalse(seen[1]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void phoneBatteryLevelReachesTheFaceBatteryCell() throws Exception {
        // The sticky broadcast exists before the services do, so the battery service can read it:
        // level 21 on a scale of 50 is 21 * 100 / 50 = 42 percent.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
        ServiceController<FoFoClockService> phone = Robolectric.buildService(FoFoClockService.class).create();
        Robolectric.buildService(WearListenerService.class).create();
        FaceHost face = new FaceHost(320, false);

        // As with weather, the start comes from the services created above, so the search begins
        // at index 0.
        Intent send = runIntentService(awaitStarted(0, IntentServiceForBatteryData.class, null),
                FoFoClockService.ACTION_SEND_BATTERY);
        assertEquals(42, send.getIntExtra(BuildConfig.FIELD_BATTERY_LEVEL, -1));
        // The default fifteen-minute battery interval gives a repeating alarm of 900,000 ms.
        assertAlarm(IntentServiceForBatteryData.class, 15);

        // The phone tile is the phone battery image of the level's step (42% -> step 3) over the
        // upper half of the cell; its fill colour is counted.
        int bw = FoFoClockFaceService.gBW;
        Bitmap full = BitmapFactory.decodeResource(mApp.getResources(), R.drawable.battery_phone8);
        // The fill colour is taken from battery_phone8; the counts below compare only pixels of
        // exactly this colour.
        int fill = full.getPixel(full.getWidth() / 4, full.getHeight() / 2);
        // The expected tile is battery_phone3 scaled with filtering to gBW by gBW / 2, the size of
        // the cell's upper half.
        Bitmap expected = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mApp.getResources(),
                R.drawable.battery_phone3), bw, bw / 2, true);
        int expectedFill = count(expected, 0, 0, bw, bw / 2, fill);
        // A positive count keeps the later equality from passing trivially at zero.
        assertTrue(expectedFill > 0);
        // Before any battery intent arrives, the cell shows none of the fill colour.
        assertEquals(0, mostFillInBatteryCell(face, fill));

        phone.withIntent(send).startCommand(0, 2);
        // The face must draw the tile pixel for pixel like the scaled image: the most fill seen in
        // the whole cell equals the count in the expected upper half.
        assertEquals(expectedFill, mostFillInBatteryCell(face, fill));

        // Cancelling through the service's static helper removes the battery alarm and leaves none
        // scheduled.
        IntentServiceForBatteryData.cancelPendingIntentForAlarm(mApp);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void clientsReadTheirServiceFormatsAndAFailureSendsNoIcon() throws Exception {
        // No place set and only the network location allowed: the network fix (Sydney, clear
        // night), not the GPS one (Cairo); Yahoo in Fahrenheit.
        LocationManager locations = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        // Both providers get a fix; the network-only preference set below means only the second
        // may be used.
        shadowOf(locations).simulateLocation(location(LocationManager.GPS_PROVIDER, 30.04, 31.24));
        shadowOf(locations).simulateLocation(location(LocationManager.NETWORK_PROVIDER, -33.87, 151.21));
        mPrefs.edit().putBoolean("pref_weather_use_only_network", true).putString("pref_weather_units", "f")
                .putString("pref_weather_icon_theme", "weathercons").commit();
        // No location preference has been set yet, so the weather comes from the device fix.
        assertWeather("65\u00B0", "weathercons_moon");

        // OpenWeatherMap by place, with a key: its id and night icon become Yahoo's clear night.
        System.setProperty(OpenWeatherMapWeatherAPIClient.API_KEY_PROPERTY, "key");
        // The key goes in as a system property before this run; API, units and place are switched
        // together.
        mPrefs.edit().putString("pref_weather_api", "openweathermap_weather_api")
                .putString("pref_weather_units", "c").putString("pref_weather_location", "Sydney").commit();
        assertWeather("19\u00B0", "weathercons_moon");

        // Failures: an unknown place (404), no key (401), Yahoo's empty results.
        mPrefs.edit().putString("pref_weather_location", "Atlantis").commit();
        // A failed request replies with empty strings for both fields, so no icon is sent.
        assertWeather("", "");
        mPrefs.edit().putString("pref_weather_location", "Sydney").commit();
        System.clearProperty(OpenWeatherMapWeatherAPIClient.API_KEY_PROPERTY);
        // The same place that succeeded above now fails only because the key is gone.
        assertWeather("", "");
        mPrefs.edit().putString("pref_weather_api", "yahoo_weather_api")
                .putString("pref_weather_location", "Atlantis").commit();
        assertWeather("", "");
    }

    @Test
    public void everyThemeGivesAnIconWhoseAssetExistsForEveryCode() throws IOException {
        // Every theme value in the settings array is checked, so a newly listed theme must have
        // assets for all of these codes.
        for (String theme : mApp.getResources().getStringArray(R.array.pref_weather_icon_theme_values)) {
            // Codes run from -1 to 48 inclusive; each must map to a theme-prefixed name whose PNG
            // decodes from the assets.
            for (int code = -1; code <= 48; code++) {
                String name = IconThemeFactory.getIconThemeFromSetting(theme).getConditionIcon(code);
                assertTrue(name, name.startsWith(theme + "_"));
                // asset throws if the file is missing and returns null if it does not decode, so
                // either case fails here.
                assertNotNull(name, asset("drawable/" + name + ".png"));
            }
            assertEquals(theme + "_na", IconThemeFactory.getIconThemeFromSetting(theme).getConditionIcon(3200));
        }
    }

    // ---------------------------------------------------------------------------------------------

    private void assertWeather(String temperature, String iconName) throws InterruptedException {
        // Runs a fresh weather service with whatever preferences and properties are set now and
        // checks the two extras it sends back.
        Intent send = runIntentService(new Intent(mApp, IntentServiceForWeatherData.class),
                FoFoClockService.ACTION_SEND_WEATHER);
        assertEquals(temperature, send.getStringExtra(BuildConfig.FIELD_WEATHER_TEMP));
        assertEquals(iconName, send.getStringExtra(BuildConfig.FIELD_WEATHER_ICON_NAME));
    }

    /**
     * Builds a fix for simulateLocation, stamped with the current time.
     */
    private static Location location(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Counts pixels exactly equal to colour in the rectangle from left, top; the rectangle must
     * lie inside the bitmap, since getPixel throws outside it.
     */
    private static int count(Bitmap bitmap, int left, int top, int width, int height, int colour) {
        int n = 0;
        for (int x = left; x < left + width; x++) {
            for (int y = top; y < top + height; y++) {
                if (bitmap.getPixel(x, y) == colour) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Over 6 s of face time, the most pixels of the fill colour the battery cell showed. */
    private static int mostFillInBatteryCell(FaceHost face, int fill) {
        int most = 0;
        // 60 steps of 100 ms; keeping the maximum means a frame without the tile does not lower
        // the result.
        for (int step = 0; step < 60; step++) {
            FaceHost.idle(100);
            // The whole gBW square of the top-left cell is counted, so fill drawn anywhere in the
            // cell is included.
            most = Math.max(most, count(face.engine.getSurfaceBitmap(), FoFoClockFaceService.mPadding,
                    FoFoClockFaceService.mPadding, FoFoClockFaceService.gBW, FoFoClockFaceService.gBW, fill));
        }
        return most;
    }

    private static CharSequence summary(PreferenceActivity activity, String key) {
        // String.valueOf turns a null summary into the text "null", which fails the equality
        // checks instead of throwing.
        return String.valueOf(activity.findPreference(key).getSummary());
    }

    /** Taps the preference's row in the screen's list, as the user does. */
    @SuppressWarnings("deprecation")
    private static void clickPreference(PreferenceActivity activity, String key) {
        // Preferences are rows of the activity's list view; the row is found by key and clicked so
        // the preference reacts as it would to a tap.
        ListView list = activity.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // Position and id are both the index; no row view is passed.
                list.performItemClick(null, i, i);
                // A short idle lets the dialog open before the caller looks for it.
                FaceHost.idle(10);
                return;
            }
        }
        // An unknown key fails the test rather than clicking nothing.
        throw new AssertionError("no preference " + key);
    }

    /** Opens a list preference's dialog and taps the entry at the index. */
    private static void pickListEntry(PreferenceActivity activity, String key, int index) {
        clickPreference(activity, key);
        // The latest dialog is the one clickPreference just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, index, index);
        // Idling lets the dialog close and the change listeners run before the caller checks
        // summaries or starts.
        FaceHost.idle(100);
    }

    private void assertStartedWithTurnOnScreen(int mark, Class<? extends Service> service) {
        List<Intent> started = shadowOf(mApp).getAllStartedServices();
        // Exactly one new start since the previous check, sitting at index mark.
        assertEquals(mark + 1, started.size());
        assertEquals(service.getName(), started.get(mark).getComponent().getClassName());
        // The extra defaults to false when absent, so a start without the flag fails.
        assertTrue(started.get(mark).getBooleanExtra(BuildConfig.FIELD_TURN_ON_SCREEN, false));
    }

    /** The first service started at or after mark for the class (and action, unless null). */
    private Intent awaitStarted(int mark, Class<? extends Service> service, String action) throws InterruptedException {
        // Up to 250 polls, each idling 10 ms and sleeping 20 ms of real time, so at least five
        // seconds pass before giving up.
        for (int tries = 0; tries < 250; tries++) {
            List<Intent> started;
            try {
                started = shadowOf(mApp).getAllStartedServices();
            } catch (ConcurrentModificationException e) {
                // A service thread started one while the list was copied: look again.
                continue;
            }
            // Starts before mark are skipped so that an earlier start of the same service is not
            // taken for the new one.
            for (int i = mark; i < started.size(); i++) {
                Intent intent = started.get(i);
                if (service.getName().equals(intent.getComponent().getClassName())
                        && (action == null || action.equals(intent.getAction()))) {
                    return intent;
                }
            }
            // Idling runs main-thread work posted by the service thread, and the sleep gives that
            // thread time to finish.
            FaceHost.idle(10);
            Thread.sleep(20);
        }
        throw new AssertionError(service.getSimpleName() + " " + action + " not started");
    }

    /** Creates the intent service as the system would and waits for what it asks FoFoClockService. */
    private Intent runIntentService(Intent intent, String action) throws InterruptedException {
        // The count taken before running marks where this service's own reply will appear.
        int mark = shadowOf(mApp).getAllStartedServices().size();
        Class<? extends Service> service;
        try {
            // The class comes from the intent's component, so the intent must name its service
            // explicitly.
            service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // The service is created and started with start id 1, as the system would do; its work
        // then runs off the test thread, so the reply is awaited below.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        // The reply is the FoFoClockService start with the given action, returned so its extras
        // can be checked or delivered to the phone service.
        return awaitStarted(mark, FoFoClockService.class, action);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Alarms currently scheduled on the shadow alarm manager, for all services.
        return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private void assertAlarm(Class<? extends Service> service, int minutes) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            // An alarm is matched by the service class its pending intent would start.
            if (service.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                // The interval is compared in milliseconds, as a long.
                assertEquals(minutes * 60 * 1000L, alarm.getIntervalMs());
                return;
            }
        }
        throw new AssertionError("no alarm for " + service.getSimpleName());
    }

    private Bitmap asset(String path) throws IOException {
        // The path is relative to the app's assets; the stream is closed once decoded.
        try (InputStream in = mApp.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static int centre(Bitmap bitmap) {
        // Integer division picks the middle pixel, rounding down on even sizes.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Over 4 s of face time, whether the weather cell (column 0, row 1) showed the icon (its colour
     * at the icon's centre) and the temperature (white text).
     */
    private static boolean[] watchWeatherCell(FaceHost face, int iconColour) {
        int pad = FoFoClockFaceService.mPadding;
        int bw = FoFoClockFaceService.gBW;
        boolean[] seen = new boolean[2];
        for (int step = 0; step < 40; step++) {
            FaceHost.idle(100);
            Bitmap surface = face.engine.getSurfaceBitmap();
            // The icon test is a single point 40% across and 40% down the cell, compared with the
            // asset's centre colour.
            seen[0] |= surface.getPixel(pad + bw * 4 / 10, pad + bw + bw * 4 / 10) == iconColour;
            int white = 0;
            for (int x = pad; x < pad + bw; x++) {
                // Rows gBW to 2 * gBW below the padding cover the whole second-row cell of column
                // 0.
                for (int y = pad + bw; y < pad + 2 * bw; y++) {
                    if (surface.getPixel(x, y) == Color.WHITE) {
                        white++;
                    }
                }
            }
            // Text counts as shown only above 20 white pixels, so a handful of white pixels does
            // not count.
            seen[1] |= white > 20;
        }
        // Each flag is true if its condition held on any of the 40 frames.
        return seen;
    }
}
