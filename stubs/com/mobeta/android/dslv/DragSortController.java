/*
 * Stand-in for DragSortController of the DragSortListView library (com.mobeta.android.dslv), which
 * no registry serves. It keeps only the members the app calls: set as the list's touch listener, it
 * starts a drag on the drag handle (on touch or on the first move, by drag-init mode) and hands the
 * drop to the list, and with fling-remove on, a swipe to the right over half the list width removes
 * the row.
 */
package com.mobeta.android.dslv;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

public class DragSortController extends SimpleFloatViewManager implements View.OnTouchListener {

    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;
    public static final int CLICK_REMOVE = 0;
    public static final int FLING_REMOVE = 1;

    private int mDragInitMode;
    private boolean mSortEnabled = true;
    private int mRemoveMode;
    private boolean mRemoveEnabled = false;
    private int mDragHandleId;

    private final DragSortListView mDslv;
    private final int mTouchSlop;
    private int mDownX;
    private int mDownY;
    private int mHitPos = AdapterView.INVALID_POSITION;
    private int mItemPos = AdapterView.INVALID_POSITION;
    private boolean mDragging;

    public DragSortController(DragSortListView dslv, int dragHandleId, int dragInitMode, int removeMode) {
        super(dslv);
        mDslv = dslv;
        mDragHandleId = dragHandleId;
        mDragInitMode = dragInitMode;
        mRemoveMode = removeMode;
        mTouchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();
    }

    public void setDragInitMode(int mode) {
        mDragInitMode = mode;
    }

    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    public void setRemoveEnabled(boolean enabled) {
        mRemoveEnabled = enabled;
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    /** The list position whose view (or its child with the given id, id 0 = the whole row) is hit. */
    private int viewIdHitPosition(int x, int y, int id) {
        int pos = mDslv.pointToPosition(x, y);
        if (pos == AdapterView.INVALID_POSITION) {
            return pos;
        }
        View item = mDslv.getChildAt(pos - mDslv.getFirstVisiblePosition());
        View box = id == 0 ? item : item.findViewById(id);
        if (box == null || !box.isShown()) {
            return AdapterView.INVALID_POSITION;
        }
        int[] itemLoc = new int[2];
        int[] boxLoc = new int[2];
        item.getLocationOnScreen(itemLoc);
        box.getLocationOnScreen(boxLoc);
        int left = item.getLeft() + boxLoc[0] - itemLoc[0];
        int top = item.getTop() + boxLoc[1] - itemLoc[1];
        boolean hit = x >= left && x < left + box.getWidth() && y >= top && y < top + box.getHeight();
        return hit ? pos : AdapterView.INVALID_POSITION;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mDragging = false;
                mItemPos = mDslv.pointToPosition(x, y);
                mHitPos = mSortEnabled ? viewIdHitPosition(x, y, mDragHandleId) : AdapterView.INVALID_POSITION;
                if (mHitPos != AdapterView.INVALID_POSITION && mDragInitMode == ON_DOWN) {
                    mDragging = mDslv.startDrag(mHitPos, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    mDslv.dragTo(y);
                } else if (mHitPos != AdapterView.INVALID_POSITION && mDragInitMode == ON_DRAG
                        && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = mDslv.startDrag(mHitPos, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    mDslv.stopDrag(x, y);
                    return true;
                }
                if (mRemoveEnabled && mRemoveMode == FLING_REMOVE && mItemPos != AdapterView.INVALID_POSITION
                        && x - mDownX > mDslv.getWidth() / 2) {
                    mDslv.removeItem(mItemPos);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    mDslv.stopDrag(mDownX, mDownY);
                }
                break;
        }
        return mDragging;
    }
}
