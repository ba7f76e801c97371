/* Stand-in for the android-spinnerwheel library's WheelVerticalView (antistatic.spinnerwheel): only what this project calls. */
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A vertical wheel: the current item in the middle slot between two lines, one neighbour above
 * and below drawn faded. Dragging up or down moves the items; a tap reports the tapped item.
 */
public class WheelVerticalView extends AbstractWheel {

    /**
     * Fixed at three in this stub, while the library's wheel takes its number of visible items
     * from the visibleItems attribute.
     */
    private static final int VISIBLE_ITEMS = 3;
    private static final int NEIGHBOUR_ALPHA = 0x80;

    private final Paint mDividerPaint = new Paint();
    private final int mTouchSlop;
    private float mDownY;
    private float mLastY;
    private boolean mDragged;

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDividerPaint.setColor(0x80888888);
        mDividerPaint.setStrokeWidth(2);
    }

    private int getItemHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / VISIBLE_ITEMS;
    }

    /** Top of the middle slot. */
    private float getCenterTop() {
        return getPaddingTop() + getItemHeight() * (VISIBLE_ITEMS / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wide enough for the widest item, high enough for VISIBLE_ITEMS of the highest.
        int itemWidth = 0;
        int itemHeight = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getItemsCount(); i++) {
            View item = getItemView(0, i);
            item.measure(unspecified, unspecified);
            itemWidth = Math.max(itemWidth, item.getMeasuredWidth());
            itemHeight = Math.max(itemHeight, item.getMeasuredHeight());
        }
        int width = itemWidth + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        if (itemHeight <= 0 || getItemsCount() == 0)
            return;
        int left = getPaddingLeft();
        int itemWidth = getWidth() - left - getPaddingRight();
        float centerTop = getCenterTop();
        float position = getPosition();
        int first = (int) Math.floor(position) - VISIBLE_ITEMS / 2 - 1;
        int last = (int) Math.ceil(position) + VISIBLE_ITEMS / 2 + 1;

        int clip = canvas.save();
        canvas.clipRect(left, getPaddingTop(), left + itemWidth, getHeight() - getPaddingBottom());
        for (int p = first; p <= last; p++) {
            int index = indexAt(p);
            if (index < 0)
                continue;
            View item = getItemView(p - first, index);
            item.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, itemWidth, itemHeight);
            int saved = canvas.save();
            canvas.translate(left, centerTop + (p - position) * itemHeight);
            if (Math.abs(p - position) >= 0.5f)
                canvas.saveLayerAlpha(0, 0, itemWidth, itemHeight, NEIGHBOUR_ALPHA);
            item.draw(canvas);
            canvas.restoreToCount(saved);
        }
        canvas.restoreToCount(clip);

        canvas.drawLine(left, centerTop, left + itemWidth, centerTop, mDividerPaint);
        canvas.drawLine(left, centerTop + itemHeight, left + itemWidth, centerTop + itemHeight, mDividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int itemHeight = getItemHeight();
        if (!isEnabled() || itemHeight <= 0 || getItemsCount() == 0)
            return false;
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = y;
                mLastY = y;
                mDragged = false;
                stopScrollAnimation();
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragged && Math.abs(y - mDownY) > mTouchSlop)
                    mDragged = true;
                if (mDragged) {
                    // Moving the finger up brings the following items into the middle.
                    dragBy((mLastY - y) / itemHeight);
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragged || isScrolling())
                    releaseDrag();
                else
                    clickAt((y - getCenterTop() - itemHeight / 2f) / itemHeight);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isScrolling())
                    releaseDrag();
                break;
        }
        return true;
    }
}
