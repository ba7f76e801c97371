/*
 * Shows a CircularAnimView of type TYPE_CLOCK10, sized to the "gW" extra, and drives its frames
 * from a Handler. Every 100 ms the handler checks whether the view reports it has ended. Until
 * then it invalidates the view and schedules the next check. When the view has ended, it waits one
 * second and finishes the activity.
 */
package com.galrira.fofoclockstyler.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrira.fofoclockstyler.R;
import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.view.CircularAnimView;

import java.lang.ref.WeakReference;

public class Clock10Activity extends Activity {

    private static final String TAG = LogUtil.makeLogTag(Clock10Activity.class);

    private static final int MSG_REPEAT_ANIM = 1;
    private static final int MSG_TERMINATE = 2;

    private CircularAnimView mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.LOGD(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The default side length is 320 px. The size is written straight into the view's layout
        // params before init() receives the same values.
        int gW = getIntent().getIntExtra("gW", 320);
        boolean isRound = getIntent().getBooleanExtra("isRound", false);

        setContentView(R.layout.activity_having_circular);
        mView = (CircularAnimView) findViewById(R.id.view);
        mView.getLayoutParams().width = gW;
        mView.getLayoutParams().height = gW;
        mView.init(gW, isRound, CircularAnimView.TYPE_CLOCK10);

        // The first check runs as soon as the message queue gets to it, and this starts the
        // polling loop.
        mUpdateTimeHandler.sendEmptyMessage(MSG_REPEAT_ANIM);
    }

    @Override
    protected void onDestroy() {
        LogUtil.LOGD(TAG, "onDestroy");
        super.onDestroy();
    }


    // Repeats the animation until it ends, then finishes the activity
    private final Handler mUpdateTimeHandler = new UpdateTimeHandler(this);
    /**
     * The handler holds the activity only through a WeakReference, so pending delayed messages do
     * not keep it reachable. If the activity has been collected, any message that arrives is
     * dropped.
     */
    static class UpdateTimeHandler extends Handler {
        private final WeakReference<Clock10Activity> mActivity;
        UpdateTimeHandler(Clock10Activity activity) {
            mActivity = new WeakReference<Clock10Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Clock10Activity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REPEAT_ANIM:
                // Once MSG_TERMINATE is posted, no MSG_REPEAT_ANIM is scheduled, so the loop stops
                // and the activity closes one second later.
                if (mView.isEnded()) {
                    mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_TERMINATE, 1000);
                } else {
                    mView.invalidate();
                    mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_REPEAT_ANIM, 100);
                }
                break;
            case MSG_TERMINATE:
                finish();
                break;
            default:
                break;
        }
    }
}
