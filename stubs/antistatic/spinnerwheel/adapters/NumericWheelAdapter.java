/* Stand-in for the android-spinnerwheel library's NumericWheelAdapter (antistatic.spinnerwheel.adapters): only what this project calls. */
package antistatic.spinnerwheel.adapters;

import android.content.Context;

/**
 * The numbers minValue to maxValue, written with a String.format pattern such as "%02d".
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int mMinValue;
    private final int mMaxValue;
    private final String mFormat;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        mMinValue = minValue;
        mMaxValue = maxValue;
        mFormat = format;
    }

    @Override
    public CharSequence getItemText(int index) {
        return String.format(mFormat, mMinValue + index);
    }

    @Override
    public int getItemsCount() {
        return mMaxValue - mMinValue + 1;
    }
}
