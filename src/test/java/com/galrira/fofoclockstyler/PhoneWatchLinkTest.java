package com.galrira.fofoclockstyler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.galrira.fofoclockstyler.service.FoFoClockService;
import com.galrira.fofoclockstyler.util.Util;
import com.galrira.fofoclockstyler.weather.IntentServiceForBatteryData;
import com.galrira.fofoclockstyler.weather.IntentServiceForWeatherData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The phone and the watch talk over the data layer; a style sent from Tab3 is installed on the watch. */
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
        new FaceHost(320, false);
        PhoneHost.await(() -> prefs.contains("brand"));

        assertEquals(Build.MODEL, prefs.getString("model", null));
        assertEquals(Build.BRAND, prefs.getString("brand", null));
        List<String> started = new ArrayList<>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getBooleanExtra("/alarmEtcData", false)) started.add(intent.getComponent().getClassName());
        }
        assertEquals(Arrays.asList(IntentServiceForWeatherData.class.getName(),
                IntentServiceForBatteryData.class.getName()), started);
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
        PhoneHost.await(phone, () -> ShadowToast.shownToastCount() > toasts);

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
        assertTrue(PhoneHost.deliverStartCommand(phone));
        // The phone gets no reply; a matching model is installed well within these 2 s.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(0, new File(Constant.APP_ROOT_PATH).list((dir, name) -> name.startsWith(".3_")).length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.black_hole).getVisibility());
    }
}
