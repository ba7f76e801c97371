/*
 * Stand-in for the Wear watch-face host's WatchFaceService (android.support.wearable.watchface):
 * only what this project calls. Here Robolectric is the host: the app's host code (start, tests)
 * creates the service, calls onCreateEngine() and then drives the engine's callbacks in Android's
 * order: onCreate(holder), onSurfaceChanged(holder, format, w, h), onApplyWindowInsets(insets),
 * onVisibilityChanged(true), onTimeTick(), onTapCommand(...), onAmbientModeChanged(...),
 * onPropertiesChanged(...), onUnreadCountChanged(...), onDestroy().
 */
package android.support.wearable.watchface;

import android.app.NotificationManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;

public abstract class WatchFaceService extends WallpaperService {
    public static final int TAP_TYPE_TOUCH = 0;
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    public static final int TAP_TYPE_TAP = 2;

    public static final int INTERRUPTION_FILTER_NONE = NotificationManager.INTERRUPTION_FILTER_NONE;

    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

    @Override
    public abstract Engine onCreateEngine();

    /**
     * Keeps the state the host reports (visibility, ambient mode). The callbacks the face
     * overrides do nothing more here.
     */
    public abstract class Engine extends WallpaperService.Engine {
        private boolean mVisible;
        private boolean mInAmbientMode;

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            mVisible = visible;
        }

        @Override
        public boolean isVisible() {
            return mVisible;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            mInAmbientMode = inAmbientMode;
        }

        @Override
        public boolean isInAmbientMode() {
            return mInAmbientMode;
        }

        public void onUnreadCountChanged(int count) {
        }

        public void onTimeTick() {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onInterruptionFilterChanged(int interruptionFilter) {
        }

        public void onPeekCardPositionUpdate(Rect rect) {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }
    }
}
