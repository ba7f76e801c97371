/* Stand-in for the android-spinnerwheel library's OnWheelScrollListener (antistatic.spinnerwheel): only what this project calls. */
package antistatic.spinnerwheel;

/**
 * Told when a wheel starts moving (a drag or a scroll) and when it has stopped on an item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
