/* Stand-in for the android-spinnerwheel library's OnWheelClickedListener (antistatic.spinnerwheel): only what this project calls. */
package antistatic.spinnerwheel;

/**
 * Told when an item of a wheel is tapped; itemIndex is the adapter index of the tapped item.
 */
public interface OnWheelClickedListener {
    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
