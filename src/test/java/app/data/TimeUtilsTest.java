/*
 * Checks the date and byte helpers: day indexes count days from 1 January 2000, ints become four
 * big-endian bytes, and two-byte arrays read back as unsigned values.
 */
package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class TimeUtilsTest {

    @Test
    public void dayIndexCountsFromTheFirstOf2000() {
        // Index 0 is 1 January, and January has 31 days, so index 31 lands on 1 February.
        Calendar c = TimeUtils.getDateForDayIndex(31);
        assertEquals(2000, c.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
        assertEquals(1, c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void byteConversionsAreBigEndianAndUnsignedForTwoBytes() {
        assertArrayEquals(new byte[]{0, 0, 0, 1}, TimeUtils.intToBytes(1));
        assertEquals(65534, TimeUtils.bytesToInt(new byte[]{(byte) 0xFF, (byte) 0xFE}));
        assertEquals(0, TimeUtils.bytesToInt(new byte[]{1, 2, 3}));
        assertArrayEquals(new byte[]{3, 2, 1}, TimeUtils.reverseBytes(new byte[]{1, 2, 3}));
    }
}
