/* Stand-in for the android-spinnerwheel library's AbstractWheelTextAdapter (antistatic.spinnerwheel.adapters): only what this project calls. */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Gives a wheel its items: each item is the layout set with setItemResource, whose text view
 * (setItemTextResource) shows getItemText of the item.
 */
public abstract class AbstractWheelTextAdapter {

    private final Context mContext;
    private int mItemResourceId;
    private int mItemTextResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        mContext = context;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResourceId) {
        mItemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        mItemTextResourceId = itemTextResourceId;
    }

    /**
     * The view of item index; convertView, when not null, is an earlier item view to reuse. A new
     * item is inflated with its layout params, as into the wheel's item layout: a TextView reads
     * them when its text changes after a layout.
     */
    public View getItem(int index, View convertView) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(mItemResourceId, new FrameLayout(mContext), false);
        TextView text = (TextView) view.findViewById(mItemTextResourceId);
        text.setText(getItemText(index));
        return view;
    }
}
