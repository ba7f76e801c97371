/*
 * Stand-in for the Wear watch-face host's WatchFaceStyle (android.support.wearable.watchface):
 * only what this project calls. The style holds the values given to its Builder, but for
 * whether it accepts taps: the host here delivers taps to the face whatever its style says.
 */
package android.support.wearable.watchface;

import android.content.Context;

public class WatchFaceStyle {
    public static final int PEEK_MODE_VARIABLE = 0;
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;
    public static final int PEEK_OPACITY_MODE_TRANSLUCENT = 1;
    public static final int AMBIENT_PEEK_MODE_HIDDEN = 1;
    public static final int PROTECT_STATUS_BAR = 1;

    private final int mCardPeekMode;
    private final int mBackgroundVisibility;
    private final int mPeekOpacityMode;
    private final int mAmbientPeekMode;
    private final boolean mShowSystemUiTime;
    private final int mViewProtectionMode;
    private final int mHotwordIndicatorGravity;
    private final int mStatusBarGravity;

    private WatchFaceStyle(Builder b) {
        mCardPeekMode = b.mCardPeekMode;
        mBackgroundVisibility = b.mBackgroundVisibility;
        mPeekOpacityMode = b.mPeekOpacityMode;
        mAmbientPeekMode = b.mAmbientPeekMode;
        mShowSystemUiTime = b.mShowSystemUiTime;
        mViewProtectionMode = b.mViewProtectionMode;
        mHotwordIndicatorGravity = b.mHotwordIndicatorGravity;
        mStatusBarGravity = b.mStatusBarGravity;
    }

    public static class Builder {
        private int mCardPeekMode;
        private int mBackgroundVisibility;
        private int mPeekOpacityMode;
        private int mAmbientPeekMode;
        private boolean mShowSystemUiTime;
        private int mViewProtectionMode;
        private int mHotwordIndicatorGravity;
        private int mStatusBarGravity;

        public Builder(Context context) {
        }

        public Builder setCardPeekMode(int mode) {
            mCardPeekMode = mode;
            return this;
        }

        public Builder setBackgroundVisibility(int visibility) {
            mBackgroundVisibility = visibility;
            return this;
        }

        public Builder setPeekOpacityMode(int mode) {
            mPeekOpacityMode = mode;
            return this;
        }

        public Builder setAmbientPeekMode(int mode) {
            mAmbientPeekMode = mode;
            return this;
        }

        public Builder setShowSystemUiTime(boolean show) {
            mShowSystemUiTime = show;
            return this;
        }

        public Builder setViewProtectionMode(int mode) {
            mViewProtectionMode = mode;
            return this;
        }

        public Builder setHotwordIndicatorGravity(int gravity) {
            mHotwordIndicatorGravity = gravity;
            return this;
        }

        public Builder setAcceptsTapEvents(boolean accepts) {
            return this;
        }

        public Builder setStatusBarGravity(int gravity) {
            mStatusBarGravity = gravity;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(this);
        }
    }
}
