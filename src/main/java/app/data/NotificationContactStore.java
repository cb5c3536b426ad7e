/*
 * Keeps notification contacts in the notification_contacts table, with one store per contact
 * category. The constructor fixes a WHERE clause for its category, and getContacts and getCount
 * filter by it. The insert and the two delete methods take their own category or id instead. Every
 * method uses the database obtained from DatabaseHelper in the constructor.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class NotificationContactStore {

	public SQLiteDatabase database;
	public String whereClause = "contact_category =  ";

	public NotificationContactStore(Context context, int categoryId) {
		database = DatabaseHelper.getDatabase(context);

		// Appends the category number, giving for example "contact_category =  3"; both filtered
		// reads use this clause.
		whereClause += categoryId;
	}

	public long insertContact(long category, long vip, String contactId,
			String name, byte[] photo) {

		ContentValues values = new ContentValues();
		values.put("contact_category", category);
		values.put("contact_vip", vip);
		values.put("contact_id", contactId);
		values.put("contact_name", name);

		values.put("contact_photo", photo);

		// Returns the new row id, or -1 when the insert fails.
		return database.insert("notification_contacts",
				null, values);
	}

	public boolean deleteContact(long id) {
		String where = "_id=" + id;
		// True when at least one row was removed.
		return database.delete("notification_contacts",
				where, null) > 0;
	}

	public List<StoredRecord> getContacts() {
		List<StoredRecord> contacts = new ArrayList<StoredRecord>();

		Cursor cursor = database.query(
				"notification_contacts", null, whereClause,
				null, null, null, null, null);

		// Columns are read by position: 0 is the id, 2 goes to setFlag, 4 is the name and 5 is the
		// photo blob. The values at positions 1 and 3 are read and discarded.
		while (cursor.moveToNext()) {
			StoredRecord r = new StoredRecord();
			r.id = cursor.getLong(0);
			cursor.getLong(1);
			r.setFlag(cursor.getLong(2));
			cursor.getString(3);
			r.name = cursor.getString(4);
			r.data = cursor.getBlob(5);

			contacts.add(r);
		}
		cursor.close();

		return contacts;
	}

	public int getCount() {
		final String sql1 = "SELECT COUNT(*) FROM notification_contacts WHERE "
				+ whereClause;
		Cursor cursor = database.rawQuery(sql1, null);
		int count = 0;
		// COUNT(*) returns a single row, so the loop runs once; count stays 0 if no row comes
		// back.
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	public boolean deleteByCategory(long category) {
		String where = "contact_category=" + category;
		return database.delete("notification_contacts",
				where, null) > 0;
	}
}
