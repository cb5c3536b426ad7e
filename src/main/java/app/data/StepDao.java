/*
 * Reads the steps table into PedometerRecord lists and builds chart series from it. getAllRecords
 * and getRecordsForDay return rows newest first, each mapped by readRecord. getStepSeries,
 * getDistanceTotals and getSpeedSeries share one pattern. Each chooses a bucket expression for
 * "week" (week of the month, 1 to 5) or "month" (1 to 12) and lets SQLite group and aggregate the
 * rows in an inclusive date range. It then pads the sorted buckets into two arrays of cellCount
 * entries, x with bucket numbers and y with values. seedSampleData only inserts rows.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util.AppUtils;

public class StepDao {

    public SQLiteDatabase database;
    public StepDao(Context context) {
        database = DatabaseHelper.getDatabase(context);
    }

    public List<PedometerRecord> getAllRecords() {
        List<PedometerRecord> stepRecords = new ArrayList<PedometerRecord>();
        Cursor cursor;
        // Returns an empty list, not null, when the database is closed; no error is raised.
        if(database.isOpen()) {
            cursor = database.query("steps",
                    null, null, null, null, null, "date_time desc", null);
            while (cursor.moveToNext()) {
                PedometerRecord stepRecord = readRecord(cursor);
                stepRecords.add(stepRecord);
            }
            cursor.close();
        }
        return stepRecords;
    }

    /**
     * day is a local midnight in epoch ms, and the window runs to the next local midnight (23 or
     * 25 hours on a daylight-saving change). BETWEEN includes both ends, so a row stamped exactly
     * at the next day's start also appears in the next day's query.
     */
    public List<PedometerRecord> getRecordsForDay(long day) {
        List<PedometerRecord> stepRecords = new ArrayList<PedometerRecord>();
        Calendar nextDay = Calendar.getInstance();
        nextDay.setTimeInMillis(day);
        nextDay.add(Calendar.DAY_OF_MONTH, 1);

        // The bounds are bound as arguments, formatted with Locale.US so the digits are plain
        // ASCII.
        String[] whereArgs = new String[] {
                String.format(Locale.US, "%d", day),
                String.format(Locale.US, "%d", nextDay.getTimeInMillis())
        };
        Cursor cursor;
        if(database.isOpen()) {
            // Rows come newest first; a closed database gives an empty list, as in getAllRecords.
            cursor = database.query("steps",
                null, "date_time between ?  and ?",
                whereArgs, null, null, "date_time desc", null);
            while(cursor.moveToNext()) {
                PedometerRecord stepRecord = readRecord(cursor);
                stepRecords.add(stepRecord);
            }
            cursor.close();
        }
        return stepRecords;
    }

    /**
     * Reads by position, not name: 0 id, 1 date, 2 elapse time, 3 steps, 4 distance, 5 calories.
     * Reordering the table's columns silently shifts every field.
     */
    public PedometerRecord readRecord(Cursor cursor) {
        PedometerRecord record = new PedometerRecord();
        record.id = cursor.getLong(0);
        record.date = cursor.getLong(1);
        record.steps = cursor.getLong(3);
        record.elapseTime = cursor.getLong(2);
        record.distance = cursor.getDouble(4);
        record.calories = cursor.getDouble(5);

        return record;
    }

    /**
     * Inserts six rows at fixed offsets from now: now, one hour ago, and one to four days ago.
     * Distance and calories are StepsCalculator's per-step factors times the step count. Each call
     * adds another six rows.
     */
    public void seedSampleData() {
        ContentValues values;
        long date_time1 = new Date().getTime();
        // Distance and calories are stored already multiplied out, so later changes to the
        // per-step factors leave these rows unchanged.
        long steps1 = 7158L;
        double distances1 = StepsCalculator.getDistancePerStep() * steps1;
        double calories1 = StepsCalculator.getCaloriesPerStep() * steps1;
        values = new ContentValues();
        values.put("date_time", date_time1);
        // getSpeedSeries treats elapse_time as seconds, so this row counts as 1000 s there.
        values.put("elapse_time", 1000L);
        values.put("steps", steps1);
        values.put("distances", distances1);
        values.put("calories", calories1);
        database.insert("steps", null, values);

        long date_time2 = new Date().getTime() - 24 * 60 * 60 * 1000L;
        long steps2 = 3748L;
        double distances2 = StepsCalculator.getDistancePerStep() * steps2;
        double calories2 = StepsCalculator.getCaloriesPerStep() * steps2;
        values = new ContentValues();
        values.put("date_time", date_time2);
        values.put("elapse_time", 500L);
        values.put("steps", steps2);
        values.put("distances", distances2);
        values.put("calories", calories2);
        database.insert("steps", null, values);

        long date_time3 = new Date().getTime() - 2 * 24 * 60 * 60 * 1000L;
        long steps3 = 2562L;
        double distances3 = StepsCalculator.getDistancePerStep() * steps3;
        double calories3 = StepsCalculator.getCaloriesPerStep() * steps3;
        values = new ContentValues();
        values.put("date_time", date_time3);
        values.put("elapse_time", 400L);
        values.put("steps", steps3);
        values.put("distances", distances3);
        values.put("calories", calories3);
        database.insert("steps", null, values);

        long date_time4 = new Date().getTime() - 3 * 24 * 60 * 60 * 1000L;
        long steps4 = 1235L;
        double distances4 = StepsCalculator.getDistancePerStep() * steps4;
        double calories4 = StepsCalculator.getCaloriesPerStep() * steps4;
        values = new ContentValues();
        values.put("date_time", date_time4);
        values.put("elapse_time", 200L);
        values.put("steps", steps4);
        values.put("distances", distances4);
        values.put("calories", calories4);
        database.insert("steps", null, values);

        long date_time5 = new Date().getTime() - 4 * 24 * 60 * 60 * 1000L;
        long steps5 = 1546L;
        double distances5 = StepsCalculator.getDistancePerStep() * steps5;
        double calories5 = StepsCalculator.getCaloriesPerStep() * steps5;
        values = new ContentValues();
        values.put("date_time", date_time5);
        values.put("elapse_time", 300L);
        values.put("steps", steps5);
        values.put("distances", distances5);
        values.put("calories", calories5);
        database.insert("steps", null, values);

        // The hour-old row falls on today unless now is before 01:00.
        long date_time6 = new Date().getTime() - 1 * 60 * 60 * 1000L;
        long steps6 = 10815L;
        double distances6 = StepsCalculator.getDistancePerStep() * steps6;
        double calories6 = StepsCalculator.getCaloriesPerStep() * steps6;
        values = new ContentValues();
        values.put("date_time", date_time6);
        values.put("elapse_time", 3751L);
        values.put("steps", steps6);
        values.put("distances", distances6);
        values.put("calories", calories6);
        database.insert("steps", null, values);

    }

    /**
     * onDate is the lower and afterDate the upper inclusive bound in epoch ms; BETWEEN matches
     * nothing if they are swapped.
     */
    public List<double[]> getStepSeries(long onDate, long afterDate, String reportType) {
        int cellCount = 0;
        List<double[]> result = new ArrayList<>();
        String[] whereArgs = new String[] {
                String.format(Locale.US, "%d", onDate),
                String.format(Locale.US, "%d", afterDate)
        };
        String dateFmtFormat = reportType;
        // Only "week" and "month" set a bucket count; a null type returns null rather than two
        // arrays.
        if(reportType == null) {
            return null;
        }
        if(reportType.equals("week")) { //5 weeks/month
            cellCount = 5;
            // Day of month over 7 plus 0.495, rounded, gives the week bucket: days 1-7 are 1, 8-14
            // are 2, 15-21 are 3, 22-28 are 4 and 29-31 are 5. Rows from different months in the
            // range share a bucket.
            dateFmtFormat = "round( strftime('%d',  date_time/1000, 'unixepoch', 'localtime')/7.0 + 0.495)";
        }else if(reportType.equals("month")) {
            cellCount = 12; //12 months
            // strftime gives zero-padded text 01 to 12, so sorting column 1 as text still yields
            // numeric month order, and the cursor reads it back as a number. Rows from different
            // years share a month.
            dateFmtFormat = "strftime('%m',  date_time/1000, 'unixepoch', 'localtime')";
        }
        // The bucket expression is repeated in GROUP BY, and ORDER BY 1 sorts on it. The padding
        // below relies on buckets arriving in ascending order.
        String sql = "SELECT " + dateFmtFormat + ", SUM(steps) FROM steps"
                + " WHERE date_time between ?  and ?"
                + " GROUP BY " + dateFmtFormat + " Order By 1 asc";

        // rawQuery binds only the two dates; the bucket expression is part of the SQL text.
        Cursor cursor = database.rawQuery(sql, whereArgs);
        double[] axisX = new double[cellCount];
        for (int i = 0; i < cellCount; i ++) axisX[i] = i + 1;
        double[] axisY = new double[cellCount];
        int j = 0;
        // x always holds the bucket numbers 1..cellCount; with no rows y stays all zeros. Missing buckets are
        // padded with y = 0, so each array has one entry per bucket. Example: week rows for
        // buckets 2 and 4 give x = [1,2,3,4,5] and y = [0, s2, 0, s4, 0].
        if(cursor.moveToFirst()) {
            // round() returns a real, so the bucket is read as a double and truncated. A first
            // bucket above 1 is preceded by zero entries for buckets 1 to count-1. Example: if the
            // first row is bucket 3, positions 0 and 1 get x 1 and 2 with y 0, and bucket 3 goes
            // to position 2.
            int count = (int) cursor.getDouble(0);
            if(count != 1) {
                for(int i = 1; i < count; i ++) {
                    axisX[j] = i;
                    axisY[j] = 0;
                    j ++;
                }
            }
            axisX[j] = count;
            axisY[j] = cursor.getDouble(1);
            j ++;
            while(cursor.moveToNext()) {
                count = (int) cursor.getDouble(0);
                // j counts the entries written so far, so the next expected bucket is j+1, and any
                // skipped bucket gets a zero. Example: with j at 2 after buckets 1 and 2, a row
                // for bucket 5 writes zeros for buckets 3 and 4 at positions 2 and 3, then bucket
                // 5 at position 4.
                if(count != j + 1) {
                    for(int i = j + 1; i < count; i ++) {
                        axisX[j] = i;
                        axisY[j] = 0;
                        j ++;
                    }
                }
                axisX[j] = count;
                axisY[j] = cursor.getDouble(1);
                j ++;
            }
            // Buckets after the last row up to cellCount are padded with zeros, so j ends at
            // cellCount; with last bucket 4 of 5, position 4 gets x 5 and y 0.
            if(count != cellCount) {
                for(int i = count + 1; i <= cellCount; i ++) {
                    axisX[j] = i;
                    axisY[j] = 0;
                    j ++;
                }
            }
        }
        cursor.close();
        result.add(axisX);
        result.add(axisY);

        return result;
    }

    public List<double[]> getDistanceTotals(long onDate, long afterDate, String reportType) {
        int cellCount = 0;
        List<double[]> result = new ArrayList<>();
        String[] whereArgs = new String[] {
                String.format(Locale.US, "%d", onDate),
                String.format(Locale.US, "%d", afterDate)
        };

        String dateFmtFormat = reportType;
        if(reportType == null) {
            return null;
        }
        if(reportType.equals("week")) { //5 weeks/month
            cellCount = 5;
            dateFmtFormat = "round( strftime('%d',  date_time/1000, 'unixepoch', 'localtime')/7.0 + 0.495)";
        }else if(reportType.equals("month")) { //12 months
            cellCount = 12;
            dateFmtFormat = "strftime('%m',  round(date_time/1000), 'unixepoch', 'localtime')";
        }
        // Imperial units scale kilometres to miles; the factor is joined into the SQL as Java
        // prints a double, 1.0 or 0.621371192.
        double UNIT_CONVERSION = 1;
        if(AppUtils.getUnitSystem().equals("Imperial")) {
            UNIT_CONVERSION = 0.621371192;
        }
        // The factor multiplies each bucket's summed distance, which equals converting each row
        // first; rounding happens later, in Java.
        String sql = "SELECT " + dateFmtFormat + ", SUM(distances) " + "*" + UNIT_CONVERSION
                + " FROM steps"
                + " WHERE date_time between ?  and ?"
                + " GROUP BY " + dateFmtFormat + " Order By 1 asc";

        Cursor cursor = database.rawQuery(sql, whereArgs);
        double[] axisX = new double[cellCount];
        for (int i = 0; i < cellCount; i ++) axisX[i] = i + 1;
        double[] axisY = new double[cellCount];
        int j = 0;
        // Same padding as getStepSeries, so an empty range gives zeros for every bucket.
        if(cursor.moveToFirst()) {
            int count = (int) cursor.getDouble(0);
            if(count != 1) {
                for(int i = 1; i < count; i ++) {
                    axisX[j] = i;
                    axisY[j] = 0;
                    j ++;
                }
            }
            axisX[j] = count;
            // Each sum is rounded to two decimals: 3.14159 becomes 314.159, then 314, then 3.14.
            axisY[j] = ((double)Math.round(cursor.getDouble(1) * 100)) / 100;
            j ++;
            while(cursor.moveToNext()) {
                count = (int) cursor.getDouble(0);
                if(count != j + 1) {
                    for(int i = j + 1; i < count; i ++) {
                        axisX[j] = i;
                        axisY[j] = 0;
                        j ++;
                    }
                }
                axisX[j] = count;
                axisY[j] = ((double)Math.round(cursor.getDouble(1) * 100)) / 100;
                j ++;
            }
            if(count != cellCount) {
                for(int i = count + 1; i <= cellCount; i ++) {
                    axisX[j] = i;
                    axisY[j] = 0;
                    j ++;
                }
            }
        }
        cursor.close();
        result.add(axisX);
        result.add(axisY);

        return result;
    }

    public List<double[]> getSpeedSeries(long onDate, long afterDate, String reportType) {
        int cellCount = 0;
        List<double[]> result = new ArrayList<>();
        String[] whereArgs = new String[] {
                String.format(Locale.US, "%d", onDate),
                String.format(Locale.US, "%d", afterDate)
        };
        String dateFmtFormat = reportType;
        if(reportType == null) {
            return null;
        }
        if(reportType.equals("week")) { //5 weeks/month
            cellCount = 5;
            dateFmtFormat = "round( strftime('%d',  date_time/1000, 'unixepoch', 'localtime')/7.0 + 0.495)";
        }else if(reportType.equals("month")) {
            cellCount = 12; //12 months
            dateFmtFormat = "strftime('%m',  date_time/1000, 'unixepoch', 'localtime')";
        }
        double UNIT_CONVERSION = 1;
        if(AppUtils.getUnitSystem().equals("Imperial")) {
            UNIT_CONVERSION = 0.621371192;
        }
        // Averages each row's own speed, with elapse_time taken as seconds: 2 km over 1800 s gives
        // 4 km/h. A bucket's value is therefore the mean of row speeds, not total distance over
        // total time. SQLite gives NULL for a division by zero and AVG skips NULLs, so rows with
        // elapse_time 0 are left out of the average.
        String sql = "SELECT " + dateFmtFormat + ", AVG(distances*" + UNIT_CONVERSION +"/ (elapse_time / 3600.0) ) " +
                "FROM steps"
                + " WHERE date_time between ?  and ?"
                + " GROUP BY " + dateFmtFormat + " Order By 1 asc";

        Cursor cursor = database.rawQuery(sql, whereArgs);
        double[] axisX = new double[cellCount];
        for (int i = 0; i < cellCount; i ++) axisX[i] = i + 1;
        double[] axisY = new double[cellCount];
        int j = 0;
        if(cursor.moveToFirst()) {
            int count = (int) cursor.getDouble(0);
            if(count != 1) {
                for(int i = 1; i < count; i ++) {
                    axisX[j] = i;
                    axisY[j] = 0;
                    j ++;
                }
            }
            axisX[j] = count;
            // Rounded to two decimals, as in getDistanceTotals.
            axisY[j] = ((double)Math.round(cursor.getDouble(1) *100)) / 100;
            j ++;
            while(cursor.moveToNext()) {
                count = (int) cursor.getDouble(0);
                if(count != j + 1) {
                    for(int i = j + 1; i < count; i ++) {
                        axisX[j] = i;
                        axisY[j] = 0;
                        j ++;
                    }
                }
                axisX[j] = count;
                axisY[j] = ((double)Math.round(cursor.getDouble(1) *100)) / 100;
                j ++;
            }
            if(count != cellCount) {
                for(int i = count + 1; i <= cellCount; i ++) {
                    axisX[j] = i;
                    axisY[j] = 0;
                    j ++;
                }
            }
        }
        cursor.close();
        result.add(axisX);
        result.add(axisY);

        return result;
    }
}
