/*
 * When OK is pressed in the step target dialog, turns the picked index back into a step count. The
 * count is stored in the fragment, the settings store and the on-screen label, then written to
 * today's row of steps_all_day. If the table has no _target column, it is rebuilt with one before
 * that write.
 */
package app.ui;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

import app.data.DailyStepRecord;
import app.data.DatabaseHelper;
import app.data.SettingsStore;
import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;

public class TargetSaveClickListener implements DialogInterface.OnClickListener {
    public final StepsTargetFragment fragment;

    public TargetSaveClickListener(StepsTargetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reverses the label mapping: index 14 gives 3000 + 14 * 500 = 10000.
        int value = StepsTargetFragment.getMinValue(this.fragment) + (StepsTargetFragment.getPicker(this.fragment).getValue() * StepsTargetFragment.getStep(this.fragment));
        StepsTargetFragment.setTarget(this.fragment, value);
        Log.d("TargetNumberPicker", "mTargetValue:" + StepsTargetFragment.getTarget(this.fragment));
        SettingsStore.putInt2("ref_key_steps_target", StepsTargetFragment.getTarget(this.fragment));
        StepsTargetFragment.getTargetText(this.fragment).setText(String.format(Locale.getDefault(), "%d%s", StepsTargetFragment.getTarget(this.fragment), this.fragment.getString(R.string.activity_steps_hour_unit)));
        SQLiteDatabase db = DatabaseHelper.getDatabase(MyApplication.instance);
        boolean hasTargetColumn = false;
        // LIMIT 0 returns no rows, only the column list, which is all getColumnIndex needs.
        Cursor cursor = db.rawQuery("SELECT * FROM steps_all_day LIMIT 0", null);
        if (cursor != null) {
            if (cursor.getColumnIndex("_target") != -1) {
                hasTargetColumn = true;
            }
            cursor.close();
        }
        // Older tables lack the _target column; rebuild the table with it and copy the rows over.
        if (!hasTargetColumn) {
            db.execSQL("ALTER TABLE steps_all_day RENAME TO tmp");
            db.execSQL("CREATE TABLE steps_all_day (_id INTEGER PRIMARY KEY AUTOINCREMENT, _date INTEGER NOT NULL, _steps INTEGER NOT NULL, _active_time INTEGER NOT NULL, _hour_steps BLOB, _target INTEGER NOT NULL DEFAULT 10000 ) ");
            // _target and _id are not copied, so every copied row gets the default target 10000
            // and a newly assigned _id.
            db.execSQL("INSERT INTO steps_all_day(_date, _steps, _active_time, _hour_steps)   SELECT _date, _steps, _active_time, _hour_steps   FROM tmp");
            db.execSQL("DROP TABLE tmp");
        }
        Calendar c = Calendar.getInstance();
        // With the time fields zeroed, today is local midnight.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.getTimeInMillis();
        long today = c.getTimeInMillis();
        // Compares whole days since the epoch using integer division. For example, if today is
        // 172800000, the day index is 2, and any _date from 172800000 to 259199999 matches.
        Cursor cursor2 = db.query("steps_all_day", null, "_date /86400000 =" + (today / 86400000), null, null, null, null, null);
        DailyStepRecord record = null;
        // If several rows share the day, only the first one is used.
        if (cursor2.moveToFirst()) {
            // Reads the columns by position, in the order the table is created: _id, _date,
            // _steps, _active_time, _hour_steps, _target.
            record = new DailyStepRecord(cursor2.getLong(0), cursor2.getLong(1), cursor2.getLong(2), cursor2.getLong(3), cursor2.getBlob(4), cursor2.getInt(5));
        }
        cursor2.close();
        // With no row for today, the table is not changed, and the new target is kept only in the
        // settings store.
        if (record != null) {
            long recordId = record.recordId;
            ContentValues values = new ContentValues();
            values.put("_target", value);
            db.update("steps_all_day", values, "_id=" + recordId, null);
        }
    }
}
