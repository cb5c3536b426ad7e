/*
 * Remove listener for the drag-sort list that hands the removed row position to the host fragment,
 * which deletes that entry.
 */
package app.ui;

import com.mobeta.android.dslv.DragSortListView;

/**
 * Drag Sort Item 時，若要刪除某個項目需要監聽器
 */
public class DragRemoveListener implements DragSortListView.RemoveListener {
    public final ContactsFragment host;

    public DragRemoveListener(ContactsFragment host) {
        this.host = host;
    }

    @Override
    public void remove(int position) {
        ContactsFragment.removeEntry(host, position);
    }
}
