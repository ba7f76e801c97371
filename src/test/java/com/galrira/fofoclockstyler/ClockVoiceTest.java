/*
 * Runs the clock-voice feature end to end under Robolectric. setUp starts the phone's
 * MainActivity, FoFoClockService and the data-layer listeners once per test, and a FaceHost plays
 * the watch. The phone dialogs synthesize voice files through the shadow text-to-speech engine;
 * each file then holds its text and a newline, as the read checks show. The watch reports each
 * stored file by the "result.clock.voice" local broadcast, which setUp collects into replies.
 * Spoken time is checked through the MediaPlayers the code creates: the create listener records
 * them in players, and sources() turns them into comparable paths. Checks that depend on the clock
 * accept the time either just before or just after the minute turns.
 */
package com.galrira.fofoclockstyler;

import static com.galrira.fofoclockstyler.PhoneHost.fragment;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.wearable.watchface.WatchFaceService;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrira.fofoclockstyler.fragment.dialog.Clock10VoiceFragment;
import com.galrira.fofoclockstyler.fragment.dialog.ClockVoiceFragment;
import com.galrira.fofoclockstyler.service.FoFoClockService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Clock voices made on the phone, spoken by the watch. */
@RunWith(RobolectricTestRunner.class)
public class ClockVoiceTest {
    private Application app;
    private MainActivity phone;
    /**
     * Only created, never started by setUp. Tests send it commands with
     * withIntent(...).startCommand and pass it to PhoneHost.await while waiting.
     */
    private ServiceController<FoFoClockService> phoneService;
    /** The files the watch reported stored, as the phone hears them. */
    private final List<String> replies = new ArrayList<>();
    /** Every MediaPlayer made, in order. */
    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * Runs before each test. The order matters: the shadow media hooks must be in place before any
     * player exists, and the node id must be known before MainActivity is built with it.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh process has no LocalBroadcastManager yet; the support library keeps one in a static.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Every media source reports 60000 ms with no preparation delay, so a player given any
        // path, even a text file, can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Fires for each MediaPlayer created, so players keeps them in creation order; sources()
        // and assertSaidTime rely on that order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The paired node, found as PeerConnectionProcessor finds it: the watch, as the face host hands it to the companion.
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        // Connects synchronously so that the capability query below can await its answer at once.
        client.blockingConnect(30, TimeUnit.SECONDS);
        // Takes the first reachable node that advertises "fofoclock". If there is none, next()
        // throws NoSuchElementException and setUp fails.
        String watchNode = Wearable.CapabilityApi.getCapability(client, "fofoclock",
                CapabilityApi.FILTER_REACHABLE).await().getCapability().getNodes().iterator().next().getId();
        // The watch node id goes in as the watch-face peer extra, so the activity starts paired
        // with that node.
        phone = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("android.support.wearable.watchface.extra.PEER_ID", watchNode)).setup().get();
        phoneService = Robolectric.buildService(FoFoClockService.class).create();
        Robolectric.buildService(WearListenerService.class).create();
        Robolectric.buildService(CommandLog.class).create();
        // commands is static, so it keeps entries from earlier tests until it is cleared here.
        CommandLog.commands.clear();
        // Stores the "file" extra of each result broadcast in arrival order. An error reply
        // arrives as a message text in the same extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent.getStringExtra("file"));
            }
        }, new IntentFilter("result.clock.voice"));
        // Lets the main looper run the work that the builds and registrations posted.
        idle();
    }

    @Test
    public void clockVoiceDialog_texts_preview_create_and_test_on_watch() throws Exception {
        // With A2DP connected the watch plays the files itself. The last-but-one test covers the
        // disconnected case.
        setBluetoothAudio(true);
        new FaceHost(320, false);
        shadowOf(phone).clickMenuItem(R.id.action_tts_clock_voice);
        idle();
        ClockVoiceFragment dialog = fragment(phone, ClockVoiceFragment.class);
        // Must follow the dialog's opening, because engine() takes the most recently created
        // TextToSpeech instance.
        ShadowTextToSpeech tts = engine();
        ViewPager pager = dialog.getView().findViewById(R.id.pager);
        // Pages 0-7: page 6 holds the previews and page 7 the create and test buttons.
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.clock_voice_title_7), pager.getAdapter().getPageTitle(7));

        EditText head = pager.findViewById(R.id.editTextHead);
        assertEquals(app.getString(R.string.clock_voice_head), head.getText().toString());
        head.setText("Now");

        page(pager, 6);
        TextView result59 = pager.findViewById(R.id.editTextResult59);
        // The preview joins the edited head with a sample time of 12:34. The say-00 button gives
        // the on-the-hour form, "exactly".
        assertEquals("Now 12 o'clock 34 minutes", result59.getText().toString());
        pager.findViewById(R.id.buttonSay59).performClick();
        assertEquals("Now 12 o'clock 34 minutes", tts.getLastSpokenText());
        pager.findViewById(R.id.buttonSay00).performClick();
        assertEquals("Now 12 o'clock exactly", tts.getLastSpokenText());

        page(pager, 7);
        pager.findViewById(R.id.buttonCreateVoices).performClick();
        // Away and back while the files are being made: the page is made again, its button off.
        page(pager, 0);
        page(pager, 7);
        TextView button = pager.findViewById(R.id.buttonCreateVoices);
        // While files are being made, the re-created page keeps the button disabled and the dialog
        // cannot be cancelled.
        assertTrue(!button.isEnabled() && !dialog.isCancelable());
        // A re-enabled button marks the end of the run.
        PhoneHost.await(phoneService, button::isEnabled);

        // The expected send order has 74 files: head, h1 to h12, m1 to m59, then m0 and tail.
        // replies must match it exactly, each path under APP_ROOT_PATH/wav.
        List<String> names = new ArrayList<>();
        names.add(".head.wav");
        for (int h = 1; h <= 12; h++) names.add(".h" + h + ".wav");
        for (int m = 1; m <= 59; m++) names.add(".m" + m + ".wav");
        names.add(".m0.wav");
        names.add(".tail.wav");
        List<String> sent = new ArrayList<>();
        for (String name : names) sent.add(Constant.APP_ROOT_PATH + "/wav/" + name);
        assertEquals(sent, replies);
        // The watch's copies in WAV_PATH hold the synthesized text. The head takes the edited
        // "Now" and the m0 file holds "exactly".
        assertEquals("Now\n", read(Constant.WAV_PATH + "/.head.wav"));
        assertEquals("3 o'clock\n", read(Constant.WAV_PATH + "/.h3.wav"));
        assertEquals("exactly\n", read(Constant.WAV_PATH + "/.m0.wav"));
        byte[] nosound = readAll(app.getAssets().open("nosound.wav"));
        // The tail is not synthesized text: it equals the nosound.wav asset byte for byte.
        assertArrayEquals(nosound, Files.readAllBytes(new File(Constant.WAV_PATH, ".tail.wav").toPath()));
        // The state line ends on the last file at 100%.
        assertEquals(" (100%).tail.wav " + app.getString(R.string.voice_transferred),
                ((TextView) pager.findViewById(R.id.editTextTTSState)).getText().toString());
        assertTrue(dialog.isCancelable());
        // The requested orientation is back to unspecified once the run is over.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, phone.getRequestedOrientation());
        // mSoundPool is private, so it is read by reflection to check that the success sound was
        // played.
        SoundPool sounds = ReflectionHelpers.getField(phone, "mSoundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.successful));

        // "Test on watch": the watch says the time from the files at once.
        players.clear();
        // Taken before the click so that assertSaidTime can accept this minute or the next one.
        List<String> now = timeFiles();
        pager.findViewById(R.id.buttonPlayInGear).performClick();
        // One player per file: head, hour, minute, tail.
        PhoneHost.await(phoneService, () -> players.size() >= 4);
        assertSaidTime(now);

        // A file the engine cannot make ends the run: the dialog is free again, with the error sound.
        tts.simulateSynthesizeToFileResult(TextToSpeech.ERROR);
        button.performClick();
        PhoneHost.await(phoneService, button::isEnabled);
        assertTrue(dialog.isCancelable());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, phone.getRequestedOrientation());
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.error));

        // The texts are kept for the next time the dialog opens.
        dialog.dismiss();
        idle();
        shadowOf(phone).clickMenuItem(R.id.action_tts_clock_voice);
        idle();
        pager = fragment(phone, ClockVoiceFragment.class).getView().findViewById(R.id.pager);
        assertEquals("Now", ((EditText) pager.findViewById(R.id.editTextHead)).getText().toString());
    }

    @Test
    public void clock10VoiceDialog_creates_twice_with_both_orders() throws Exception {
        setBluetoothAudio(true);
        new FaceHost(320, false);
        shadowOf(phone).clickMenuItem(R.id.action_tts_clock_10_voice);
        idle();
        Clock10VoiceFragment dialog = fragment(phone, Clock10VoiceFragment.class);
        ShadowTextToSpeech tts = engine();
        ViewPager pager = dialog.getView().findViewById(R.id.pager);
        // The 10-minute dialog also has eight pages, with the same preview (6) and create (7)
        // positions.
        assertEquals(8, pager.getAdapter().getCount());

        page(pager, 6);
        // Minute-first order is the default: "10 minutes to" comes before the hour.
        assertEquals("It is 10 minutes to 12 o'clock",
                ((TextView) pager.findViewById(R.id.editTextResult10)).getText().toString());
        pager.findViewById(R.id.buttonSay10).performClick();
        assertEquals("It is 10 minutes to 12 o'clock", tts.getLastSpokenText());

        page(pager, 7);
        TextView button = pager.findViewById(R.id.buttonCreateVoices);
        button.performClick();
        PhoneHost.await(phoneService, button::isEnabled);
        // One reply per file made, twelve in all.
        assertEquals(12, replies.size());
        assertEquals("It is 10 minutes to 12 o'clock\n", read(Constant.WAV_PATH + "/.10h12.wav"));

        // Hour first, then "create" a second time in the same dialog.
        page(pager, 1);
        ((RadioGroup) pager.findViewById(R.id.radioGroupClock10)).check(R.id.radioButtonHourFirst);
        page(pager, 7);
        // Looked up again because paging away and back can re-create the page, as the first test
        // shows.
        TextView button2 = pager.findViewById(R.id.buttonCreateVoices);
        button2.performClick();
        PhoneHost.await(phoneService, button2::isEnabled);
        // replies accumulates across runs, so 24 after the second. The last one, index 23, is the
        // hour-12 file, which is made last.
        assertEquals(24, replies.size());
        assertEquals(Constant.APP_ROOT_PATH + "/wav/.10h12.wav", replies.get(23));
        // The same file is overwritten, now with the hour-first text.
        assertEquals("It is 12 o'clock 10 minutes to\n", read(Constant.WAV_PATH + "/.10h12.wav"));
        assertEquals(" (100%).10h12.wav " + app.getString(R.string.voice_transferred),
                ((TextView) pager.findViewById(R.id.editTextTTSState)).getText().toString());

        // "Test on watch": the 10-minute voice for the coming hour.
        players.clear();
        // Taken before the click. Only the coming hour's file is played, so one player is
        // expected: at 3:50, .10h4.wav.
        int next = nextHour();
        pager.findViewById(R.id.buttonPlayInGear).performClick();
        PhoneHost.await(phoneService, () -> players.size() >= 1);
        assertEquals(Arrays.asList(Constant.WAV_PATH + "/.10h" + next + ".wav"), sources());

        // A file the engine cannot make ends the run, with the error sound.
        tts.simulateSynthesizeToFileResult(TextToSpeech.ERROR);
        button2.performClick();
        PhoneHost.await(phoneService, button2::isEnabled);
        assertTrue(dialog.isCancelable());
        SoundPool sounds = ReflectionHelpers.getField(phone, "mSoundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.error));
    }

    @Test
    public void watchSaysTime_onScreenOn_atMostEvery10Minutes_phoneTestAtOnce() throws Exception {
        setBluetoothAudio(true);
        FaceHost watch = new FaceHost(320, false);
        List<String> now = timeFiles();
        tap(watch, 300, 300); // column 3, row 3: clock voice on, said once at once
        assertSaidTime(now);

        players.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // A screen-on within ten minutes of the last saying plays nothing.
        assertEquals(0, players.size());

        Calendar past = Calendar.getInstance();
        past.add(Calendar.SECOND, -1);
        // Moving the watch service's gCalendarSaidTimePlus10Min one second into the past makes the
        // next screen-on fall outside the ten-minute window.
        ReflectionHelpers.setField(watch.service, "gCalendarSaidTimePlus10Min", past); // ten minutes on
        now = timeFiles();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertSaidTime(now);

        // The phone's test command is said at once, within the ten minutes.
        players.clear();
        now = timeFiles();
        // The phone's test command bypasses the ten-minute window and is spoken at once.
        phoneService.withIntent(new Intent(FoFoClockService.ACTION_TEST_CLOCK_VOICE)).startCommand(0, 1);
        PhoneHost.await(phoneService, () -> players.size() >= 4);
        assertSaidTime(now);
    }

    @Test
    public void watch10MinuteVoice_atHh50_withTheScreenOff_playsTheComingHour() throws Exception {
        setBluetoothAudio(true);
        FaceHost watch = new FaceHost(320, false);
        tap(watch, 300, 20); // column 3, row 0: 10-minute voice on
        // Turning the 10-minute voice on schedules an alarm; the next scheduled one is taken from
        // the shadow alarm manager.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) watch.service.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();

        PowerManager power = (PowerManager) watch.service.getSystemService(Context.POWER_SERVICE);
        // Screen off: the alarm must still play the voice.
        shadowOf(power).setIsInteractive(false);
        int next = nextHour();
        // Fires the alarm's PendingIntent directly instead of advancing the clock.
        alarm.operation.send();
        idle();
        // contains rather than equals, because other players may also exist. "res:" marks a player
        // given a raw resource, here the success sound.
        assertTrue(sources().toString(), sources().contains(Constant.WAV_PATH + "/.10h" + next + ".wav"));
        assertTrue(sources().contains("res:" + R.raw.successful));
    }

    @Test
    public void withoutBluetoothAudio_theWatchAsksThePhoneToSpeak() throws Exception {
        setBluetoothAudio(false);
        FaceHost watch = new FaceHost(320, false);
        // Waits until the watch knows the phone's node id; until then it has nowhere to send the
        // command.
        PhoneHost.await(phoneService, () -> ReflectionHelpers.getField(watch.service, "mPhoneNodeId") != null); // found the phone
        List<String> now = timeFiles();
        tap(watch, 300, 300);
        PhoneHost.await(phoneService, () -> players.size() >= 4);
        // The players here are the phone's, because both sides share one process.
        assertSaidTime(now);

        players.clear();
        int next = nextHour();
        phoneService.withIntent(new Intent(FoFoClockService.ACTION_TEST_CLOCK10_VOICE)).startCommand(0, 1);
        PhoneHost.await(phoneService, () -> players.size() >= 1);
        // The path is under APP_ROOT_PATH/wav, the phone's copy, not WAV_PATH, which shows that
        // the phone played it.
        assertEquals(Arrays.asList(Constant.APP_ROOT_PATH + "/wav/.10h" + next + ".wav"), sources());
        // Exactly two commands, in order: sayTime from the tap and sayClock10 from the test
        // command.
        assertEquals(Arrays.asList("sayTime", "sayClock10"), CommandLog.commands);
    }

    @Test
    public void watchStoresEachFileByNameInItsWavFolder_andRepliesAnErrorOnAShortOrMissingFile() throws Exception {
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        client.blockingConnect(1, TimeUnit.SECONDS);
        // The asset always holds three bytes. With size 3 the stated size matches; with size 4 it
        // does not.
        for (long size : new long[] {3, 4}) {
            PutDataMapRequest request = PutDataMapRequest.create("/clockvoice");
            request.getDataMap().putAsset("wav", Asset.createFromBytes(new byte[] {1, 2, 3}));
            // The phone-side directory is dropped: the watch stores the file under WAV_PATH by its
            // file name alone.
            request.getDataMap().putString("wavfilename", "/phone/voices/.h" + size + ".wav");
            request.getDataMap().putLong("wavfilesize", size);
            Wearable.DataApi.putDataItem(client, request.asPutDataRequest());
            // size - 2 gives the reply count expected after each item: 1, then 2.
            PhoneHost.await(phoneService, () -> replies.size() == size - 2);
        }
        // A matching item is answered with its name, and the short one with the error text.
        assertEquals(Arrays.asList("/phone/voices/.h3.wav", "Unknown network error."), replies);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(Constant.WAV_PATH, ".h3.wav").toPath()));

        // An item without its wav asset gets an error reply as well.
        PutDataMapRequest request = PutDataMapRequest.create("/clockvoice");
        request.getDataMap().putString("wavfilename", "/phone/voices/.h5.wav");
        Wearable.DataApi.putDataItem(client, request.asPutDataRequest());
        PhoneHost.await(phoneService, () -> replies.size() == 3);
        assertEquals("Unknown network error.", replies.get(2));
    }

    /** The dialog's text-to-speech engine, set to finish each file it synthesizes. */
    private static ShadowTextToSpeech engine() {
        // The dialog's engine is the last TextToSpeech made. SUCCESS lets each synthesis to file
        // complete.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        return tts;
    }

    /** The four files that say the current time: head, hour, minute, tail. */
    private static List<String> timeFiles() {
        Calendar now = Calendar.getInstance();
        // Calendar.HOUR is 0-11, and 0 becomes 12, so noon and midnight use .h12.wav. At 15:07 the
        // files are .h3.wav and .m7.wav.
        int hour = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
        return Arrays.asList(Constant.WAV_PATH + "/.head.wav", Constant.WAV_PATH + "/.h" + hour + ".wav",
                Constant.WAV_PATH + "/.m" + now.get(Calendar.MINUTE) + ".wav", Constant.WAV_PATH + "/.tail.wav");
    }

    /** The time was said (taken just before, or now if the minute turned): four players, the first started. */
    private void assertSaidTime(List<String> before) {
        // Checks against both the list taken earlier and a fresh one, in case the minute turned in
        // between. Only the first player is required to be playing.
        assertTrue(sources().toString(), sources().equals(before) || sources().equals(timeFiles()));
        assertTrue(shadowOf(players.get(0)).isReallyPlaying());
    }

    /** What each player was given: a file's path, or a raw resource's id. */
    private List<String> sources() {
        List<String> list = new ArrayList<>();
        for (MediaPlayer p : players) {
            ShadowMediaPlayer player = shadowOf(p);
            // A file source gives its URI path; otherwise "res:" plus the resource id.
            list.add(player.getSourceUri() != null ? player.getSourceUri().getPath() : "res:" + player.getSourceResId());
        }
        return list;
    }

    private static void tap(FaceHost watch, int x, int y) {
        // TOUCH and then TAP, the sequence a watch face gets for a tap; idle runs what the tap
        // posts.
        watch.engine.onTapCommand(WatchFaceService.TAP_TYPE_TOUCH, x, y, 0);
        watch.engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, x, y, 0);
        idle();
    }

    private static int nextHour() {
        // Calendar.HOUR is 0-11, so this gives 1-12: 3:50 gives 4 and 11:50 gives 12.
        int hour = Calendar.getInstance().get(Calendar.HOUR) + 1;
        return hour > 12 ? hour - 12 : hour;
    }

    private static void page(ViewPager pager, int position) {
        // false switches the page at once, without scrolling.
        pager.setCurrentItem(position, false);
        idle();
    }

    private static void setBluetoothAudio(boolean connected) {
        // Sets the A2DP state the tests vary: connected means the watch plays, disconnected means
        // it asks the phone.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.A2DP,
                connected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        // Closes the stream even when the read fails.
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 100 ms of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** A listener beside the app's on the data layer: notes the commands the watch sends the phone. */
    public static class CommandLog extends WearableListenerService {
        /**
         * Static, so messages to any instance land in one list; setUp clears it.
         */
        static final List<String> commands = new ArrayList<>();

        @Override
        public void onMessageReceived(MessageEvent event) {
            // Records only "/commandFromWear" payloads, decoded as text.
            if ("/commandFromWear".equals(event.getPath())) commands.add(new String(event.getData()));
        }
    }
}
