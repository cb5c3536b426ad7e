/*
 * Handles the dialog button that clears the notification contacts of the activity's current mode.
 * A fresh store is created for that mode and kept in the activity's helper. deleteByCategory is
 * then called on it, and the list is reloaded from storage.
 */
package app.ui;

import android.content.DialogInterface;

import app.data.NotificationContactStore;
import tw.com.pridador.imovementwatch.ContactsActivity;

public class ContactsDialogClickListener implements DialogInterface.OnClickListener {
	public ContactsDialogClickListener(ContactsActivity activity) {
		this.activity = activity;
	}
	
	public final ContactsActivity activity;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
        this.activity.helper = new NotificationContactStore(
        		this.activity.getApplicationContext(), this.activity.mode);
        this.activity.helper.deleteByCategory(this.activity.mode);
        // Reloads only after the delete, so the list shows what remains.
        this.activity.loadContacts();
	}
}
