/*
 * Checks that the system time-set and time-zone-change broadcasts, sent through the running app,
 * turn into characteristic writes on a FakeWatch. When the watch is connected, they write the
 * clock, the weekday and one more value. When the watch is only started, they write nothing. Each
 * test sends a broadcast, lets FakeWatch.idle run the queued work, then reads the writes it
 * recorded by characteristic UUID.
 */
package tw.com.pridador.imovementwatch.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.FakeWatch;
import tw.com.pridador.imovementwatch.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class TimeChangedReceiverTest {

    /**
     * Seconds since midnight in the default time zone, e.g. 13:05:09 gives 13*3600 + 5*60 + 9 =
     * 47109.
     */
    private static int secondsOfDay(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    @Test
    public void aTimeSetWritesThePhoneClockToTheConnectedWatch() {
        FakeWatch watch = new FakeWatch().connect();
        // Drops the writes made while connecting, so the checks below see only what the broadcast
        // caused.
        watch.writes.clear();

        Calendar before = Calendar.getInstance();
        MyApplication.instance.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        FakeWatch.idle(1000);
        Calendar after = Calendar.getInstance();

        byte[] clock = watch.lastWrite(FakeWatch.uuid(0xfff2));
        // The first three bytes are a little-endian seconds-of-day count: bytes 05 B8 00 give
        // 0x00B805 = 47109.
        int seconds = (clock[0] & 0xff) | (clock[1] & 0xff) << 8 | (clock[2] & 0xff) << 16;
        // The watch value must be one second ahead of the phone, between the readings taken before
        // and after the broadcast; the second clause passes when midnight falls between those
        // readings and after wraps below before.
        assertTrue(seconds >= secondsOfDay(before) + 1 && seconds <= secondsOfDay(after) + 1
                || secondsOfDay(after) < secondsOfDay(before));
        assertEquals(0, clock[3]);
        // Calendar numbers Sunday 1 through Saturday 7, while the expected weekday runs Monday 1
        // to Sunday 7, so Wednesday (4) gives 3 and Sunday (1) gives 7.
        int week = before.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : before.get(Calendar.DAY_OF_WEEK) - 1;
        assertArrayEquals(new byte[] {(byte) week}, watch.lastWrite(FakeWatch.uuid(0xfff3)));
        // Only the length of this write, four bytes, is checked.
        assertEquals(4, watch.lastWrite(FakeWatch.uuid(0xfff1)).length);
    }

    @Test
    public void aTimeZoneChangeWritesNothingWhileTheWatchIsNotConnected() {
        // Started but not connected, so the broadcast must produce no write.
        FakeWatch watch = new FakeWatch().start();
        MyApplication.instance.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        FakeWatch.idle(1000);
        assertTrue(watch.writes.isEmpty());

        watch.connect();
        watch.writes.clear();
        MyApplication.instance.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        FakeWatch.idle(1000);
        // Once connected, the same broadcast gives exactly three writes.
        assertEquals(3, watch.writes.size());
    }
}
