package com.galrira.fofoclockstyler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.galrira.fofoclockstyler.service.FoFoClockService;
import com.galrira.fofoclockstyler.util.Util;
import com.galrira.fofoclockstyler.weather.IntentServiceForBatteryData;
import com.galrira.fofoclockstyler.weather.IntentServiceForWeatherData;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Issue 5: the phone and the watch talk over the data layer; a style sent from Tab3 is installed on the watch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneWatchLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** The two listener services, created as the system binds them; returns the phone's. */
    private static ServiceController<FoFoClockService> createListenerServices() {
        ServiceController<FoFoClockService> phone = Robolectric.buildService(FoFoClockService.class).create();
        Robolectric.buildService(WearListenerService.class).create();
        return phone;
    }

    /**
     * Constant.APP_ROOT_PATH is fixed when the class loads, so every test of this JVM shares it:
     * blocks installed by an earlier test are removed, as on a watch that never got a style.
     */
    private static void removeInstalledBlocks() {
        File[] installed = new File(Constant.APP_ROOT_PATH).listFiles((dir, name) -> name.matches("\\.\\d+_\\d+\\.png"));
        for (int i = 0; installed != null && i < installed.length; i++) installed[i].delete();
    }

    @Test
    public void theFaceFindsThePhoneAndTellsItTheWatchModel() {
        createListenerServices();
        FaceHost face = new FaceHost(320, false);
        PhoneHost.await(() -> prefs.contains("brand"));

        assertEquals(Build.MODEL, prefs.getString("model", null));
        assertEquals(Build.BRAND, prefs.getString("brand", null));
        List<String> started = new ArrayList<>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getBooleanExtra("/alarmEtcData", false)) started.add(intent.getComponent().getClassName());
        }
        assertEquals(Arrays.asList(IntentServiceForWeatherData.class.getName(),
                IntentServiceForBatteryData.class.getName()), started);
        // The face's cloud cell (top left) shows the phone as nearby once its turn comes.
        int nearby = BitmapFactory.decodeResource(app.getResources(), R.drawable.bt_on).getPixel(34, 34);
        for (int ms = 0; ms < 3000 && face.engine.getSurfaceBitmap().getPixel(34, 34) != nearby; ms += 250) {
            FaceHost.idle(250);
        }
        assertEquals(nearby, face.engine.getSurfaceBitmap().getPixel(34, 34));
    }

    @Test
    public void aStyleSentWithTheTransferButtonIsInstalledAndDrawnByTheFace() {
        removeInstalledBlocks();
        ServiceController<FoFoClockService> phone = createListenerServices();
        FaceHost face = new FaceHost(320, false);
        PhoneHost.await(() -> prefs.contains("model"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhoneHost.openStyle(activity, 3);
        View blocker = activity.findViewById(R.id.black_hole);
        int toasts = ShadowToast.shownToastCount();

        activity.findViewById(R.id.Button_xfer).performClick();
        assertEquals(View.VISIBLE, blocker.getVisibility());
        PhoneHost.deliverStartCommand(phone);
        PhoneHost.await(() -> ShadowToast.shownToastCount() > toasts);

        // The phone: the result toast, touches allowed again.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(app.getString(R.string.succeed_in_transferring), text.getText().toString());
        assertEquals(View.INVISIBLE, blocker.getVisibility());
        // The watch: each block of the opened style as a hidden PNG, the padding stored.
        Set<Integer> blockCentres = new HashSet<>();
        for (int block : Constant.RULES[0][3]) {
            Bitmap installed = Util.readBitmapByFilename(".3_" + block + ".png");
            if (block != 100) {
                assertTrue(installed.sameAs(((MainApplication) app).getStyleData()
                        .getUnitBlockBitmapDrawableArray().get(block).getBitmap()));
                blockCentres.add(installed.getPixel(installed.getWidth() / 2, installed.getHeight() / 2));
            }
        }
        assertEquals(0, prefs.getInt("padding", -1));
        // The face: the bottom row draws installed blocks.
        for (int x = 0; x < 4; x++) {
            int centre = face.engine.getSurfaceBitmap().getPixel(x * 80 + 40, 3 * 80 + 40);
            assertTrue("column " + x, blockCentres.contains(centre));
        }
    }

    @Test
    public void aTransferForAnotherWatchModelIsNotInstalled() throws InterruptedException {
        removeInstalledBlocks();
        // The phone last heard of a watch of another model.
        prefs.edit().putString("model", app.getString(R.string.build_model_motorolar_moto_360)).commit();
        ServiceController<FoFoClockService> phone = createListenerServices();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhoneHost.openStyle(activity, 3);

        activity.findViewById(R.id.Button_xfer).performClick();
        PhoneHost.deliverStartCommand(phone);
        // The phone gets no reply; a matching model is installed well within these 2 s.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(0, new File(Constant.APP_ROOT_PATH).list((dir, name) -> name.startsWith(".3_")).length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.black_hole).getVisibility());
    }

    @Test
    public void theWatchsSayTimeCommandsPlayThePhonesWavFiles() throws InterruptedException {
        createListenerServices();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The watch finds the phone's node as PeerConnectionProcessor does.
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        client.blockingConnect(30, TimeUnit.SECONDS);
        String phoneNode = Wearable.CapabilityApi.getCapability(client, "fofoclock",
                CapabilityApi.FILTER_REACHABLE).await().getCapability().getNodes().iterator().next().getId();

        List<Uri> before = sayTimeSources();
        send(phoneNode, "sayTime");
        PhoneHost.await(() -> players.size() == 4);
        List<Uri> sources = new ArrayList<>();
        for (ShadowMediaPlayer player : players) sources.add(player.getSourceUri());
        // The minute may have turned while the command travelled.
        assertTrue(sources.toString(), sources.equals(before) || sources.equals(sayTimeSources()));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        players.clear();
        int nextHour = Calendar.getInstance().get(Calendar.HOUR) % 12 + 1;
        send(phoneNode, "sayClock10");
        PhoneHost.await(() -> players.size() == 1);
        assertEquals(wav(".10h" + nextHour + ".wav"), players.get(0).getSourceUri());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    /** Sends a command on /commandFromWear as the face does. */
    private void send(String phoneNode, String command) throws InterruptedException {
        CommandSender sender = new CommandSender(app, phoneNode, command);
        sender.start();
        sender.join();
    }

    private static List<Uri> sayTimeSources() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
        return Arrays.asList(wav(".head.wav"), wav(".h" + hour + ".wav"),
                wav(".m" + now.get(Calendar.MINUTE) + ".wav"), wav(".tail.wav"));
    }

    private static Uri wav(String name) {
        return Uri.fromFile(new File(Constant.APP_ROOT_PATH + "/wav", name));
    }
}
