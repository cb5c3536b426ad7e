package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @After
    public void closeDatabase() {
        DatabaseHelper.getDatabase(RuntimeEnvironment.getApplication()).close();
        DatabaseHelper.database = null;
        DatabaseHelper.instance = null;
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        // Column 1 of each table_info row is the column name. An unknown table returns no rows,
        // which gives an empty list and fails the checks.
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(1));
            }
        }
        return names;
    }

    @Test
    public void createsTheTablesWithTheColumnsTheDaosRead() {
        SQLiteDatabase db = DatabaseHelper.getDatabase(RuntimeEnvironment.getApplication());

        assertTrue(columns(db, "steps").containsAll(List.of("date_time", "elapse_time", "steps", "distances", "calories")));
        assertTrue(columns(db, "notification_contacts").containsAll(List.of("contact_category", "contact_vip", "contact_id", "contact_name", "contact_photo")));
        assertTrue(columns(db, "receipts").containsAll(List.of("contact_category", "contract_name", "contract_data")));
        assertTrue(columns(db, "quick_dial_phone").containsAll(List.of("priority", "contract_name", "contract_number")));
        // Only the column count of break_reminder is checked, not the names.
        assertEquals(25, columns(db, "break_reminder").size());
        assertTrue(columns(db, "steps_all_day").containsAll(List.of("_date", "_steps", "_active_time", "_hour_steps", "_target")));
    }

    @Test
    public void upgradeFromVersion2RebuildsTheReminderAndAllDayTables() {
        // An in-memory database whose break_reminder has only _date, so reaching 25 columns shows
        // the upgrade replaced the table.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE break_reminder (_date INTEGER PRIMARY KEY)");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).onUpgrade(db, 2, 4);

        assertEquals(25, columns(db, "break_reminder").size());
        assertTrue(columns(db, "steps_all_day").contains("_target"));
        db.close();
    }
}
