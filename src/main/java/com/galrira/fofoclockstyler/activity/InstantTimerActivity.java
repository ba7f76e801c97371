package com.galrira.fofoclockstyler.activity;

import static com.galrira.fofoclockstyler.util.LogUtil.LOGD;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.galrira.fofoclockstyler.FoFoClockFaceService;
import com.galrira.fofoclockstyler.R;
import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.util.Util;
import com.galrira.fofoclockstyler.view.CircularAnimView;

import java.lang.ref.WeakReference;

/**
 * Wakes the screen, plays a sound and runs CircularAnimView. It redraws every 100 ms until the
 * view reports it has ended, then releases the wake lock and closes; closing earlier releases it
 * too.
 */
public class InstantTimerActivity extends Activity {
    private static final String TAG = LogUtil.makeLogTag(InstantTimerActivity.class);

    private CircularAnimView mView;
    private static final int MSG_REPEAT_ANIM = 1;
    private PowerManager.WakeLock mWakeLock;

    private final Handler mUpdateTimeHandler = new UpdateTimeHandler(this);

    /**
     * Static, with a weak reference, so pending messages do not keep the activity alive after it
     * closes.
     */
    static class UpdateTimeHandler extends Handler {
        private final WeakReference<InstantTimerActivity> mActivity;

        UpdateTimeHandler(InstantTimerActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            InstantTimerActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOGD(TAG, "turnOnScreen before");
        mWakeLock = Util.turnOnScreen(this);
        LOGD(TAG, "turnOnScreen after");

        LOGD(TAG, "onCreate");

        Util.playSound(this, 1);

        int gW = getIntent().getIntExtra("gW", 320);
        boolean isRound = getIntent().getBooleanExtra("isRound",
                false);
        setContentView(R.layout.activity_having_circular);
        mView = (CircularAnimView) findViewById(R.id.view);
        mView.getLayoutParams().width = gW;
        mView.getLayoutParams().height = gW;
        mView.init(gW, isRound);
        mView.setBackgroundColor(0xff000000);
        mView.invalidate();

        // Starts the polling loop at once; each message schedules the next one.
        mUpdateTimeHandler.sendEmptyMessage(MSG_REPEAT_ANIM);
        LOGD(TAG, "sendEmptyMessage");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed before the animation ended: the loop stops and the screen may sleep again.
        mUpdateTimeHandler.removeMessages(MSG_REPEAT_ANIM);
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // When the instant timer is started again, it starts at the beginning
        FoFoClockFaceService.gInstantTimerCurrentValueIndex = 0;
    }

    private void handleMessage(android.os.Message msg) {
        if (msg.what == MSG_REPEAT_ANIM) {
            // The wake lock is released here or in onDestroy. Calling release() on a lock that is
            // not held throws, hence the isHeld check.
            if (mView.isEnded()) {
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
                finish();
            } else {
                mView.invalidate();
                mUpdateTimeHandler.sendEmptyMessageDelayed(
                        MSG_REPEAT_ANIM, 100);
            }
        }
    }

}
