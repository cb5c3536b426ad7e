/*
 * Toggles a contact's VIP flag when its list row is tapped. Before marking a contact as VIP, it
 * counts the rows already flagged as VIP and refuses with a dialog once three exist. Unmarking is
 * never limited. The flag is flipped on the in-memory record and written to notification_contacts
 * by row id, and then the adapter redraws the list.
 */
package app.ui;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import app.data.NotificationContactStore;
import app.data.StoredRecord;
import tw.com.pridador.imovementwatch.ContactsActivity;
import tw.com.pridador.imovementwatch.R;

public class ContactVipToggleListener implements AdapterView.OnItemClickListener {
	public ContactVipToggleListener(ContactsActivity activity) {
		this.activity = activity;
	}
	
	public final ContactsActivity activity;
	
	@Override
	public void onItemClick(AdapterView<?> av, View itemView, int position, long rowId) {
        StoredRecord rec = this.activity.contacts.get(position);
        boolean isVip = rec.flag;
        // A new store is opened for the activity's mode on every tap and replaces the activity's
        // helper. The UPDATE below goes through this new store.
        this.activity.helper = new NotificationContactStore(this.activity, this.activity.mode);
        if (!isVip) {
            NotificationContactStore helper = this.activity.helper;
            // The store's own whereClause is joined to the VIP condition, so only the rows that
            // clause selects are counted.
            Cursor cursor = helper.database.rawQuery("SELECT COUNT(*) FROM notification_contacts WHERE " + helper.whereClause + " and " + "contact_vip" + " = 1", null);
            int count = 0;
            // An empty cursor leaves the count at 0, which lets the flag be set.
            if (cursor.moveToNext()) {
            	count = cursor.getInt(0);
            }
            cursor.close();
            int countOfVip = count;
            // At most three contacts can be marked as VIP
            if (countOfVip >= 3) {
                // The limit 3 is put into the localized message through its format placeholder.
                new AlertDialog.Builder(this.activity).setMessage(String.format(this.activity.getResources().getString(R.string.notify_message_max_vip_limit), Integer.valueOf(3))).setPositiveButton(android.R.string.ok, null).show();
                return;
            }
        }
        long id = rec.id;
        // Example: a non-VIP row, with two VIPs already present, becomes VIP and stores 1. A VIP
        // row skips the check and stores 0.
        isVip = !isVip;
        rec.flag = isVip;
        this.activity.helper.database.execSQL("UPDATE notification_contacts set contact_vip = ?  WHERE  _id = ? ", new Object[]{Long.valueOf((long)(isVip ? 1 : 0)), Long.valueOf(id)});
        // Sets the record back at its position so that the adapter sees the changed flag.
        this.activity.contacts.set(position, rec);
        this.activity.adapter.notifyDataSetChanged();
	}
}
