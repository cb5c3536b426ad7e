/*
 * One day's reminder record: the day's start in epoch milliseconds and one level per hour, with
 * date formatters using the default time zone.
 */
package app.data;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BreakReminder implements Serializable {
    public long date;
    public int[] hourLevels;

    public BreakReminder() {
        // Index k holds hour k; a new record starts with all zeros.
        hourLevels = new int[24];
    }

    public String getDateString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        return format.format(new Date(date));
    }

    public String getDayString() {
        SimpleDateFormat format = new SimpleDateFormat("dd");
        return format.format(new Date(date));
    }

    public String getMonthString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM");
        return format.format(new Date(date));
    }
}
