/*
 * Forwards a drag-sort list removal to the contacts activity, which deletes the contact at the
 * removed row's position.
 */
package app.ui;

import com.mobeta.android.dslv.DragSortListView;

import tw.com.pridador.imovementwatch.ContactsActivity;

public class ContactRemoveListener implements DragSortListView.RemoveListener {
	public ContactRemoveListener(ContactsActivity activity) {
		this.activity = activity;
	}
	
	public final ContactsActivity activity;
	
	@Override
	public void remove(int now) {
		this.activity.removeContact(now);
	}
	
}
