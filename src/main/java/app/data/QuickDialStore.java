/*
 * Keeps the quick-dial list in the quick_dial_phone table, ordered by a priority number. Entries
 * are inserted, have their contact fields rewritten by _id, and are read back in ascending
 * priority. The two shift methods reorder the list by moving one entry and sliding the entries
 * between its old and new place. getFirstEmptySlot returns the lowest-priority row whose
 * contract_id is empty.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class QuickDialStore {

	public SQLiteDatabase database;

	public QuickDialStore(Context context) {
		database = DatabaseHelper.getDatabase(context);
	}

	public long insertEntry(long priority, String contactId, String name,
			String number, byte[] buffer) {

		ContentValues values = new ContentValues();
		values.put("priority", priority);
		// The columns use the contract_ spelling; getEntries reads them by position and
		// getFirstEmptySlot filters on contract_id by name.
		values.put("contract_id", contactId);
		values.put("contract_name", name);
		values.put("contract_number", number);
		values.put("contract_photo", buffer);

		return database.insert("quick_dial_phone", null,
				values);
	}

	public boolean updateEntry(QuickDialContact entry) {
		ContentValues values = new ContentValues();
		values.put("contract_id", entry.contractId);
		values.put("contract_name", entry.contractName);
		values.put("contract_number", entry.contractNumber);
		values.put("contract_photo", entry.contractPhoto);
		String where = "_id=" + entry.id;
		// Priority is not written here; after insertion it changes only through the shift methods.
		return database.update("quick_dial_phone", values,
				where, null) > 0;
	}

	/**
	 * Moves an entry to a later position, with step as the entry's current priority. For example,
	 * step 2 and priority 5 lower priorities 3, 4 and 5 to 2, 3 and 4, then set the given id to 5.
	 */
	public void shiftPriorityDown(long id, int step, int priority) {
		// decrement the priorities in (step, priority]
		final String sql1 = "UPDATE quick_dial_phone set priority = priority - 1"
				+ " WHERE priority > ? and priority <= ?";
		// The range is shifted before the entry is placed; in the other order, the entry would
		// already sit at the new priority and be shifted down with the others.
		database.execSQL(sql1, new Object[] { step, priority });

		// move the entry with the given id to priority
		final String sql2 = "UPDATE quick_dial_phone set priority =  ? WHERE _id = ?";
		database.execSQL(sql2, new Object[] { priority, id });
	}

	/**
	 * Moves an entry to an earlier position. For example, step 5 and priority 2 raise priorities
	 * 2, 3 and 4 to 3, 4 and 5. The entry at 5 lies outside [2, 5) and is then set to 2.
	 */
	public void shiftPriorityUp(long id, int step, int priority) {
		// increment the priorities in [priority, step)
		final String sql1 = "UPDATE quick_dial_phone set priority = priority + 1"
				+ " WHERE priority < ? and priority >= ?";
		// Arguments bind in order: step is the upper bound and priority the lower.
		database.execSQL(sql1, new Object[] { step, priority });

		// move the entry with the given id to priority
		final String sql2 = "UPDATE quick_dial_phone set priority =  ? WHERE _id = ?";
		database.execSQL(sql2, new Object[] { priority, id });
	}

	public List<QuickDialContact> getEntries() {
		List<QuickDialContact> entries = new ArrayList<QuickDialContact>();

		Cursor cursor = database.query(
				"quick_dial_phone", null, null, null, null,
				null, "priority asc", null);

		while (cursor.moveToNext()) {
			QuickDialContact e = new QuickDialContact();
			e.id = cursor.getLong(0);
			e.priority = cursor.getLong(1);
			e.contractId = cursor.getString(2);
			e.contractName = cursor.getString(3);
			e.contractNumber = cursor.getString(4);
			e.contractPhoto = cursor.getBlob(5);

			entries.add(e);
		}
		cursor.close();

		return entries;
	}

	/**
	 * Returns {_id, priority} of the first empty row, or {0, 0} when there is none; an id of 0
	 * therefore means no slot was found.
	 */
	public long[] getFirstEmptySlot() {
		long[] ret = {0,0};
		final String sql = "SELECT _id, priority FROM quick_dial_phone"
				+ " WHERE contract_id =''  ORDER BY priority";

		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			ret[0] = cursor.getLong(0);
			ret[1] = cursor.getLong(1);
		}
		cursor.close();

		return ret;
	}

	public boolean isOpen() {
		return database.isOpen();
	}
}
