/*
 * Tests the watch face and the screens it opens, all through Android test doubles. Each test
 * builds a face with face(), drives it with onTapCommand, onTimeTick and broadcasts, and calls
 * FaceHost.idle between steps. It then compares surface pixels with colours decoded from the app's
 * drawables, using the ±6 tolerance in near. It also checks the intents, alarms, toasts, wake
 * locks and vibrations that Robolectric's shadows recorded. Started intents are fed back into
 * Robolectric.buildActivity, and runFor draws those screens frame by frame. Three things are
 * shared across a test and reset around it: the faces list, the default time zone and the files
 * under Constant's two folders.
 */
package com.galrira.fofoclockstyler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrira.fofoclockstyler.activity.ByeByeActivity;
import com.galrira.fofoclockstyler.activity.Clock10Activity;
import com.galrira.fofoclockstyler.activity.DateTimeActivity;
import com.galrira.fofoclockstyler.activity.InstantTimerActivity;
import com.galrira.fofoclockstyler.activity.LauncherActivity;
import com.galrira.fofoclockstyler.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Predicate;

/**
 * The watch face (FoFoClockFaceService) as a Wear user sees and uses it, on the watch-face host
 * stand-in driven by FaceHost, and the screens its taps and alarms open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceTest {
    /**
     * Side of the square face in pixels. Split into a 4x4 grid, each cell is 80 px, so 40, 120,
     * 200 and 280 are the cell centres that the taps and pixel checks use.
     */
    private static final int W = 320;
    private Application app;
    /**
     * Every face made by face() is destroyed in tearDown. A test that destroys its own face
     * removes it from here first, as the voice test does, so it is not destroyed twice.
     */
    private final List<FaceHost> faces = new ArrayList<>();
    /**
     * JUnit makes a new instance for each test, so this holds the default zone as it was before
     * the test; faceDrawsTheTimeInTheBundledBlocks changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Files left by an earlier test would be loaded as installed blocks or as a cached app
        // list.
        clearWatchFiles();
    }

    @After
    public void tearDown() {
        // The support library's LocalBroadcastManager outlives the test: the faces leave it.
        for (FaceHost face : faces) face.service.onDestroy();
        // Restores the zone that the afternoon test set, so later tests read the real local time.
        TimeZone.setDefault(zone);
        clearWatchFiles();
    }

    private FaceHost face(boolean round) {
        // W gives a 320x320 surface; round selects the round insets.
        FaceHost face = new FaceHost(W, round);
        faces.add(face);
        return face;
    }

    // ---- drawing ----

    @Test
    public void faceDrawsTheTimeInTheBundledBlocks() {
        // Local time in the afternoon (15:mm), so the blocks show the 12-hour clock.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks a whole-hour offset that makes local time 15:xx, within -12..+11. With UTC 20,
        // floorMod(7, 24) - 12 = -5 gives GMT-05:00. With UTC 02, floorMod(25, 24) - 12 = -11
        // gives GMT-11:00, and 2 - 11 wraps to 15.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", Math.floorMod(15 - utcHour + 12, 24) - 12)));
        FaceHost face = face(false);
        // Category 1, no padding and 80-px cells (W / 4).
        assertTimeDrawn(face, 1, 0, W / 4, bundledBlockColors());
    }

    @Test
    public void installedBlocksAreDrawnAndAnIncompleteSetFallsBackToTheBundledOnes() throws IOException {
        // writePng writes straight into this folder, so it must exist first.
        new File(Constant.APP_ROOT_PATH).mkdirs();
        // A category-2 style as the phone installs it: its four blocks and its background.
        int[] colors = new int[101];
        // Sized 101 so that any block index up to the background's 100 can be looked up; only
        // blocks 0 to 3 get colours.
        colors[0] = 0xff0d47a1;
        colors[1] = 0xff00bcd4;
        colors[2] = 0xffad1457;
        colors[3] = 0xffff6f00;
        for (int id = 0; id < 4; id++) {
            // Names follow ".<category>_<id>.png", with 80-px squares matching one cell.
            writePng(".2_" + id + ".png", 80, colors[id]);
        }
        // Id 100 is the background and covers the whole face.
        writePng(".2_100.png", W, 0xff3e2723);

        FaceHost face = face(false);
        assertTimeDrawn(face, 2, 0, W / 4, colors);
        // The weather cell (column 0, row 1) shows the installed background while no weather is loaded.
        assertColor(0xff3e2723, face.engine.getSurfaceBitmap().getPixel(40, 120));

        // Five files, but block 3 of the category is missing: the bundled category-1 set is drawn
        // by the next face (the watch runs one face at a time; they share the loaded blocks).
        face.engine.onDestroy();
        // Deleting block 3 and adding block 9 keeps the count at five, so the fallback comes from
        // the missing id, not from a short count.
        new File(Constant.APP_ROOT_PATH, ".2_3.png").delete();
        writePng(".2_9.png", 80, 0xff000000);
        assertTimeDrawn(face(false), 1, 0, W / 4, bundledBlockColors());
    }

    @Test
    public void roundFaceKeepsTheBundledGridInsideTheCircle() {
        // The broadcast is sticky, so the face reads 100 % unplugged when it registers, before any
        // frame.
        app.sendStickyBroadcast(batteryIntent(100, 0));
        FaceHost face = face(true);
        // Largest even margin of a square inside the circle: 2 * floor(320 (√2-1) / (4√2)) = 46.
        assertTimeDrawn(face, 1, 46, (W - 92) / 4, bundledBlockColors());
        // The battery cell uses the round watch gauges.
        int roundFill = decode(R.drawable.battery_watch8r).getPixel(25, 20);
        // The point (25, 20) of the 80-px drawable scales into a 57-px cell: 25 * 57 / 80 = 17
        // (integer), giving x = 63. The y offset 14 is 20 * 57 / 80 rounded down.
        assertTrue(waitForFrame(face, s -> near(roundFill, s.getPixel(46 + 25 * 57 / 80, 46 + 14))));
    }

    @Test
    public void batteryCellShowsTheWatchBatteryAndThePhoneState() {
        // Half charge and unplugged, so the gauge should be half full with no bolt.
        app.sendStickyBroadcast(batteryIntent(50, 0));
        FaceHost face = face(false);
        // The face's search for the phone runs on its own threads; without this join the bt_on
        // check below could time out.
        joinDataLayerWork();
        // The host applies the insets again: the cells' animators are built anew and keep the phone's state.
        face.engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(false)
                .setSystemWindowInsets(Insets.of(0, 0, 0, 0)).build());
        // Colours are sampled from unscaled drawables so that coordinates match the drawn images
        // one to one.
        int fill = decode(R.drawable.battery_watch8).getPixel(60, 20);
        int bolt = decode(R.drawable.battery_charging).getPixel(48, 12);

        // Watch tile: a half gauge over "50%".
        assertTrue(waitForFrame(face, s -> near(fill, s.getPixel(20, 20)) && !near(fill, s.getPixel(60, 20))));
        // More than 20 white pixels in the lower half of the cell stand for the drawn "50%" text.
        assertTrue(count(face.engine.getSurfaceBitmap(), 0, 40, 80, 80, Color.WHITE) > 20);
        // Cloud tile: the face's search found the nearby phone.
        int btOn = decode(R.drawable.bt_on).getPixel(34, 34);
        assertTrue(waitForFrame(face, s -> near(btOn, s.getPixel(34, 34))));
        // The phone is gone.
        Util.sendStateToFaceService(app, FoFoClockFaceService.EXTRA_PHONE_NODE_ID, "");
        int cloudOff = decode(R.drawable.cloud_off).getPixel(34, 34);
        assertTrue(waitForFrame(face, s -> near(cloudOff, s.getPixel(34, 34))));
        // Full and plugged in: the whole gauge with the charging bolt.
        app.sendStickyBroadcast(batteryIntent(100, BatteryManager.BATTERY_PLUGGED_AC));
        // The full gauge reaches x 60, and the bolt must show in the upper half of the cell.
        assertTrue(waitForFrame(face, s -> near(fill, s.getPixel(60, 20))
                && count(s, 0, 0, 80, 40, bolt) > 20));
    }

    @Test
    public void weatherArrivingBeforeTheWindowInsetsIsNoCrash() {
        // A bare service and engine with onCreate only and no onApplyWindowInsets, so no layout
        // exists yet; the test passes if nothing throws.
        FoFoClockFaceService service = Robolectric.buildService(FoFoClockFaceService.class).create().get();
        CanvasWatchFaceService.Engine engine = service.onCreateEngine();
        engine.onCreate(null);
        Bundle weather = new Bundle();
        // Keys are used as they stand, including "weatherIconNamel".
        weather.putString("weatherTemp", "21°");
        weather.putString("weatherIconNamel", "01d");
        Util.sendStateToFaceService(app, weather);
        // Lets the broadcast reach the engine while its insets are still unset.
        FaceHost.idle(100);
        // Destroyed here because this service was never put in faces.
        service.onDestroy();
    }

    @Test
    public void secondsCellDrawsTheCurrentSecondAsDots() throws InterruptedException {
        FaceHost face = face(false);
        int background = decode(R.drawable.b1_100).getPixel(0, 0);
        // Up to 5 s of real time to catch a suitable frame.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            Calendar before = Calendar.getInstance();
            FaceHost.idle(50);
            Calendar after = Calendar.getInstance();
            // A frame rendered at least 450 ms into a second has every dot of both digits.
            if (before.get(Calendar.SECOND) == after.get(Calendar.SECOND) && before.get(Calendar.MILLISECOND) >= 450) {
                int second = before.get(Calendar.SECOND);
                boolean[][] lit = new boolean[4][4];
                // Constant.DIGITS gives each digit's dots as (column, row) on a 2x4 grid. Tens go
                // in columns 0 to 1 and ones are shifted into columns 2 to 3; for second 37, digit
                // 3 fills the left pair and digit 7 the right pair.
                for (int[] p : Constant.DIGITS[second / 10]) lit[p[0]][p[1]] = true;
                for (int[] p : Constant.DIGITS[second % 10]) lit[2 + p[0]][p[1]] = true;
                Bitmap s = face.engine.getSurfaceBitmap();
                for (int x = 0; x < 4; x++) {
                    for (int y = 0; y < 4; y++) {
                        // Unlit dots show the bundled background; lit tens and lit ones each have
                        // their own colour.
                        int expected = !lit[x][y] ? background : x < 2 ? 0xffe0ffff : 0xffffebcd;
                        // The seconds cell spans x 0 to 80 and y 160 to 240, with 20-px dots
                        // sampled at their centres.
                        assertColor(expected, s.getPixel(x * 20 + 10, 160 + y * 20 + 10));
                    }
                }
                return;
            }
            // Lets real time move between attempts without spinning.
            Thread.sleep(5);
        }
        throw new AssertionError("no frame late enough in a second");
    }

    @Test
    public void unreadMarkerAndAmbientOutlines() {
        FaceHost face = face(false);
        // Two unread items; the idle gives the face time to draw the marker and vibrate.
        face.engine.onUnreadCountChanged(2);
        FaceHost.idle(1100);
        // The point (40, 200) is the centre of the cell at column 0, row 2.
        assertColor(app.getColor(R.color.unreadcount_background), face.engine.getSurfaceBitmap().getPixel(40, 200));
        assertEquals(4, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern().length);

        face.engine.onUnreadCountChanged(0);
        face.engine.onAmbientModeChanged(true);
        FaceHost.idle(100);
        int[] digits = drawnDigits(face);
        Bitmap s = face.engine.getSurfaceBitmap();
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                int cx = x * 80 + 40, cy = y * 80 + 40;
                // The block that category 1's rule gives for this column's digit at this row.
                int block = Constant.RULES[1][digits[x]][y];
                // The two cells under the battery and weather cells stay black.
                int radius = x == 0 && y < 2 ? -1 : block == 1 || block == 6 ? 35 : block == 5 ? 20 : -1;
                if (radius > 0) assertColor(Color.BLACK, s.getPixel(cx, cy));
                assertColor(radius == 35 ? Color.GRAY : Color.BLACK, s.getPixel(cx + 35, cy));
                if (radius == 20) assertColor(Color.GRAY, s.getPixel(cx + 20, cy));
            }
        }
        assertColor(Color.BLACK, s.getPixel(5, 200));
        face.engine.onUnreadCountChanged(1);
        FaceHost.idle(100);
        assertColor(Color.GRAY, face.engine.getSurfaceBitmap().getPixel(5, 200));

        face.engine.onAmbientModeChanged(false);
        FaceHost.idle(100);
        // Leaving ambient brings back the coloured category-1 blocks.
        assertTimeDrawn(face, 1, 0, 80, bundledBlockColors());
    }

    // ---- taps ----

    @Test
    public void tapsOpenWhatTheirCellsStandFor() {
        FaceHost face = face(false);
        // A tap without a touch before it does nothing.
        face.engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, 40, 200, 0);
        FaceHost.idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());

        // (40, 200) is the cell at column 0, row 2.
        Intent dateTime = tap(face, 40, 200);
        assertEquals(DateTimeActivity.class.getName(), dateTime.getComponent().getClassName());
        // GW passes the face width, and IS_ROUND the shape, to the opened screen.
        assertEquals(W, dateTime.getIntExtra(FoFoClockFaceService.GW, 0));
        assertFalse(dateTime.getBooleanExtra(FoFoClockFaceService.IS_ROUND, true));

        Intent weather = tap(face, 40, 120);
        assertEquals("com.google.android.clockwork.home.search.apps.weather.WeatherActivity", weather.getComponent().getClassName());

        // Columns 1 and 2: the launcher, told the side (1 left, 2 right) and the half (3 upper, 4 lower).
        Intent upperLeft = tap(face, 120, 40);
        assertEquals(LauncherActivity.class.getName(), upperLeft.getComponent().getClassName());
        assertEquals(1, upperLeft.getIntExtra(FoFoClockFaceService.POS_X, 0));
        assertEquals(3, upperLeft.getIntExtra(FoFoClockFaceService.POS_Y, 0));
        Intent lowerRight = tap(face, 200, 280);
        assertEquals(2, lowerRight.getIntExtra(FoFoClockFaceService.POS_X, 0));
        assertEquals(4, lowerRight.getIntExtra(FoFoClockFaceService.POS_Y, 0));
        assertEquals(W, lowerRight.getIntExtra(FoFoClockFaceService.GW, 0));

        // The battery cell wakes the screen.
        ShadowPowerManager.clearWakeLocks();
        assertNull(tap(face, 40, 40));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The lock taken by the tap must be released within 10 s.
        FaceHost.idle(10_000);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A touch on row 2 of column 3 lightens the pair of rows 1 and 2 until the tap.
        int under = bundledBlockColors()[Constant.RULES[1][drawnDigits(face)[3]][1]];
        face.engine.onTapCommand(WatchFaceService.TAP_TYPE_TOUCH, 280, 180, 0);
        FaceHost.idle(100);
        int shown = face.engine.getSurfaceBitmap().getPixel(280, 100);
        // Brighter means the summed RGB rises by more than 30.
        assertTrue(Color.red(shown) + Color.green(shown) + Color.blue(shown) > Color.red(under) + Color.green(under) + Color.blue(under) + 30);
    }

    @Test
    public void brightnessCellStepsTheScreenBrightness() {
        FaceHost face = face(false);
        // 255 is the top of the range, so the first tap reports step 5.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        // The first tap shows the current step, quick taps step on and wrap after 5.
        tapQuickly(face, 40, 280);
        tapQuickly(face, 40, 280);
        tapQuickly(face, 40, 280);
        FaceHost.idle(100);
        assertEquals(Arrays.asList("5", "1", "2"), iconToastTexts());
        // Step 5 at 255 and step 2 at 102 both fit 51 per step (2 * 51 = 102).
        assertEquals(102, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void instantTimerCyclesAndItsAlarmOpensTheTimerScreen() {
        FaceHost face = face(false);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        tapQuickly(face, 280, 100);
        // 3, 5, 10, 15 and 30 minutes, then 0 cancels, then it wraps to 3.
        int[] minutes = {3, 5, 10, 15, 30, 0, 3};
        for (int m : minutes) {
            tapQuickly(face, 280, 200);
            List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
            if (m == 0) {
                assertTrue(scheduled.isEmpty());
            } else {
                assertEquals(1, scheduled.size());
                assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, scheduled.get(0).type);
                // Exact equality holds because nothing idles between the tap and this check.
                assertEquals(SystemClock.elapsedRealtime() + m * 60_000L, scheduled.get(0).triggerAtTime);
            }
        }
        FaceHost.idle(100);
        assertEquals(Arrays.asList("0", "3", "5", "10", "15", "30", "0", "3"), iconToastTexts());

        // The alarm goes off: the timer screen circles three times and closes.
        Intent intent = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(InstantTimerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<InstantTimerActivity> timer = Robolectric.buildActivity(InstantTimerActivity.class, intent).setup();
        Bitmap first = runFor(timer.get(), 0);
        // The head block is the darkest shade (20 %) of a randomly chosen colour: anything but the black background.
        assertNotEquals(Color.BLACK, first.getPixel(3 * 80 + 40, 40));
        assertEquals(Color.BLACK, first.getPixel(3 * 80 + 40, 3 * 80 + 40));
        // Three circles must end within 10 s.
        runUntilFinished(timer.get(), 10_000);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        timer.pause().stop().destroy();
        // The next slow tap starts again at 0.
        assertEquals(0, FoFoClockFaceService.gInstantTimerCurrentValueIndex);
        // Closed before the circles end, it lets the screen go at once.
        Robolectric.buildActivity(InstantTimerActivity.class, intent).setup().pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void voiceCellsSwitchTheClockVoiceAndTheTenMinuteVoice() {
        FaceHost face = face(false);
        joinDataLayerWork();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Used only to ask whether a screen-on receiver is registered.
        Intent screenOn = new Intent(Intent.ACTION_SCREEN_ON);
        int clockVoice = decode(R.drawable.clockvoice).getPixel(20, 20);
        int clock10Voice = decode(R.drawable.clock10voice).getPixel(20, 20);

        // (280, 280), column 3 row 3, toggles the clock voice and with it the screen-on receiver.
        tap(face, 280, 280);
        assertEquals(app.getString(R.string.clock_voice_on), ShadowToast.getTextOfLatestToast());
        assertEquals(4, shadowOf(vibrator).getPattern().length);
        assertTrue(shadowOf(app).hasReceiverForIntent(screenOn));

        // (280, 40), column 3 row 0, toggles the ten-minute voice and arms one RTC_WAKEUP alarm.
        tap(face, 280, 40);
        assertEquals(app.getString(R.string.clock10_voice_on), ShadowToast.getTextOfLatestToast());
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.get(0).triggerAtTime);
        // The alarm is for the next hh:50:00. At 14:52 that is 15:50, 58 minutes ahead; at 14:10
        // it is 14:50.
        assertEquals(50, at.get(Calendar.MINUTE));
        assertEquals(0, at.get(Calendar.SECOND));
        // Strictly positive and within one hour.
        long ahead = scheduled.get(0).triggerAtTime - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= 3_600_000);

        // Both indicators in the cloud tile: clock voice bottom right, 10-minute voice top right.
        assertTrue(waitForFrame(face, s -> near(clockVoice, s.getPixel(60, 60)) && near(clock10Voice, s.getPixel(60, 20))));

        // Second taps switch both off, unregister the receiver and cancel the alarm.
        tap(face, 280, 280);
        assertEquals(app.getString(R.string.clock_voice_off), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(app).hasReceiverForIntent(screenOn));
        tap(face, 280, 40);
        assertEquals(app.getString(R.string.clock10_voice_off), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        int btOn = decode(R.drawable.bt_on).getPixel(34, 34);
        // With both voices off, the cloud tile shows bt_on again and neither indicator is left.
        assertTrue(waitForFrame(face, s -> near(btOn, s.getPixel(34, 34))
                && !near(clockVoice, s.getPixel(60, 60)) && !near(clock10Voice, s.getPixel(60, 20))));

        // The face goes away with both on: its receivers and the hh:50 alarm go with it.
        tap(face, 280, 280);
        tap(face, 280, 40);
        // Removed from faces so that tearDown does not destroy it a second time.
        faces.remove(face);
        face.service.onDestroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(screenOn));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.galrira.alarmmanager.clock10")));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void tenMinuteAlarmShowsTheComingHourAndArmsTheNextOne() throws Exception {
        FaceHost face = face(false);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        tap(face, 280, 40);
        // Fires the hh:50 alarm directly through its PendingIntent.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        FaceHost.idle(100);
        // Still one alarm, so firing it armed the next one.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Clock10Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(W, intent.getIntExtra(FoFoClockFaceService.GW, 0));

        ActivityController<Clock10Activity> clock10 = Robolectric.buildActivity(Clock10Activity.class, intent).setup();
        Bitmap last = runUntilFinished(clock10.get(), 10_000);
        // Calendar.HOUR runs 0 to 11, so the coming hour is HOUR + 1. At 11:55 it is 12, and the
        // ones digit checked is 2; at 12:10 PM HOUR is 0, giving 1.
        int hour = Calendar.getInstance().get(Calendar.HOUR) + 1;
        boolean[][] lit = new boolean[2][4];
        for (int[] p : Constant.DIGITS[hour % 10]) lit[p[0]][p[1]] = true;
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 4; y++) {
                // The ones digit's dots are 40 px apart, starting at (160, 80), and are sampled at
                // their centres.
                assertEquals(lit[x][y], isLit(last.getPixel(160 + x * 40 + 20, 80 + y * 40 + 20)));
            }
        }

        // With the screen off, no screen: three vibrations instead.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        FaceHost.idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(6, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern().length);
        // Re-armed in this path as well.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void farewellScreenWhenTheFaceGoesAway() {
        FaceHost face = face(false);
        // Destroying the engine alone starts the farewell screen; the service stays in faces for
        // tearDown.
        face.engine.onDestroy();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ByeByeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(W, intent.getIntExtra(FoFoClockFaceService.GW, 0));

        ActivityController<ByeByeActivity> bye = Robolectric.buildActivity(ByeByeActivity.class, intent).setup();
        int thanks = decode(R.drawable.thanks).getPixel(100, 60);
        // The thanks image is not at the centre at the first frame but is there by the time the
        // screen finishes, within 5 s.
        assertFalse(near(thanks, runFor(bye.get(), 0).getPixel(W / 2, W / 2)));
        assertColor(thanks, runUntilFinished(bye.get(), 5000).getPixel(W / 2, W / 2));
    }

    // ---- the screens ----

    @Test
    public void dateTimeScreenDrawsTheDateAndATapChangesItsColours() {
        Intent intent = new Intent(app, DateTimeActivity.class)
                .putExtra(FoFoClockFaceService.GW, W).putExtra(FoFoClockFaceService.IS_ROUND, false);
        ActivityController<DateTimeActivity> controller = Robolectric.buildActivity(DateTimeActivity.class, intent).setup();
        // The first dot of the year's first digit: 8 digits of 40 px across the top, dots of 20 px.
        int[] dot = Constant.DIGITS[Calendar.getInstance().get(Calendar.YEAR) / 1000][0];
        // Dots are 20 px, sampled at their centres inside the first 40-px digit.
        int x = dot[0] * 20 + 10, y = dot[1] * 20 + 10;
        // Three seconds of running, so the drawing is complete.
        Bitmap frame = runFor(controller.get(), 3000);
        assertColor(0xffa8a8a8, frame.getPixel(x, y));
        // The next digit of the year is a quarter darker.
        int[] next = Constant.DIGITS[Calendar.getInstance().get(Calendar.YEAR) / 100 % 10][0];
        // The hundreds digit (0 for 2025) starts 40 px along. Its colour is a quarter darker: 0xa8
        // = 168 and 168 * 3 / 4 = 126 = 0x7e.
        assertColor(0xff7e7e7e, frame.getPixel(40 + next[0] * 20 + 10, next[1] * 20 + 10));

        View clock = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // A click switches to theme 1, which is stored under "colorTheme".
        clock.performClick();
        assertColor(0xffff7f00, runFor(controller.get(), 3000).getPixel(x, y));
        assertEquals(1, app.getSharedPreferences("DateTimeActivity", Context.MODE_PRIVATE).getInt("colorTheme", 0));

        controller.pause();
        // Pausing alone makes the screen finish.
        assertTrue(controller.get().isFinishing());
        // The next start keeps the theme.
        ActivityController<DateTimeActivity> again = Robolectric.buildActivity(DateTimeActivity.class, intent).setup();
        assertColor(0xffff7f00, runFor(again.get(), 3000).getPixel(x, y));
    }

    @Test
    public void launcherListsTheInstalledAppsCachesThemAndLaunchesOne() throws Exception {
        // The folder where icons are cached per app.
        new File(Constant.APP_ICON_PATH).mkdirs();
        // Both fake apps answer the MAIN/LAUNCHER query, each with a solid-colour icon.
        addLauncherApp("com.example.zeta", "com.example.zeta.Main", "Zeta", Color.MAGENTA);
        addLauncherApp("com.example.alpha", "com.example.alpha.Main", "Alpha", Color.CYAN);
        // Upper left column: by name, two columns.
        ActivityController<LauncherActivity> launcher = startLauncher(1, 3);
        // The Refresh entry comes first, then the apps by name, including this app itself.
        assertEquals(Arrays.asList("Refresh", "Alpha", "FoFoClock Styler", "Zeta"), labels(launcher.get()));
        // The icon file is named after the lowercased activity class name.
        assertTrue(new File(Constant.APP_ICON_PATH, "com.example.alpha.main").isFile());
        // The list file has one line per entry, the Refresh entry included.
        assertEquals(4, Files.readAllLines(new File(Constant.APPS_LIST_TXT).toPath()).size());

        GridView grid = launcher.get().findViewById(R.id.gridView);
        // Position 1 is Alpha in the order asserted above.
        grid.performItemClick(null, 1, 1);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.alpha.Main", launched.getComponent().getClassName());
        assertTrue(launched.hasCategory(Intent.CATEGORY_LAUNCHER));
        // The idle gives the launcher time to finish after starting the app.
        FaceHost.idle(1100);
        assertTrue(launcher.get().isFinishing());
        launcher.pause().stop().destroy();

        // Upper right: most used first, now read from the cache with the icon from its file.
        launcher = startLauncher(2, 3);
        assertEquals("Alpha", labels(launcher.get()).get(0));
        TextView label = launcher.get().findViewById(R.id.gridLabel);
        assertEquals(app.getString(R.string.most_used), label.getText().toString());
        LauncherActivity.AppInfo alpha = (LauncherActivity.AppInfo) ((GridView) launcher.get().findViewById(R.id.gridView)).getAdapter().getItem(0);
        // The cyan comes from the icon file written earlier.
        assertColor(Color.CYAN, ((BitmapDrawable) alpha.getIcon()).getBitmap().getPixel(5, 5));

        // The refresh entry asks the package manager again and keeps the counts.
        addLauncherApp("com.example.beta", "com.example.beta.Main", "Beta", Color.YELLOW);
        grid = launcher.get().findViewById(R.id.gridView);
        int refresh = labels(launcher.get()).indexOf("Refresh");
        // The position of Refresh is looked up, not assumed.
        grid.performItemClick(null, refresh, refresh);
        View reloading = launcher.get().findViewById(R.id.reloadingImage);
        assertEquals(View.VISIBLE, reloading.getVisibility());
        // The list changes only on the UI thread, with the grid told, however long the reload takes.
        Thread.sleep(500);
        assertEquals(4, grid.getCount());
        assertEquals(4, grid.getAdapter().getCount());
        long end = System.currentTimeMillis() + 5000;
        // Idles in 20-ms steps, for at most 5 s, until the reload indicator goes away.
        while (reloading.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            FaceHost.idle(20);
        }
        assertEquals(View.GONE, reloading.getVisibility());
        assertEquals(5, labels(launcher.get()).size());
        assertTrue(labels(launcher.get()).contains("Beta"));
        // The refresh keeps Alpha's launch count, so it stays first.
        assertEquals("Alpha", labels(launcher.get()).get(0));
        assertFalse(launcher.get().isFinishing());
    }

    @Test
    public void launcherSortsTheCachedListByTheTappedQuarter() throws IOException {
        // The cached list is written before any launcher starts, so it is read instead of the
        // package manager.
        new File(Constant.APP_ROOT_PATH).mkdirs();
        try (FileWriter out = new FileWriter(Constant.APPS_LIST_TXT)) {
            // package class count time label
            out.write("p.b p.b.A 5 100 Bravo app\n");
            out.write("p.c p.c.A 1 300 Charlie\n");
            out.write("com.galrira.aw.refresh.apps com.galrira.aw.refresh.apps 0 50 Refresh\n");
            out.write("com.google.android.apps.wearable.settings s.A 0 10 Settings\n");
            // A line with too few fields is dropped: four of the five lines show up.
            out.write("broken line\n");
        }
        // By name, but with the Settings and Refresh entries ahead of the others.
        assertEquals(Arrays.asList("Settings", "Refresh", "Bravo app", "Charlie"), labels(startLauncher(1, 3).get()));
        // By count, descending: 5, 1, then the two zeros.
        assertEquals(Arrays.asList("Bravo app", "Charlie", "Refresh", "Settings"), labels(startLauncher(2, 3).get()));
        ActivityController<LauncherActivity> recent = startLauncher(2, 4);
        // By the time field, descending: 300, 100, 50, 10.
        assertEquals(Arrays.asList("Charlie", "Bravo app", "Refresh", "Settings"), labels(recent.get()));
        assertEquals(app.getString(R.string.recently_launched),
                ((TextView) recent.get().findViewById(R.id.gridLabel)).getText().toString());
        // Lower left: by name in four columns, without the label.
        ActivityController<LauncherActivity> small = startLauncher(1, 4);
        // The lower half gets four columns and hides the label.
        assertEquals(4, ((GridView) small.get().findViewById(R.id.gridView)).getNumColumns());
        assertEquals(View.GONE, small.get().findViewById(R.id.gridLabel).getVisibility());
    }

    // ---- helpers ----

    /** Constant's folders are fixed when it loads, so files would outlive a test: start with none installed. */
    private static void clearWatchFiles() {
        // Both folders hold files the face or launcher load at start.
        for (String dir : new String[] {Constant.APP_ROOT_PATH, Constant.APP_ICON_PATH}) {
            File[] files = new File(dir).listFiles();
            // listFiles returns null when the folder does not exist yet.
            if (files == null) continue;
            for (File f : files) {
                // Only plain files are deleted; folders stay.
                if (f.isFile()) f.delete();
            }
        }
    }

    /** Taps (touch, then tap) at x, y and returns the activity it started, if any. */
    private Intent tap(FaceHost face, int x, int y) {
        tapQuickly(face, x, y);
        // Lets the face run what the tap posted before the started activity is read; that activity
        // is null when none was started.
        FaceHost.idle(100);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void tapQuickly(FaceHost face, int x, int y) {
        // TOUCH then TAP with no idle between them. Repeated calls therefore come quickly enough
        // to step the brightness and timer cells.
        face.engine.onTapCommand(WatchFaceService.TAP_TYPE_TOUCH, x, y, 0);
        face.engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, x, y, 0);
    }

    /** Texts of the toasts with an icon (brightness, timer), in order. */
    private List<String> iconToastTexts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            // Only toasts with a custom TextView view count; text toasts are skipped.
            if (toast.getView() instanceof TextView) {
                TextView view = (TextView) toast.getView();
                // The icon must sit in the left compound drawable.
                assertNotNull(view.getCompoundDrawables()[0]);
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** Hour tens, hour ones, minute tens, minute ones of a 12-hour clock, for a frame drawn now. */
    private static int[] drawnDigits(FaceHost face) {
        // Retries if the minute changes during the frame, so the digits returned are those the
        // frame drew. A tick at 14:59.98 is read again once the time is 15:00.
        while (true) {
            int[] before = nowDigits();
            face.engine.onTimeTick();
            FaceHost.idle(100);
            if (Arrays.equals(before, nowDigits())) return before;
        }
    }

    private static int[] nowDigits() {
        Calendar now = Calendar.getInstance();
        int h = now.get(Calendar.HOUR_OF_DAY);
        // 13 to 23 become 1 to 11, while 0 and 12 stay as they are; 15:07 gives {0, 3, 0, 7}.
        if (h > 12) h -= 12;
        int m = now.get(Calendar.MINUTE);
        return new int[] {h / 10, h % 10, m / 10, m % 10};
    }

    /** Every cell not under the battery, weather or seconds cell shows its rule's block colour. */
    private static void assertTimeDrawn(FaceHost face, int category, int padding, int bw, int[] colors) {
        int[] digits = drawnDigits(face);
        Bitmap s = face.engine.getSurfaceBitmap();
        for (int x = 0; x < 4; x++) {
            // Column 0 starts at row 3, because its rows 0 to 2 hold the battery, weather and
            // seconds cells.
            for (int y = x == 0 ? 3 : 0; y < 4; y++) {
                int block = Constant.RULES[category][digits[x]][y];
                // Samples the cell centre; for the round face, column 1 is at 46 + 57 + 28 = 131.
                int actual = s.getPixel(padding + x * bw + bw / 2, padding + y * bw + bw / 2);
                assertTrue("digits " + Arrays.toString(digits) + " cell " + x + "," + y + ": block " + block
                        + " expected " + Integer.toHexString(colors[block]) + " was " + Integer.toHexString(actual),
                        near(colors[block], actual));
            }
        }
    }

    private int[] bundledBlockColors() {
        // Only blocks 0, 1, 5 and 6 are filled; any other index compares against 0.
        int[] colors = new int[101];
        colors[0] = decode(R.drawable.b1_0).getPixel(40, 40);
        colors[1] = decode(R.drawable.b1_1).getPixel(40, 40);
        colors[5] = decode(R.drawable.b1_5).getPixel(40, 40);
        colors[6] = decode(R.drawable.b1_6).getPixel(40, 40);
        return colors;
    }

    private Bitmap decode(int res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without this, resources would be scaled to the screen density, and the fixed coordinates
        // would miss.
        options.inScaled = false;
        return BitmapFactory.decodeResource(app.getResources(), res, options);
    }

    private static void writePng(String name, int size, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // One solid colour, so any pixel of the drawn block shows it.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(Constant.APP_ROOT_PATH, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Intent batteryIntent(int level, int plugged) {
        // A scale of 100 makes the level a percentage.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    /** Lets the face run in 50 ms steps, up to 6 s, until a frame shows what is looked for. */
    private static boolean waitForFrame(FaceHost face, Predicate<Bitmap> shown) {
        // At most 120 steps; returns true at the first frame that passes.
        for (int t = 0; t < 6000; t += 50) {
            FaceHost.idle(50);
            if (shown.test(face.engine.getSurfaceBitmap())) return true;
        }
        return false;
    }

    /** Waits for the data-layer threads the face started (finding the phone) and delivers their results. */
    private static void joinDataLayerWork() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only the face's ReceivedDataProcessor threads are waited for, each for at most 10 s.
            if (thread instanceof ReceivedDataProcessor) {
                try {
                    thread.join(10_000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Delivers what those threads posted to the main looper.
        FaceHost.idle(100);
    }

    /** The screen's drawing view: the one the activity set as its content, or R.id.view. */
    private static View screen(Activity activity) {
        View view = activity.findViewById(R.id.view);
        // Screens without R.id.view are drawn by their single content child.
        return view != null ? view : ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** One frame of the system's renderer: the view draws itself (in its own coordinates). */
    private static Bitmap frame(Activity activity) {
        View view = screen(activity);
        // The bitmap is sized to the view, so the view's own coordinates index it directly.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Runs the screen for the given time (or until it finishes), drawing a frame every 20 ms when the view asked for one; returns the last frame. */
    private static Bitmap runFor(Activity activity, long millis) {
        // With millis 0 only this first frame is returned.
        Bitmap last = frame(activity);
        for (long t = 0; t < millis && !activity.isFinishing(); t += 20) {
            FaceHost.idle(20);
            // A frame is taken only when the view was invalidated, so the last one drawn is kept
            // between redraws.
            if (screen(activity).isDirty()) last = frame(activity);
        }
        return last;
    }

    private static Bitmap runUntilFinished(Activity activity, long maxMillis) {
        Bitmap last = runFor(activity, maxMillis);
        // Fails if the screen is still open when the time is up.
        assertTrue(activity.isFinishing());
        return last;
    }

    private void addLauncherApp(String packageName, String className, String label, int iconColor) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = className;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        Bitmap icon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        icon.eraseColor(iconColor);
        // Registered under the same MAIN/LAUNCHER intent the launcher queries.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        // The icon is stored per package, as an unbadged drawable.
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(packageName, new BitmapDrawable(app.getResources(), icon));
    }

    /** The launcher as the face starts it from a middle column: x 1 left / 2 right, y 3 upper / 4 lower. */
    private ActivityController<LauncherActivity> startLauncher(int x, int y) {
        Intent intent = new Intent(app, LauncherActivity.class).putExtra(FoFoClockFaceService.POS_X, x)
                .putExtra(FoFoClockFaceService.POS_Y, y).putExtra(FoFoClockFaceService.GW, W)
                .putExtra(FoFoClockFaceService.IS_ROUND, false);
        // setup runs create, start and resume.
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup();
    }

    private static List<String> labels(LauncherActivity launcher) {
        GridView grid = launcher.findViewById(R.id.gridView);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Labels in adapter order, which is the order shown.
            labels.add(((LauncherActivity.AppInfo) grid.getAdapter().getItem(i)).getLabel());
        }
        return labels;
    }

    private static int count(Bitmap b, int left, int top, int right, int bottom, int color) {
        int n = 0;
        // Right and bottom are exclusive.
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (near(color, b.getPixel(x, y))) n++;
            }
        }
        return n;
    }

    private static boolean isLit(int pixel) {
        // Summed RGB above 60 counts as lit; black is 0.
        return Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) > 60;
    }

    private static boolean near(int expected, int actual) {
        // Each RGB channel may differ by at most 6, and alpha is ignored. So 0xffa8a8a8 against
        // 0xffa3aca8 (5, 4 and 0 apart) passes.
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 6
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 6
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 6;
    }

    private static void assertColor(int expected, int actual) {
        // Hex in the message shows both colours when it fails.
        assertTrue("expected " + Integer.toHexString(expected) + " was " + Integer.toHexString(actual), near(expected, actual));
    }
}
