/*
 * Creates and upgrades the app's SQLite file and hands out one shared helper and one cached
 * writable connection through static fields. getInstance builds the helper once from the first
 * context it gets; getDatabase opens the writable database through it and reopens it if it was
 * closed. onCreate builds all six tables for a fresh install; onUpgrade rebuilds only
 * break_reminder and steps_all_day, discarding their rows, and leaves the other four tables as
 * they are.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A helper class to manage the SQLite database for iMovement for Android.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
    /** The SQLite database object. */
    public static SQLiteDatabase database;

    /**
     * Set once by getInstance and never cleared here.
     */
    public static DatabaseHelper instance;

    /**
     * Prefer the static factory method "getInstance()" to share one helper.
     */
    public DatabaseHelper(Context context)
    {
        // Version 4; raising it makes Android call onUpgrade with the old number on the next open.
        super(context, "pridadorDB.db", null, 4);
    }

    /**
     * Get  SQLite database for iMovementWatch App.
     * @param context the context.
     * @return the writeable database.
     */
    public static SQLiteDatabase getDatabase(Context context)
    {
        // Reuses the cached connection; a closed one is replaced, so a caller closing it does not
        // break later calls.
        if (database == null || !database.isOpen())
        {
            database = getInstance(context).getWritableDatabase();
        }

        return database;
    }

    /**
     * The factory method of the helper class.
     * @param context the context.
     * @return the instance of the helper.
     */
    public static synchronized DatabaseHelper getInstance(Context context)
    {
        // Synchronized so concurrent first calls build a single helper; later calls ignore their
        // context.
        if (instance == null)
        {
            instance = new DatabaseHelper(context);
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        String CREATE_TABLE_STEPS = "CREATE TABLE steps (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "date_time INTEGER NOT NULL, elapse_time INTEGER NOT NULL, " +
                "steps INTEGER NOT NULL,distances REAL NOT NULL, calories REAL NOT NULL )";

        // quick_dial_phone, notification_contacts and receipts each keep an optional photo BLOB;
        // all their other columns are NOT NULL, so inserts must supply them.
        String CREATE_TABLE_QUICK_DIAL = "CREATE TABLE quick_dial_phone (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "priority INTEGER NOT NULL, contract_id TEXT NOT NULL, " +
                "contract_name TEXT NOT NULL, contract_number TEXT NOT NULL, contract_photo BLOB  )";

        String CREATE_TABLE_CHECK_NOTIFICATION = "CREATE TABLE notification_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "contact_category INTEGER NOT NULL, contact_vip INTEGER NOT NULL, " +
                "contact_id TEXT NOT NULL, contact_name TEXT NOT NULL, contact_photo BLOB  )";

        String CREATE_TABLE_RECEIPTS =  "CREATE TABLE receipts (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "contact_category TEXT NOT NULL, contract_id TEXT NOT NULL, " +
                "contract_name TEXT NOT NULL, contract_data TEXT NOT NULL, contract_photo BLOB  )";

        // Keyed by _date, so there is at most one row per date value, each with 24 integer columns
        // clock0 through clock23.
        String CREATE_TABLE_BREAK_REMINDER= "CREATE TABLE break_reminder (_date INTEGER PRIMARY KEY , " +
                "clock0 INTEGER NOT NULL, clock1 INTEGER NOT NULL, " +
                "clock2 INTEGER NOT NULL, clock3 INTEGER NOT NULL, " +
                "clock4 INTEGER NOT NULL, clock5 INTEGER NOT NULL, " +
                "clock6 INTEGER NOT NULL, clock7 INTEGER NOT NULL, " +
                "clock8 INTEGER NOT NULL, clock9 INTEGER NOT NULL, " +
                "clock10 INTEGER NOT NULL, clock11 INTEGER NOT NULL, " +
                "clock12 INTEGER NOT NULL, clock13 INTEGER NOT NULL, " +
                "clock14 INTEGER NOT NULL, clock15 INTEGER NOT NULL, " +
                "clock16 INTEGER NOT NULL, clock17 INTEGER NOT NULL, " +
                "clock18 INTEGER NOT NULL, clock19 INTEGER NOT NULL, " +
                "clock20 INTEGER NOT NULL, clock21 INTEGER NOT NULL, " +
                "clock22 INTEGER NOT NULL, clock23 INTEGER NOT NULL )";

        // Rows inserted without _target get 10000.
        String CREATE_TABLE_STEPS_ALL_DAY = "CREATE TABLE steps_all_day (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_date INTEGER NOT NULL, _steps INTEGER NOT NULL, _active_time INTEGER NOT NULL, " +
                "_hour_steps BLOB, _target INTEGER NOT NULL DEFAULT 10000 ) ";

        // These run inside the transaction Android opens around onCreate, so a failing statement
        // leaves no partial schema.
        db.execSQL(CREATE_TABLE_STEPS);
        db.execSQL(CREATE_TABLE_QUICK_DIAL);
        db.execSQL(CREATE_TABLE_CHECK_NOTIFICATION);
        db.execSQL(CREATE_TABLE_RECEIPTS);
        db.execSQL(CREATE_TABLE_BREAK_REMINDER);
        db.execSQL(CREATE_TABLE_STEPS_ALL_DAY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Databases older than version 3 lose and rebuild break_reminder as well as steps_all_day;
        // for example 2 to 4 rebuilds both tables, while 3 to 4 takes the other branch.
        if (oldVersion < 3)
        {
            db.execSQL("DROP TABLE IF EXISTS break_reminder");
            db.execSQL("DROP TABLE IF EXISTS steps_all_day");

            String CREATE_TABLE_BREAK_REMINDER= "CREATE TABLE break_reminder (_date INTEGER PRIMARY KEY , " +
                    "clock0 INTEGER NOT NULL, clock1 INTEGER NOT NULL, " +
                    "clock2 INTEGER NOT NULL, clock3 INTEGER NOT NULL, " +
                    "clock4 INTEGER NOT NULL, clock5 INTEGER NOT NULL, " +
                    "clock6 INTEGER NOT NULL, clock7 INTEGER NOT NULL, " +
                    "clock8 INTEGER NOT NULL, clock9 INTEGER NOT NULL, " +
                    "clock10 INTEGER NOT NULL, clock11 INTEGER NOT NULL, " +
                    "clock12 INTEGER NOT NULL, clock13 INTEGER NOT NULL, " +
                    "clock14 INTEGER NOT NULL, clock15 INTEGER NOT NULL, " +
                    "clock16 INTEGER NOT NULL, clock17 INTEGER NOT NULL, " +
                    "clock18 INTEGER NOT NULL, clock19 INTEGER NOT NULL, " +
                    "clock20 INTEGER NOT NULL, clock21 INTEGER NOT NULL, " +
                    "clock22 INTEGER NOT NULL, clock23 INTEGER NOT NULL )";

            db.execSQL(CREATE_TABLE_BREAK_REMINDER);
        }
        else
        {
            if (oldVersion < 3)
            {
                return;
            }

            // From version 3 on, only steps_all_day is dropped here, so its rows are lost on each
            // such upgrade.
            db.execSQL("DROP TABLE IF EXISTS steps_all_day");
        }

        // Reached by both branches, so after any upgrade steps_all_day exists with the version 4
        // layout.
        String CREATE_TABLE_STEPS_ALL_DAY = "CREATE TABLE steps_all_day (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_date INTEGER NOT NULL, _steps INTEGER NOT NULL, _active_time INTEGER NOT NULL, " +
                "_hour_steps BLOB, _target INTEGER NOT NULL DEFAULT 10000 ) ";

        db.execSQL(CREATE_TABLE_STEPS_ALL_DAY);
    }
}
