package com.galrira.fofoclockstyler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galrira.fofoclockstyler.service.FoFoClockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: runs both programs in their host, Robolectric, as Android would. MainApplication
 * comes from the manifest, the launcher activity is launched, the data-layer listener services are
 * created as the system binds them, and the watch face's engine is started on a 320x320 screen.
 * Writes target/start-phone.png and target/start-face.png.
 * Run with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildService(FoFoClockService.class).create();
        Robolectric.buildService(WearListenerService.class).create();

        FaceHost face = new FaceHost(320, false);

        View screen = activity.getWindow().getDecorView();
        Bitmap phone = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(phone));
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
