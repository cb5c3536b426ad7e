/*
 * Drop listener for the drag-sort list that asks the host fragment to move an entry from its old
 * row to the new one.
 */
package app.ui;

import com.mobeta.android.dslv.DragSortListView;

/**
 * Drag Sort Item 時，移動兩個項目需要交換的監聽器
 */
public class DragMoveListener implements DragSortListView.DropListener {
    public final ContactsFragment host;

    public DragMoveListener(ContactsFragment host) {
        this.host = host;
    }

    @Override
    public void drop(int src, int dst) {
        // An item dropped back on its own row causes no move.
        if (src != dst) {
            ContactsFragment.moveEntry(host, src, dst);
        }
    }
}
