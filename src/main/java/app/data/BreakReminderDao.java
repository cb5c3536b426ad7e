/*
 * Reads and writes one day's 24 hour levels in the shared database. Callers such as
 * BreakReminderAlarm find a day by its midnight key, then insert or update it, and close the
 * database themselves.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.StringBuilders;

/**
 * Holds one "break_reminder" row per day, keyed by _date, with 24 hour columns named by
 * StringBuilders.concat("clock", i).
 */
public class BreakReminderDao {

    public SQLiteDatabase database;
    public BreakReminderDao(Context context) {
        database = DatabaseHelper.getDatabase(context);
    }

    /**
     * Writes the _date key and hours 0 to 23, so bitRemind needs at least 24 entries. Returns the
     * row id, or -1 on failure.
     */
    public long insertReminder(long date_time, int[] bitRemind) {
        ContentValues values = new ContentValues();
        values.put("_date", date_time);
        for(int i = 0; i <= 23; i ++) {
            values.put((StringBuilders.concat("clock",i)), bitRemind[i]);
        }
        long id = database.insert("break_reminder", null, values);
        return id;
    }

    public BreakReminder findReminder(long date_time) {
        BreakReminder reminder = null;
        String whereClause = "_date=" + date_time;
        Cursor cursor = database.query("break_reminder",
                null, whereClause,
                null, null, null, null, null);
        // Null when no row has this date; with duplicates only the first row is read.
        if(cursor.moveToFirst()) {
            reminder = readReminder(cursor);
        }
        cursor.close();
        return reminder;
    }

    /**
     * Position-based: column 0 must be _date and columns 1 to 24 must be hours 0 to 23.
     */
    public BreakReminder readReminder(Cursor cursor) {
        BreakReminder reminder = new BreakReminder();
        reminder.date = cursor.getLong(0);
        for(int i = 1; i <= 24; i ++) {
            int value = cursor.getInt(i);
            reminder.hourLevels[i - 1] = value;
        }
        return reminder;
    }

    public boolean updateReminder(long date_time, int[] bitRemind) {
        ContentValues values = new ContentValues();
        boolean result = false;
        for(int i = 0; i <= 23; i ++) {
            values.put((StringBuilders.concat("clock",i)), bitRemind[i]);
        }
        String whereClause = "_date=" + date_time;
        int count = database.update("break_reminder", values, whereClause, null);
        // False when no row has this date; no row is inserted in that case.
        if (count > 0) {
            result = true;
        }
        return result;
    }
}
