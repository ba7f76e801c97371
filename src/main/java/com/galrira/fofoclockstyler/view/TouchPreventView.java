/*
 * Overlays a dimmed layer with a looping frame animation that can swallow touches while work is in
 * progress. The constructors inflate the overlay into this layout and keep it hidden.
 * disable_touch is the one switch: it sets the flag read by onTouchEvent and shows or hides the
 * overlay with its animation.
 */
package com.galrira.fofoclockstyler.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galrira.fofoclockstyler.R;
import com.galrira.fofoclockstyler.util.LogUtil;

public class TouchPreventView extends RelativeLayout {
  private static final String TAG = LogUtil.makeLogTag(TouchPreventView.class);

  private ImageView animationView;
  private boolean touch_disabled = false;
  private View root;

  public TouchPreventView(Context context) {
    super(context);
    init(context);
  }

  public TouchPreventView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public TouchPreventView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Inflating with attachToRoot true adds the layout's contents to this view, so the returned
    // root is this view itself and hiding it hides the whole overlay.
    root = inflater.inflate(R.layout.view_touchblackholeview, this, true);
    root.setVisibility(INVISIBLE);

    root.findViewById(R.id.ivBackground).setBackgroundColor(0xb0000000);
    animationView = (ImageView) root.findViewById(R.id.ivAnimation);
    // The size is written straight into the inflated layout params as 100 pixels, before the first
    // layout pass, so no extra layout request is made here.
    animationView.getLayoutParams().width = 100;
    animationView.getLayoutParams().height = 100;
    animationView.setBackgroundResource(R.drawable.loadings);
  }

  @Override
  public boolean onTouchEvent(@NonNull MotionEvent event) {
    // Returning true consumes every touch that reaches this view, so it does not pass to views
    // underneath; returning false lets touches fall through.
    return touch_disabled;
  }

  public void disable_touch(boolean disabled) {
    LogUtil.LOGD(TAG, "disable_touch(): " + disabled);
    touch_disabled = disabled;
    if (animationView != null) {
      if (disabled) {
        // The animation is started in a posted Runnable, so the cast and start run on the view's
        // queue after this call, not inside it; the cast needs the loadings background to be an
        // AnimationDrawable.
        animationView.post(new Runnable() {
          public void run() {
            AnimationDrawable frameAnimation =
                    (AnimationDrawable) animationView.getBackground();
            frameAnimation.start();
          }
        });
        root.setVisibility(VISIBLE);
      } else {
        animationView.post(new Runnable() {
          public void run() {
            AnimationDrawable frameAnimation =
                    (AnimationDrawable) animationView.getBackground();
            frameAnimation.stop();
          }
        });
        root.setVisibility(INVISIBLE);
      }
      // Both branches change visibility and animation state, so a redraw is requested after either
      // one.
      invalidate();
    }
  }
}
