/* Stand-in for the android-spinnerwheel library's AbstractWheel (antistatic.spinnerwheel): only what this project calls. */
package antistatic.spinnerwheel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

/**
 * A wheel of items from an adapter with one current item. The position of the wheel is the
 * current item plus an offset (in items) while it is dragged or scrolled; when it stops, the
 * offset is added to the current item. Subclasses draw it and turn touches into drags and taps.
 */
public abstract class AbstractWheel extends View {

    private static final int FRAME_MS = 16;
    /** Time to settle on the nearest item after a drag. */
    private static final int JUSTIFY_MS = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<>();
    /** Item views reused by drawing, one per visible slot. */
    private final List<View> mItemViews = new ArrayList<>();

    private AbstractWheelTextAdapter mViewAdapter;
    private int mCurrentItem;
    private boolean mCyclic;
    private float mOffset;
    private boolean mScrolling;

    private float mFromOffset;
    private float mToOffset;
    private long mStartTime;
    private int mDuration;

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - mStartTime;
            if (elapsed >= mDuration) {
                finishScrolling();
            } else {
                mOffset = mFromOffset + (mToOffset - mFromOffset) * elapsed / mDuration;
                invalidate();
                mHandler.postDelayed(this, FRAME_MS);
            }
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        mItemViews.clear();
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        mCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        if (getItemsCount() == 0)
            return;
        int item = toItem(index);
        if (item != mCurrentItem) {
            mCurrentItem = item;
            invalidate();
        }
    }

    /**
     * Scrolls by itemsToScroll items (negative goes back) over time milliseconds. Listeners hear
     * scrolling started now and finished when the wheel stands on the new item.
     */
    public void scroll(int itemsToScroll, int time) {
        animateOffset(itemsToScroll, time);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    protected int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    /** The wheel position in items: the current item plus the part dragged or scrolled. */
    protected float getPosition() {
        return mCurrentItem + mOffset;
    }

    /**
     * The adapter index shown at a position (items counted from item 0), or -1 where a wheel
     * that is not cyclic has no item.
     */
    protected int indexAt(int position) {
        int count = getItemsCount();
        if (mCyclic)
            return ((position % count) + count) % count;
        return position >= 0 && position < count ? position : -1;
    }

    /** The view for item index, for the visible slot slot (its view is reused). */
    protected View getItemView(int slot, int index) {
        while (mItemViews.size() <= slot)
            mItemViews.add(null);
        View view = mViewAdapter.getItem(index, mItemViews.get(slot));
        mItemViews.set(slot, view);
        return view;
    }

    protected boolean isScrolling() {
        return mScrolling;
    }

    /** A finger came down: a running scroll stops where it is. */
    protected void stopScrollAnimation() {
        mHandler.removeCallbacks(mScrollStep);
    }

    /** Moves the wheel by items (a drag); a wheel that is not cyclic stops at its ends. */
    protected void dragBy(float items) {
        startScrolling();
        float offset = mOffset + items;
        if (!mCyclic)
            offset = Math.max(-mCurrentItem, Math.min(getItemsCount() - 1 - mCurrentItem, offset));
        mOffset = offset;
        invalidate();
    }

    /** The finger left: the wheel settles on the nearest item. */
    protected void releaseDrag() {
        animateOffset(Math.round(mOffset), JUSTIFY_MS);
    }

    /** A tap itemsFromCenter items away from the middle of the wheel. */
    protected void clickAt(float itemsFromCenter) {
        int index = indexAt(Math.round(getPosition() + itemsFromCenter));
        if (index < 0)
            return;
        for (OnWheelClickedListener listener : new ArrayList<>(mClickingListeners))
            listener.onItemClicked(this, index);
    }

    private void animateOffset(float toOffset, int time) {
        mHandler.removeCallbacks(mScrollStep);
        startScrolling();
        mFromOffset = mOffset;
        mToOffset = toOffset;
        mStartTime = SystemClock.uptimeMillis();
        mDuration = time;
        mHandler.post(mScrollStep);
    }

    private void startScrolling() {
        if (mScrolling)
            return;
        mScrolling = true;
        for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners))
            listener.onScrollingStarted(this);
    }

    private void finishScrolling() {
        int target = mCurrentItem + Math.round(mToOffset);
        mOffset = 0;
        mScrolling = false;
        if (getItemsCount() > 0)
            mCurrentItem = toItem(target);
        invalidate();
        for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners))
            listener.onScrollingFinished(this);
    }

    /** Wraps a position into the items of a cyclic wheel, or clamps it to the ends otherwise. */
    private int toItem(int position) {
        int count = getItemsCount();
        return mCyclic ? indexAt(position) : Math.max(0, Math.min(count - 1, position));
    }
}
