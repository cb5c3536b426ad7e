/*
 * Stand-in for DragSortListView of the DragSortListView library (com.mobeta.android.dslv), which no
 * registry serves. It keeps only the members the app calls: a ListView that hands drops and removes,
 * started by its DragSortController, to the listeners the app sets.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

    /** Receives a finished drag: the item moved from one list position to another. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Receives a removed item, by list position. */
    public interface RemoveListener {
        void remove(int which);
    }

    /** Makes and drops the view that follows the finger while an item is dragged. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    private FloatViewManager mFloatViewManager;
    private DropListener mDropListener;
    private RemoveListener mRemoveListener;

    private View mFloatView;
    private int mSrcPos = INVALID_POSITION;
    private int mFloatY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    public void setRemoveListener(RemoveListener l) {
        mRemoveListener = l;
    }

    /** Starts dragging the item at position; the float view is drawn at y. */
    boolean startDrag(int position, int y) {
        if (position == INVALID_POSITION || mSrcPos != INVALID_POSITION) {
            return false;
        }
        mSrcPos = position;
        mFloatY = y;
        mFloatView = mFloatViewManager == null ? null : mFloatViewManager.onCreateFloatView(position);
        if (mFloatView != null) {
            int w = mFloatView.getLayoutParams() != null ? mFloatView.getLayoutParams().width : getWidth();
            int h = mFloatView.getLayoutParams() != null ? mFloatView.getLayoutParams().height : 0;
            mFloatView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            mFloatView.layout(0, 0, w, h);
        }
        invalidate();
        return true;
    }

    /** Moves the float view with the finger. */
    void dragTo(int y) {
        mFloatY = y;
        invalidate();
    }

    /** Ends the drag at y and hands the move to the drop listener. */
    void stopDrag(int x, int y) {
        int from = mSrcPos;
        int to = pointToPosition(x, y);
        if (to == INVALID_POSITION) {
            View first = getChildAt(0);
            to = (first != null && y < first.getTop()) ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        if (mFloatView != null && mFloatViewManager != null) {
            mFloatViewManager.onDestroyFloatView(mFloatView);
        }
        mFloatView = null;
        mSrcPos = INVALID_POSITION;
        invalidate();
        if (mDropListener != null && from != INVALID_POSITION && to != INVALID_POSITION) {
            mDropListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
        }
    }

    /** Hands the item at position to the remove listener. */
    void removeItem(int which) {
        if (mRemoveListener != null) {
            mRemoveListener.remove(which - getHeaderViewsCount());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFloatView != null) {
            canvas.save();
            canvas.translate(0, mFloatY - mFloatView.getHeight() / 2);
            mFloatView.draw(canvas);
            canvas.restore();
        }
    }
}
