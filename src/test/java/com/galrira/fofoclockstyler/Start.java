package com.galrira.fofoclockstyler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import com.galrira.fofoclockstyler.service.FoFoClockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: runs both programs in their host, Robolectric, as Android would. MainApplication
 * comes from the manifest, the launcher activity is launched, the data-layer listener services are
 * created as the system binds them, and the watch face's engine is started on a 320x320 screen.
 * Then the user opens a style on the phone and sends it with Tab3's transfer button; the watch
 * installs its blocks and the face draws them. Writes target/start-phone.png and
 * target/start-face.png.
 * Run with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceController<FoFoClockService> phoneListener = Robolectric.buildService(FoFoClockService.class).create();
        Robolectric.buildService(WearListenerService.class).create();

        FaceHost face = new FaceHost(320, false);
        // The face has found the phone and told it the watch model.
        PhoneHost.await(() -> PreferenceManager.getDefaultSharedPreferences(activity).contains("model"));

        // Send a style to the watch: open it on the Style tab, tap Tab3's transfer button, wait for the result toast.
        PhoneHost.openStyle(activity, 3);
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.Button_xfer).performClick();
        PhoneHost.await(phoneListener, () -> ShadowToast.shownToastCount() > toasts);
        FaceHost.idle(1000);

        View screen = activity.getWindow().getDecorView();
        Bitmap phone = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The renderer's frames: the pager's page scroll advances as it is drawn.
        for (int frame = 0; frame < 60; frame++) {
            screen.draw(new Canvas(phone));
            FaceHost.idle(16);
        }
        System.out.println("Phone screen: " + write(phone, "start-phone.png"));
        System.out.println("Watch face:   " + write(face.engine.getSurfaceBitmap(), "start-face.png"));
    }

    private static String write(Bitmap bitmap, String name) throws IOException {
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
