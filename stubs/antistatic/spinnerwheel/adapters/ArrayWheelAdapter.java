/* Stand-in for the android-spinnerwheel library's ArrayWheelAdapter (antistatic.spinnerwheel.adapters): only what this project calls. */
package antistatic.spinnerwheel.adapters;

import android.content.Context;

/**
 * The items of an array, shown with their toString.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private final T[] mItems;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        mItems = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        return mItems[index].toString();
    }

    @Override
    public int getItemsCount() {
        return mItems.length;
    }
}
