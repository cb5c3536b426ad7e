/*
 * Reads and writes daily step records in the steps_all_day table: a millisecond _date, step and
 * active-time counts, hourly counts as a blob, and a daily target. The constructor checks for a
 * _target column and, when it is absent, rebuilds the table with it and copies the rows across.
 * The rebuilt table has the column order _id, _date, _steps, _active_time, _hour_steps, _target,
 * the positions getRecordByDate reads.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StepsStore {

	public SQLiteDatabase database;

	public StepsStore(Context context) {
		database = DatabaseHelper.getDatabase(context);
		// LIMIT 0 returns no rows but still reports the column names, which is all the check
		// needs.
		Cursor cursor = database.rawQuery(
				"SELECT * FROM steps_all_day LIMIT 0", null);
		boolean hasTargetCol = false;
		if (cursor != null) {
			hasTargetCol = cursor.getColumnIndex("_target") != -1;
			cursor.close();
		}
		// older tables lack the _target column: rebuild and copy the data over
		if (!hasTargetCol) {
			// Renaming first keeps the old rows available while the new table takes the name.
			database.execSQL("ALTER TABLE steps_all_day RENAME TO tmp");
			database.execSQL("CREATE TABLE steps_all_day ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "_date INTEGER NOT NULL, _steps INTEGER NOT NULL, "
					+ "_active_time INTEGER NOT NULL, _hour_steps BLOB, "
					+ "_target INTEGER NOT NULL DEFAULT 10000 " + ") ");
			// Copied rows receive the column default target of 10000, and their _id values are
			// assigned afresh rather than carried over.
			database.execSQL("INSERT INTO steps_all_day"
					+ "(_date, _steps, _active_time, _hour_steps) "
					+ "  SELECT _date, _steps, _active_time, _hour_steps  "
					+ " FROM tmp");
			database.execSQL("DROP TABLE tmp");
		}
	}

	public long insertRecord(long date, long steps, long activeTime,
			byte[] hourly, int target) {

		ContentValues values = new ContentValues();
		values.put("_date", date);
		values.put("_steps", steps);
		values.put("_active_time", activeTime);
		values.put("_hour_steps", hourly);
		values.put("_target", target);

		return database.insert("steps_all_day", null, values);
	}

	public boolean updateRecord(DailyStepRecord rec) {
		ContentValues values = new ContentValues();
		values.put("_steps", rec.steps);
		values.put("_active_time", rec.activeTime);
		// Date and target are left unchanged.
		values.put("_hour_steps", rec.hourSteps);

		String where = "_id=" + rec.recordId;
		return database.update("steps_all_day", values, where,
				null) > 0;
	}

	public boolean updateHourSteps(long recId, byte[] bytes) {
		ContentValues values = new ContentValues();
		values.put("_hour_steps", bytes);

		String where = "_id=" + recId;
		return database.update("steps_all_day", values, where,
				null) > 0;
	}

	public DailyStepRecord getRecordByDate(long milliseconds) {

		// Both sides are divided by 86400000 with integer division, so any time within the same
		// UTC day matches. For example, 90000000 and 100000000 both give day 1.
		String where = "_date /86400000 =" + (milliseconds / 86400000L);

		Cursor cursor = database.query("steps_all_day", null,
				where, null, null, null, null, null);

		DailyStepRecord record = null;
		// When a day has several rows, only the first one read is returned.
		if (cursor.moveToFirst()) {
			record = new DailyStepRecord(cursor.getLong(0), cursor.getLong(1),
					cursor.getLong(2), cursor.getLong(3), cursor.getBlob(4),
					cursor.getInt(5));
		}
		cursor.close();

		return record;
	}

	public byte[] getHourSteps(long date) {
		final String[] columns = { "_hour_steps" };
		// Matches the exact _date value, unlike getRecordByDate's day match. With several rows,
		// the last blob read is kept; with none, the result is null.
		final String[] whereArgs = { String.format(Locale.US,"%d", date) };
		final Cursor cursor = database.query("steps_all_day", columns,
				"_date = ?", whereArgs, null, null,
				"_date", null);
		byte[] result = null;
		while (cursor.moveToNext()) {
			result = cursor.getBlob(0);
		}
		cursor.close();
		return result;
	}

	public long getEarliestDate() {
		final String s = "SELECT MIN(_date) FROM steps_all_day";
		Cursor cursor = database.rawQuery(s, null);
		long earliestDate = 0L;
		// MIN over an empty table gives one row holding NULL, which getLong reads as 0.
		if (cursor.moveToFirst()) {
			earliestDate = cursor.getLong(0);
		}
		cursor.close();
		return earliestDate;
	}

	/**
	 * Returns {_id, _date, _steps, _active_time} for each day from start to end inclusive, ordered
	 * by date.
	 */
	public List<long[]> getRecordsBetween(long start, long end) {
		List<long[]> result = new ArrayList<long[]>();
		String where = "_date between ?  and ?";
		String[] args = { String.format(Locale.US, "%d", start), String.format(Locale.US, "%d", end) };
		String orderBy = "_date";
		final Cursor c = database.query("steps_all_day",
				null, where, args, null, null, orderBy, null);
		// Rows arrive ordered by _date, so rows of the same day are adjacent and comparing with
		// the previous day number is enough to skip repeats; firstRow stops day 0 from being taken
		// for a repeat.
		int lastDay = 0;
		boolean firstRow = true;
		while (c.moveToNext()) {
			int day = (int) (c.getLong(1) / 86400000L);
			// keep only the first row of each day
			if (firstRow == false && lastDay == day)
				continue;
			result.add(new long[] { c.getLong(0), c.getLong(1), c.getLong(2),
					c.getLong(3) });
			lastDay = day;
			firstRow = false;
		}
		c.close();
		return result;
	}
}
