package com.galrira.fofoclockstyler;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.WindowInsets;

import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

/**
 * The host's part for the watch face, as Wear drives it: service created, engine created,
 * surface size, window insets, visible, a time tick; then the main looper runs the first frames.
 */
public class FaceHost {
    public final FoFoClockFaceService service;
    public final CanvasWatchFaceService.Engine engine;

    public FaceHost(int size, boolean round) {
        service = Robolectric.buildService(FoFoClockFaceService.class).create().get();
        engine = service.onCreateEngine();
        engine.onCreate(null);
        engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, size, size);
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(round)
                .setSystemWindowInsets(Insets.of(0, 0, 0, 0)).build());
        engine.onVisibilityChanged(true);
        engine.onTimeTick();
        idle(2000);
    }

    /** Lets the main looper (and Handler time) run for the given milliseconds. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
