/*
 * One stored step record: time stamp, step count, elapsed time, distance and calories. Formatters
 * render the time stamp in the default time zone and locale, and a conversion gives the distance
 * in miles.
 */
package app.data;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PedometerRecord implements Serializable{

    public long id;
    public long date;
    public long steps;
    public long elapseTime; //time spent
    public double distance;
    public double calories;

    public void setId(long id) {
        this.id = id;
    }

    public long getSteps() {
        return steps;
    }

    public String getDateString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        return format.format(new Date(date));
    }

    public String getDayString() {
        SimpleDateFormat format = new SimpleDateFormat("dd");
        return format.format(new Date(date));
    }

    public String getTimeString() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(date));
    }

    /**
     * Full weekday name in the default locale, e.g. Monday in English.
     */
    public String getWeekdayName() {
        SimpleDateFormat format = new SimpleDateFormat("EEEE");
        return format.format(new Date(date));
    }

    /**
     * Same HH:mm output as getTimeString.
     */
    public String getClockString() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(date));
    }

    public String getMonthString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM");
        return format.format(new Date(date));
    }

    public double getDistanceMiles() {
        // 0.621371192 is miles per kilometre, so distance is taken as kilometres: 10 gives about
        // 6.21.
        double mlConvDistance = (double) (distance * 0.621371192);
        return mlConvDistance;
    }
}
