/*
 * Provides helpers for comparing HH:mm times of day, converting between ints and big-endian bytes,
 * reading single bits, and mapping day indexes to dates. The shared timeFormat parses times onto
 * the epoch day, so only hours and minutes take part in comparisons.
 */
package app.data;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public static boolean isWithinTimeRange(String startTime,String endTime){
        
        // Equal bounds count as an empty range.
        if(startTime.equals(endTime)){
            return false;
        }else{

            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Unpadded text such as "9:5" still parses, because the colon separates HH and mm.
            Date now = TimeUtils.parseTime(hour+":"+minute);
            Date start = TimeUtils.parseTime(startTime);
            Date end = TimeUtils.parseTime(endTime);
            
            // Handles an overnight range such as "22:00" to "06:00" by moving end to the next day.
            // A now of 01:30 (not after end) moves too, so 22:00 ≤ 01:30+1 day ≤ 06:00+1 day gives
            // true, while 12:00 stays put and fails the start check. Both bounds are inclusive.
            if(start.after(end)){
                
                if(now.compareTo(end) <= 0){
                    Calendar cd = Calendar.getInstance();
                    cd.setTime(now);
                    cd.add(Calendar.DATE, 1);
                    now = cd.getTime();
                }

                Calendar cd = Calendar.getInstance();
                cd.setTime(end);
                cd.add(Calendar.DATE, 1);
                end = cd.getTime();
                
            }

            return start.compareTo(now) <= 0 && end.compareTo(now) >= 0;
        }
    }

    public static int getByteBit(byte b, int i) {
        return ((b >> i) & 0x1);
    }

    public static int getIntBit(int n, int i) {
        return ((n >> i) & 0x1);
    }

    public static int bytesToInt(byte[] b) {

        ByteBuffer buf = ByteBuffer.wrap(b);

        if (b.length == 4) {
            return buf.getInt();
        } else if (b.length == 2) {
            // Two bytes are read as unsigned, so {0xFF, 0xFE} gives 65534; any length other than 2
            // or 4 gives 0.
            return buf.getShort() & 0xFFFF;
        } else {
            return 0;
        }
    }


    public static Date parseTime(String timeString) {

        try {
            return timeFormat.parse(timeString);
        } catch (ParseException e) {
        }
        // Unparseable input yields the epoch instead of throwing.
        return new Date(0);
    }


    public static byte[] intToBytes(int i) {

        ByteBuffer buf = ByteBuffer.allocate(Integer.BYTES);
        buf.putInt(i);
        return buf.array();
    }

    public static Calendar getDateForDayIndex(int dayIndex){
        Date date = null;
        try {
            date = dateFormat.parse("2000/01/01");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // Index 0 is local midnight on 2000/01/01; index 31 gives 2000/02/01.
        c.add(Calendar.DATE, dayIndex);
        return c;
    }

    public static byte[] reverseBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        int left = 0;
        int right = bytes.length - 1;

        byte[] reverse  = new byte[bytes.length];

        // With an odd length the pointers meet at the middle element, which is copied once; the
        // input array is left unchanged.
        while (left <= right) {
            reverse[left] = bytes[right];
            reverse[right] = bytes[left];

            left++;
            right--;
        }
        return reverse;
    }
}
